/*
 * Shows a video fullscreen in landscape by loading the bundled player.html page into a WebView
 * with JavaScript on, passing the video and poster URLs from the launching intent as query
 * parameters.
 */
package com.fenlalio.mega.aplication;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class JwPlayer extends AppCompatActivity {

    WebView web;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //Instance id
        web = findViewById(R.id.wv);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The intent must carry extras; if it carries none, getExtras() returns null and the next
        // line throws.
        Bundle getData = getIntent().getExtras();
        String videoUrl = Uri.encode(getData.getString("videoUrl"));
        String poster = Uri.encode(getData.getString("poster"));
        web.loadUrl("file:///android_asset/www/player.html?videoUrl=" + videoUrl + "&poster=" + poster);
    }
}
