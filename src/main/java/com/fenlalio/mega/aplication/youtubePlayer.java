/*
 * Shows the "url" extra in a full-screen, landscape WebView with JavaScript and DOM storage
 * enabled and caching turned off. The screen closes only when back is pressed twice within 2
 * seconds.
 */
package com.fenlalio.mega.aplication;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class youtubePlayer extends AppCompatActivity {

    WebView web;
    boolean doubleBackToExitPressedOnce = false;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape is requested after the content view is set, so the activity may be recreated
        // in landscape when the device is held upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //Instance id
        web = findViewById(R.id.wv);
        WebSettings webSettings = web.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.clearCache(true);
        // The intent must carry extras, because getString is called on the result of getExtras
        // without a check.
        Bundle getData = getIntent().getExtras();
        String urlData = getData.getString("url");
        web.loadUrl(urlData);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // The second press within the window runs the default back handling and closes the
        // trailer.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Clique novamente para fechar o trailer", Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag resets, so an isolated later press only shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
