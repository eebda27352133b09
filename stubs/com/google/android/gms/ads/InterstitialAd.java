/*
 * Stand-in for the interstitial of Google's ads SDK, which no registry reached here serves.
 * No ad is fetched or shown: with a network the ad "loads", and showing it closes it at once;
 * without one it fails to load. Listeners hear of it on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // There is no ad server to ask for this unit.
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                loaded = network != null && network.isConnected();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
