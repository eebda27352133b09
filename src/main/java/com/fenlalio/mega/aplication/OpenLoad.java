/*
 * Loads a video page in a hidden web view once an interstitial ad is closed or fails to load.
 * After each page finishes, injected script clicks the page's overlay and passes the video source,
 * poster and description back through a JavaScript bridge. The bridge chooses a destination from
 * the "type" extra: a download screen, one of three external players selected by package, or the
 * in-app player by default. Every destination finishes this activity. A two-press back gesture and
 * staggered pulse animations on two logo views run alongside.
 */
package com.fenlalio.mega.aplication;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class OpenLoad extends AppCompatActivity {
    /**
     * Page address from the "url" extra; it is loaded only from the ad callbacks, never directly
     * in onCreate.
     */
    public String url;
    /**
     * Routing key read by the bridge; an empty value takes the default in-app player branch.
     */
    public String type;
    /**
     * Stays true for 2000 ms after a first back press; a second press inside that window closes
     * the activity.
     */
    public boolean backPressed = false;
    public InterstitialAd adManager;
    public WebView webView;

    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_open_load);

        findViewById(R.id.logoPulseBg1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.pulse));
        // The second logo starts the same pulse 400 ms later, so the two animations run out of
        // phase.
        new Handler().postDelayed(new OpenLoadPulseTask(this), 400);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.webView = findViewById(R.id.openload);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposed to page script as the global name Android, which the scripts injected in
        // onPageFinished call.
        this.webView.addJavascriptInterface(new OpenLoadJsBridge(this), "Android");

        this.webView.clearCache(true);
        this.webView.setWebViewClient(new OpenLoadPageClient());
        this.webView.setWebChromeClient(new OpenLoadConfirmChromeClient());
        this.webView.setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();
        this.url = b.getString("url");
        // The two-argument getString returns "" when the key is missing or mapped to null, so the
        // bridge's switch never receives null.
        this.type = b.getString("type", "");

        this.adManager = new InterstitialAd(this);
        this.adManager.setAdUnitId(this.getString(R.string.ads_interstitial));
        this.adManager.loadAd(new AdRequest.Builder().build());
        // The callbacks start the page load, so nothing is fetched until an ad is dismissed or
        // fails to load.
        this.adManager.setAdListener(new OpenLoadAdCallback());
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // A second press while the flag is still set falls through to the default back handling.
        if (this.backPressed) {
            super.onBackPressed();
            return;
        }
        this.backPressed = true;
        Toast.makeText(this, "Clique Novamente Para Cancelar", Toast.LENGTH_SHORT).show();
        // Clears the flag after 2000 ms, so presses further apart each show the hint again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    public class OpenLoadPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Runs after every finished page, including redirects, and simulates a click on the
            // overlay element through the page's $ function, so it depends on the page providing
            // jQuery.
            webView.loadUrl("javascript:$(\"#videooverlay\").trigger(\"click\");");
            // Builds an absolute address by prefixing a fixed origin to the video element's src,
            // takes the poster from the og:image meta tag and the title from the description meta
            // tag, and hands all three to the bridge.
            webView.loadUrl("javascript:Android.openChromeCastActivity('https://oload.best'+$('#olvideo_html5_api').attr('src'), $('meta[name=\\\"og:image\\\"]').attr('content'), $('meta[name=\"description\"]').attr('content'));");
        }

    }

    final class OpenLoadConfirmChromeClient extends WebChromeClient {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Cancelling makes the page's confirm() return false, and returning true tells the web
            // view the dialog was handled, so none appears.
            result.cancel();
            return true;
        }

    }

    public class OpenLoadJsBridge {
        public Context c;

        public OpenLoadJsBridge(Context ctx) {
            this.c = ctx;
        }

        @JavascriptInterface
        public void openChromeCastActivity(String url, String poster, String title) {
            switch(type) {
                case "down":
                    openDownload(url, title);
                    return;
                case "mxplayer":
                    Toast.makeText(c, "Abrindo MxPlayer", Toast.LENGTH_SHORT).show();
                    openMxPlayer(url, title);
                    return;
                case "vlc":
                    Toast.makeText(c, "Abrindo VLC", Toast.LENGTH_SHORT).show();
                    openVlc(url, title);
                    return;
                case "localcast":
                    Toast.makeText(c, "Abrindo LocalCast", Toast.LENGTH_SHORT).show();
                    openLocalCast(url, title);
                    return;
                default:
                    openJwPlayer(url, poster);
                    return;
            }
        }

    }

    public void openDownload(String url, String title) {
        Intent intent = new Intent(this, Download.class);
        intent.putExtra("videoUrl", url);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    private void startPlayer(Intent player) {
        try {
            startActivity(player);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Player não encontrado", Toast.LENGTH_SHORT).show();
        }
    }

    public void openLocalCast(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        // Pinning the package makes resolution fail instead of showing a chooser when that app is
        // not installed.
        intent.setPackage("de.stefanpledl.localcast");
        intent.putExtra("title", "Mega - " + title);
        startPlayer(intent);
        // Finishes even when startPlayer only showed the not-found toast.
        finish();
    }

    public void openVlc(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        intent.setPackage("org.videolan.vlc");
        intent.putExtra("title", "Mega - " + title);
        startPlayer(intent);
        finish();
    }

    public void openMxPlayer(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        intent.setPackage("com.mxtech.videoplayer.ad");
        intent.putExtra("title", "Mega - " + title);
        startPlayer(intent);
        finish();
    }

    public void openJwPlayer(String url, String poster) {
        Intent jwPlayerActivity = new Intent(this, JwPlayer.class);
        jwPlayerActivity.putExtra("videoUrl", url);
        jwPlayerActivity.putExtra("poster", poster);
        startActivity(jwPlayerActivity);
        finish();
    }

    class OpenLoadPulseTask implements Runnable {
        public final OpenLoad activity;

        public OpenLoadPulseTask(OpenLoad activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.findViewById(R.id.logoPulseBg2).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.pulse));
        }
    }

    public static void showAd(OpenLoad ctx) {
        // Does nothing unless loading has completed; it is called from onAdLoaded, where that
        // normally holds.
        if (ctx.adManager.isLoaded()) {
            ctx.adManager.show();
        }
    }

    class OpenLoadAdCallback extends AdListener {
        public OpenLoadAdCallback() {
        }

        @Override
        public void onAdLoaded() {
            OpenLoad.showAd(OpenLoad.this);
        }

        @Override
        public void onAdClosed() {
            // Dismissing the ad starts the page load, which begins the extraction chain in
            // onPageFinished.
            OpenLoad.this.webView.loadUrl(OpenLoad.this.url);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // With no ad the page still loads, so extraction does not depend on ad delivery.
            OpenLoad.this.webView.loadUrl(OpenLoad.this.url);
        }
    }
}
