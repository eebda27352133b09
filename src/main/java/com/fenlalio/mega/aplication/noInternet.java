/*
 * Shows the bundled offline page full screen in a WebView left at default settings, so scripts do
 * not run. home and main open it when no connected network is found and finish themselves.
 */
package com.fenlalio.mega.aplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;

public class noInternet extends AppCompatActivity {

    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.web = findViewById(R.id.wv);
        this.web.getSettings();
        this.web.loadUrl("file:///android_asset/www/noInternet.html");
    }
}
