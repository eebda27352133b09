/*
 * Shows a bundled update page in a WebView and lets its script open a link in an outside app.
 * onCreate reads the url extra, passes it to forceUpdate.html as the subUrl query value, and
 * registers a bridge named Android whose openBrowser call goes to openBrowserMethod on this
 * activity.
 */
package com.fenlalio.mega.aplication;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ForceUpdate extends AppCompatActivity {
    public WebView webView;
    /**
     * Holds the url extra read in onCreate.
     */
    public String url;

    public void openBrowserMethod(String url) {
        // Hands the URL to whichever app the system picks for ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if none handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        this.webView = findViewById(R.id.forceUpdate);

        WebSettings webSettings = this.webView.getSettings();

        webSettings.setSupportMultipleWindows(true);
        // Script may not open new windows on its own, even though multiple windows are supported.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);


        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE fetches every resource fresh rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        this.webView.addJavascriptInterface(new ForceUpdateBridge(this), "Android");


        Bundle params = getIntent().getExtras();
        // The launching Intent must carry extras with url.
        url = params.getString("url");


        // The url is appended without encoding, so characters such as & in it become further query
        // parameters of the page URL.
        this.webView.loadUrl("file:///android_asset/www/forceUpdate.html?subUrl=" + url);

    }

    public class ForceUpdateBridge {

        /**
         * The context is not kept; openBrowser calls the enclosing activity directly.
         */
        public ForceUpdateBridge(Context context) {
        }


        @JavascriptInterface
        public void openBrowser(String url) {
            openBrowserMethod(url);
        }
    }
}
