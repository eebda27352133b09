/*
 * Shows a bundled download page in a WebView and lets that page's script either hand a video URL
 * to an outside app or queue it with the system DownloadManager. onCreate reads the videoUrl and
 * title extras, passes them to the local HTML page as query values, and registers a bridge named
 * Android whose two methods call openExternalUrl and downloadFile on this activity. downloadFile
 * first calls hasStoragePermission; on Android 6 and later, when write access is missing, that
 * call asks the user and nothing is queued on that call.
 */
package com.fenlalio.mega.aplication;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.ActivityCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class Download extends AppCompatActivity {
    public WebView webView;

    @SuppressLint("WrongConstant")
    public void openExternalUrl(String videoUrl) {
        // Lets the system pick an app, such as a browser, for the URL; startActivity throws
        // ActivityNotFoundException if no installed app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
        Toast.makeText(this, "Seu downlad foi inicializado aguarde...", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("WrongConstant")
    public void downloadFile(String videoUrl, String title) {
        // Nothing is queued when this returns false; on API 23 and later that call has also
        // started the permission prompt.
        if (hasStoragePermission()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
            request.setDescription("Fazendo Download Aguarde");
            request.setTitle(title);

            // The finished file is made visible to the media scanner, and the notification stays
            // up after completion.
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Saves into the public Downloads folder under the title with slashes replaced, so the
            // title cannot name a subfolder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(title));
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            // getSystemService can return null; the toast below is shown either way.
            if (manager != null) {
                manager.enqueue(request);
            }

            Toast.makeText(this, "Seu downlad foi inicializado aguarde...", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Replaces every '/' with '_', so "Show/Ep 1" gives "Show_Ep 1"; a null name passes through as
     * null.
     */
    private static String toFileName(String name) {
        return name == null ? null : name.replace('/', '_');
    }

    public boolean hasStoragePermission() {

        // Runtime permissions exist only from API 23 (M); older versions grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {



            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {


                // Request code 1 is what onRequestPermissionsResult receives; the dialog is
                // asynchronous, so false is returned at once.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation



            return true;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView = findViewById(R.id.download);

        WebSettings webSettings  = this.webView.getSettings();

        this.webView.requestFocus();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);



        // The page reaches DownloadBridge as window.Android; its methods run on a WebView
        // background thread, not the UI thread.
        this.webView.addJavascriptInterface(new DownloadBridge(this), "Android");
        this.webView.setWebViewClient(new DownloadWebViewClient());
        this.webView.setWebChromeClient(new DownloadChromeClient());

        // The launching Intent must carry extras holding videoUrl and title.
        Bundle params = getIntent().getExtras();
        String videoUrl = params.getString("videoUrl");
        String title = params.getString("title");


        webView.loadUrl("file:///android_asset/www/download.html?videoUrl=" + Uri.encode(videoUrl  + "?download=true") + "&title=" + Uri.encode(title) );


    }

    public class DownloadWebViewClient extends WebViewClient {
        /**
         * Empty hook: finishing a page load triggers nothing.
         */
        public void onPageFinished(WebView webView, String url) {
        }
    }

    public class DownloadBridge {

        /**
         * The context is not kept; both methods call the enclosing activity directly.
         */
        public DownloadBridge(Context context) {
        }

        @JavascriptInterface
        public void openBrowser(String videoUrl) {
            openExternalUrl(videoUrl);
        }

        @JavascriptInterface
        public void openDown(String videoUrl, String title){
            downloadFile(videoUrl, title);
        }

    }

    final class DownloadChromeClient extends WebChromeClient {

        public DownloadChromeClient() {
        }

        /**
         * Cancels every confirm() from the page without showing a dialog, so the script receives
         * false.
         */
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs a grant; it does not call downloadFile again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            Log.v("tag", "Permission: " + permissions[0]
                    + "was " + grantResults[0]);
        }
    }

}
