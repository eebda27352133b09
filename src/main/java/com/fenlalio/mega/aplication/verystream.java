/*
 * Loading screen with a pulsing logo that opens a video page in a hidden WebView. When the page
 * finishes, the activity injects script that clicks the page's overlay and passes a token link, a
 * poster and a title back through the "Android" bridge. The "type" extra then chooses the
 * destination: the Download screen, one of three external player apps opened with ACTION_VIEW, or
 * JwPlayer by default, and each route finishes this activity. For rank 0 an interstitial comes
 * first, and the page is loaded only once that ad closes or fails to load. Other ranks load the
 * page at once.
 */
package com.fenlalio.mega.aplication;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class verystream extends AppCompatActivity {

    WebView web;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Route key read from the "type" extra. It must be non-null when the bridge fires, because
     * openChromeCastActivity calls equals on it.
     */
    public String type;
    public String url;

    /**
     * Passed on unchanged to JwPlayer and Download in the "userRank" extra.
     */
    private String userRank;

    InterstitialAd mInterstitialAd;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verysteam);

        ImageView logo = findViewById(R.id.logoPulseBg1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);

        if(anim !=null) {
            logo.startAnimation(anim);
        }

        Handler handler = new Handler();
        // PulseRunnable starts the second logo pulse 400 ms after the first.
        handler.postDelayed(new PulseRunnable(this), 400);

        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Instance id
        web = findViewById(R.id.wv);
        WebSettings webSettings = web.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes WebAppInterface to page scripts as window.Android, which is the object the
        // script injected in onPageFinished calls.
        web.addJavascriptInterface(new WebAppInterface(this), "Android");
        web.clearCache(true);
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());
        // The WebView stays hidden the whole time, so the user sees only the loading layout while
        // the page runs its scripts.
        web.setVisibility(View.GONE);
        Bundle getData = getIntent().getExtras();
        url = getData.getString("url");
        userRank = getData.getString("userRank");
        type = getData.getString("type");

        // A non-numeric or missing "userRank" makes parseInt throw here. Rank 0 takes the ad path
        // and every other number loads the page directly.
        if(Integer.parseInt(userRank) == 0) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }

                @Override
                public void onAdClosed() {
                    // The page load waits for the ad to be dismissed, so the link extraction
                    // starts only after the ad.
                    web.loadUrl(url);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed ad still loads the page, so rank 0 is not left on the loading
                    // screen when no ad arrives.
                    web.loadUrl(url);
                }
            });
        } else {
            web.loadUrl(url);
        }
    }

    /**
     * Reached only on the rank-0 path, where mInterstitialAd has been created.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    //Create redirect to activity
    public void openOnlineMethod(String urlPlayer, String image){
        // Default route: the extracted link and poster image go to the in-app player along with
        // the user rank.
        Intent intent = new Intent(this, JwPlayer.class);
        intent.putExtra("userRank", userRank);
        intent.putExtra("videoUrl", urlPlayer);
        intent.putExtra("poster", image);
        startActivity(intent);
        finish();
    }

    public void openDownloadMethod(String urlPlayer, String image, String title) {
        // The Download screen receives the link, the page title and the rank, but not the poster
        // image.
        Intent intent = new Intent(this, Download.class);
        intent.putExtra("videoUrl", urlPlayer);
        intent.putExtra("title", title);
        intent.putExtra("userRank", userRank);
        startActivity(intent);
        finish();
    }

    /**
     * Starts an intent aimed at one app package. If that app is not installed, a toast is shown
     * instead of the activity crashing. Callers finish this screen either way.
     */
    private void startPlayer(Intent player) {
        try {
            startActivity(player);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Player não encontrado", Toast.LENGTH_SHORT).show();
        }
    }

    //Open MXPlayer activity
    public void openMxPlayer(String urlPlayer, String title) {
        // Every external route uses the fixed MIME type video/mp4 whatever the stream's real
        // format is, limits the intent to a single package, and passes the title with a "Mega - "
        // prefix.
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(urlPlayer),"video/mp4");
        vPlayer.setPackage("com.mxtech.videoplayer.ad");
        vPlayer.putExtra("title", "Mega - " + title);
        startPlayer(vPlayer);
        finish();
    }

    public void openVlcPlayer(String urlPlayer, String title) {
        // Same intent as openMxPlayer, aimed at a different player package.
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(urlPlayer),"video/mp4");
        vPlayer.setPackage("org.videolan.vlc");
        vPlayer.putExtra("title", "Mega - " + title);
        startPlayer(vPlayer);
        finish();
    }

    public void openLocalcast(String urlPlayer, String title) {
        // Same intent again, aimed at a third package.
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(urlPlayer),"video/mp4");
        vPlayer.setPackage("de.stefanpledl.localcast");
        vPlayer.putExtra("title", "Mega - " + title);
        startPlayer(vPlayer);
        finish();
    }

    //WebClient to inject javasript code
    public class MyWebViewClient extends WebViewClient {
        /**
         * Runs after every page finish, including redirects. The first script clicks the
         * #videooverlay element using the page's $ function. The second script builds the link
         * from a fixed origin, "/gettoken/" and the text of #videolink, reads the og:image and
         * og:title meta tags, and passes the three values to openChromeCastActivity.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //Click btn ads
            view.loadUrl("javascript:$(\"#videooverlay\").trigger(\"click\");");
            //Get video url and video info
            view.loadUrl("javascript:Android.openChromeCastActivity('https://verystream.com'+'/gettoken/'+$('#videolink').text(), $('meta[name=\"og:image\"]').attr('content'), $('meta[name=\"og:title\"]').attr('content'));");
        }
    }

    //Webclient to configure view
    final class CustomWebChromeClient extends WebChromeClient {
        /**
         * Cancels every JavaScript confirm dialog as if the user chose cancel. Returning true
         * tells the WebView the dialog was handled, so nothing is displayed.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) {
            result.cancel();
            return true;
        }
    }

    //Import js script
    public class WebAppInterface {
        /**
         * Context handed in by the activity when the bridge is registered.
         */
        Context context;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context context) {
            this.context = context;
        }

        //Create method to open player activity
        @JavascriptInterface
        public void openChromeCastActivity(String urlPlayer, String image, String title) {
            if(type.equals("down")) {
                openDownloadMethod(urlPlayer, image, title);
            } else if(type.equals("mxplayer")) {
                openMxPlayer(urlPlayer, title);
            } else if(type.equals("vlc")) {
                openVlcPlayer(urlPlayer, title);
            } else if(type.equals("localcast")) {
                openLocalcast(urlPlayer, title);
            } else {
                openOnlineMethod(urlPlayer, image);
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // A second press within 2 seconds runs the default back handling. The first press only
        // shows a toast and sets the flag.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Clique novamente para cancelar", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a second press after that delay starts the cycle
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Holds the activity explicitly so that, when posted with a delay, it can look up and animate
     * the second logo view.
     */
    class PulseRunnable implements Runnable {
        final verystream activity;

        PulseRunnable(verystream activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ImageView logo2 = activity.findViewById(R.id.logoPulseBg2);
            Animation anim2 = AnimationUtils.loadAnimation(activity, R.anim.pulse);

            if(anim2 !=null) {
                logo2.startAnimation(anim2);
            }
        }
    }
}
