/*
 * Shows the splash layout with two logo pulses started 400 ms apart while a full-screen
 * interstitial ad loads. The ad listener decides when the splash ends. When the ad loads it is
 * shown. When it is closed or fails to load, a LaunchThread waits briefly and then opens main or
 * home, depending on a saved login flag, and finishes the splash. Nothing else in the class starts
 * navigation, so leaving this screen depends on one of those two ad callbacks firing.
 */
package com.fenlalio.mega.aplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class splashScreen extends AppCompatActivity {
    RelativeLayout rl;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ImageView logo = findViewById(R.id.logoPulseBg1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);

        if(anim !=null) {
            logo.startAnimation(anim);
        }

        Handler handler = new Handler();
        // The second logo starts the same pulse 400 ms after the first, so the two rings pulse out
        // of step; the runnable runs on the main thread's looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView logo2 = findViewById(R.id.logoPulseBg2);
                Animation anim2 = AnimationUtils.loadAnimation(splashScreen.this, R.anim.pulse);

                if(anim2 !=null) {
                    logo2.startAnimation(anim2);
                }
            }
        }, 400);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Each exit callback starts its own LaunchThread, so a closed ad and a failed load each
        // lead to the same navigation path.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is displayed only if it reports loaded; closing it then fires onAdClosed
                // below, which moves on to the next screen.
                showInterstitial();
            }

            @Override
            public void onAdClosed() {
                new LaunchThread().start();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                new LaunchThread().start();
            }
        });
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Runs on a background thread: sleeps 100 ms, then in finally picks the destination and
     * finishes the splash, so an interrupted sleep still ends in navigation.
     */
    class LaunchThread extends Thread {
        @Override
        public void run() {
            try {
                super.run();
                sleep(100);
            } catch(Exception e) {

            } finally {
                //Remove activity
                Intent intent = new Intent(splashScreen.this, home.class);

                // A true "logged" flag swaps the default home destination for main.
                if(authenticated()) {
                    intent = new Intent(splashScreen.this, main.class);
                }

                startActivity(intent);
                splashScreen.this.finish();
            }
        }
    }

    /**
     * Reads "logged" from the default shared preferences with false as the fallback, so a fresh
     * install with no stored value is treated as logged out and sent to home.
     */
    private boolean authenticated() {
        SharedPreferences pre= PreferenceManager.getDefaultSharedPreferences(this);
        return pre.getBoolean("logged", false);
    }
}
