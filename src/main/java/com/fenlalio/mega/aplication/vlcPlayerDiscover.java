/*
 * Loading screen that opens the "url" extra in a hidden WebView. After each page finish it injects
 * script that clicks the overlay and passes three values to the openPlayerAct bridge: the video
 * element's src with a fixed origin in front, the first text track's src, and the page
 * description. The "player" extra picks one of three external apps, each opened with ACTION_VIEW,
 * video/mp4 and a single subtitle track labelled "Português". Any other value shows a toast and
 * closes. There are no ads here. "userRank" is only stored in a field.
 */
package com.fenlalio.mega.aplication;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

public class vlcPlayerDiscover extends AppCompatActivity {

    WebView web;
    /**
     * Choice of external app read from the "player" extra. It must be non-null when the bridge
     * fires, because openPlayerAct calls equals on it.
     */
    public String player;
    public String userRank;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        ImageView logo = findViewById(R.id.logoPulseBg1);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);

        if(anim !=null) {
            logo.startAnimation(anim);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView logo2 = findViewById(R.id.logoPulseBg2);
                Animation anim2 = AnimationUtils.loadAnimation(vlcPlayerDiscover.this, R.anim.pulse);

                if(anim2 !=null) {
                    logo2.startAnimation(anim2);
                }
            }
        }, 400);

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
        // Registers the bridge as window.Android before the load starts, so the injected script
        // can find it.
        web.addJavascriptInterface(new WebAppInterface(this), "Android");
        web.clearCache(true);
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());
        // The page is never shown; only the pulsing loading layout is visible.
        web.setVisibility(View.GONE);
        Bundle getData = getIntent().getExtras();
        String urlData = getData.getString("url");
        player = getData.getString("player");
        // The load is asynchronous, so reading "userRank" on the next line still happens before
        // any page callback.
        web.loadUrl(urlData);
        userRank = getData.getString("userRank");
    }

    /**
     * Shows a toast instead of throwing when the target package is not installed. The callers
     * finish the activity afterwards in both cases.
     */
    private void startPlayer(Intent player) {
        try {
            startActivity(player);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Player não encontrado", Toast.LENGTH_SHORT).show();
        }
    }

    //Open MXPlayer activity
    public void openMxPlayer(String urlPlayer, String subtitle, String title) {
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(urlPlayer),"video/mp4");
        vPlayer.setPackage("com.mxtech.videoplayer.ad");
        vPlayer.putExtra("title", "Vizer - " + title);
        Parcelable[] subs = new Parcelable[1];
        Parcelable[] subs_enabled = new Parcelable[1];
        String[] subs_name = {"Português"};
        subs_enabled[0] = Uri.parse(subtitle);
        subs[0] = Uri.parse(subtitle);
        vPlayer.putExtra("subs",subs);
        vPlayer.putExtra("subs.enable", subs_enabled);
        vPlayer.putExtra("subs.name", subs_name);
        startPlayer(vPlayer);
        finish();
    }

    //Open VlcPlayer activity
    public void openVlcPlayer(String urlPlayer, String subtitle, String title) {
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(urlPlayer),"video/mp4");
        vPlayer.setPackage("org.videolan.vlc");
        vPlayer.putExtra("title", "Vizer - " + title);
        Parcelable[] subs = new Parcelable[1];
        Parcelable[] subs_enabled = new Parcelable[1];
        String[] subs_name = {"Português"};
        subs_enabled[0] = Uri.parse(subtitle);
        subs[0] = Uri.parse(subtitle);
        vPlayer.putExtra("subs",subs);
        vPlayer.putExtra("subs.enable", subs_enabled);
        vPlayer.putExtra("subs.name", subs_name);
        startPlayer(vPlayer);
        finish();
    }

    //Open LocalCast activity
    public void openLocalcast(String urlPlayer, String subtitle, String title) {
        Intent vPlayer = new Intent(Intent.ACTION_VIEW);
        vPlayer.setDataAndType(Uri.parse(urlPlayer),"video/mp4");
        vPlayer.setPackage("de.stefanpledl.localcast");
        vPlayer.putExtra("title", "Vizer - " + title);
        Parcelable[] subs = new Parcelable[1];
        Parcelable[] subs_enabled = new Parcelable[1];
        String[] subs_name = {"Português"};
        subs_enabled[0] = Uri.parse(subtitle);
        subs[0] = Uri.parse(subtitle);
        vPlayer.putExtra("subs",subs);
        vPlayer.putExtra("subs.enable", subs_enabled);
        vPlayer.putExtra("subs.name", subs_name);
        startPlayer(vPlayer);
        finish();
    }

    //WebClient to inject
    public class MyWebViewClient extends WebViewClient {
        /**
         * The first script clicks #videooverlay. The second reads the src attribute of
         * #olvideo_html5_api, prefixes it with a fixed origin, takes the src of the player's first
         * text track and the description meta tag, and calls openPlayerAct with all three.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //Click btn ads
            view.loadUrl("javascript:$(\"#videooverlay\").trigger(\"click\");");
            //Get video url
            view.loadUrl("javascript:Android.openPlayerAct('https://oload.tv'+$('#olvideo_html5_api').attr('src'), videojs('olvideo').textTracks()[0].src, $('meta[name=\"description\"]').attr('content'));");
        }
    }

    //Webclient configure
    final class CustomWebChromeClient extends WebChromeClient {
        /**
         * Cancels every confirm dialog as if the user chose cancel. Returning true means the
         * WebView shows none.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) {
            result.cancel();
            return true;
        }
    }

    //Import Js script
    public class WebAppInterface {
        /**
         * Context used for the toast shown when the player choice is unknown.
         */
        Context context;

        //Instantiate the interface and set the context
        WebAppInterface(Context context) {
            this.context = context;
        }

        //Create method to open player activity
        @SuppressLint("WrongConstant")
        @JavascriptInterface
        public void openPlayerAct(String urlPlayer, String subtitle, String title) {
            if(player.equals("mxplayer")) {
                openMxPlayer(urlPlayer, subtitle, title);
            } else if(player.equals("vlc")){
                openVlcPlayer(urlPlayer, subtitle, title);
            } else if(player.equals("localcast")) {
                openLocalcast(urlPlayer, subtitle, title);
            } else {
                Toast.makeText(context, "Player não encontrado", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
