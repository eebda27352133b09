/*
 * Shows a web page full screen, but only after an interstitial ad is closed or fails to load,
 * because only the ad callbacks call loadUrl. JavaScript and DOM storage are enabled and caching
 * is off. A second back press within 2000 ms closes the screen.
 */
package com.fenlalio.mega.aplication;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PlayerWeb extends AppCompatActivity {
    public String url;
    public boolean backPressed = false;
    public InterstitialAd adManager;
    public WebView webView;

    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_player_web);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.webView = findViewById(R.id.player_web);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.clearCache(true);
        Bundle b = getIntent().getExtras();
        // Stored here and loaded later by PlayerWebAdCallback, not in onCreate.
        this.url = b.getString("url");
        this.adManager = new InterstitialAd(this);
        this.adManager.setAdUnitId(this.getString(R.string.ads_interstitial));
        this.adManager.loadAd(new AdRequest.Builder().build());
        // Because the callbacks trigger the load, content waits until the ad is dismissed or fails
        // to load.
        this.adManager.setAdListener(new PlayerWebAdCallback());
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // The first press arms the flag and shows a hint; a second press before
        // PlayerWebResetBackTask runs falls through to the default back handling.
        if (this.backPressed) {
            super.onBackPressed();
            return;
        }
        this.backPressed = true;
        Toast.makeText(this, "Clique Novamente Para Fechar o Player", Toast.LENGTH_SHORT).show();
        // Clears the flag after 2000 ms, so presses further apart each just show the hint again.
        new Handler().postDelayed(new PlayerWebResetBackTask(), 2000);
    }

    class PlayerWebResetBackTask implements Runnable {
        public PlayerWebResetBackTask() {
        }

        @Override
        public void run() {
            PlayerWeb.this.backPressed = false;
        }
    }

    public static void showAd(PlayerWeb ctx) {
        // A no-op when the ad is not ready yet.
        if (ctx.adManager.isLoaded()) {
            ctx.adManager.show();
        }
    }

    class PlayerWebAdCallback extends AdListener {
        public PlayerWebAdCallback() {
        }

        @Override
        public void onAdLoaded() {
            PlayerWeb.showAd(PlayerWeb.this);
        }

        @Override
        public void onAdClosed() {
            // Dismissing the ad is one of the two points where the page load starts.
            PlayerWeb.this.webView.loadUrl(PlayerWeb.this.url);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Falls back to loading the page when no ad is available, so content still appears.
            PlayerWeb.this.webView.loadUrl(PlayerWeb.this.url);
        }
    }
}
