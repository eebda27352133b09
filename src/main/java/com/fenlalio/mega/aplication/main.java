/*
 * Hosts the main web UI once a user is logged in. onCreate sends the user back to home when the
 * logged flag is absent. Otherwise it loads a bundled page whose query string carries the stored
 * user fields and whether three external player packages are installed. The page drives the app
 * through the Android bridge object, whose methods forward to activity methods that start player,
 * download, share or browser intents, mostly passing the stored rank along. Logging out clears
 * every preference and returns to home. Back presses follow the same arm-and-disarm rule as home.
 */
package com.fenlalio.mega.aplication;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressWarnings("all")
public class main extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    WebView web;
    /**
     * When true, back asks whether to quit. close() from the page clears it for one press, and
     * onBackPressed restores it.
     */
    boolean confirmExitOnBack = true;
    InterstitialAd mInterstitialAd;

    /**
     * Read from preferences in onCreate and forwarded as the userRank extra to most launched
     * screens.
     */
    public String userRank;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         * Check if user is logged.
         * */

        if (!authenticated()){
            // Without the logged flag, either never set or cleared on logout, the user goes to
            // home. The return skips all WebView setup.
            goToHome();
            return;
        }

        if (!isNetworkAvailable()){
            // finish() inside goToNoNet does not end onCreate, so the setup below still runs.
            goToNoNet();
        }


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Requests hardware acceleration for the whole window, in addition to the per-view layer
        // type chosen below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        web = findViewById(R.id.wv);
        WebSettings webSettings = web.getSettings();
        // Gives the WebView input focus so key events reach the page.
        web.requestFocus();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        web.addJavascriptInterface(new WebAppInterface(this), "Android");
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        else {
            web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Each value is null if never stored. Concatenating a null id, token or rank into the URL
        // produces the text null.
        String token = getPref("token", getApplicationContext());
        String userId = getPref("userid", getApplicationContext());
        String userName = getPref("username", getApplicationContext());
        String userEmail = getPref("email", getApplicationContext());
        userRank = getPref("rank", getApplicationContext());

        //Check if application is installed

        boolean vlcInstalled = isPackageInstalled("org.videolan.vlc", getPackageManager());
        // Each result is appended to the page URL as the text true or false.
        boolean mxInstalled = isPackageInstalled("com.mxtech.videoplayer.ad", getPackageManager());
        boolean localcastInstalled = isPackageInstalled("de.stefanpledl.localcast", getPackageManager());


        // Only the name and email go through Uri.encode, so spaces or ampersands in them cannot
        // split the query. For example, a name of "Ana Lu" is sent as Ana%20Lu. The id, token and
        // rank are appended as stored.
        String url = "file:///android_asset/www/main.html?v=5.0&uid=" + userId + "&token=" + token + "&userName=" + Uri.encode(userName) + "&userEmail=" + Uri.encode(userEmail) + "&userRank=" + userRank + "&vlc=" + vlcInstalled + "&mx=" + mxInstalled + "&lc=" + localcastInstalled;
        web.loadUrl(url);

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false case. Flags 0 request no extra details.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public void goToNoNet(){
        Intent intent = new Intent(this, noInternet.class);
        startActivity(intent);
        finish();
    }


    /**
     * Returns the stored string, or null for a key that was never written.
     */
    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }


    /**
     * Reads the flag that home's saveUserData sets and that clearSharedPreferences removes. A
     * missing key means false.
     */
    private boolean authenticated(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("logged", false);
    }

    public void goToHome(){
        Intent intent = new Intent(this, home.class);
        startActivity(intent);
        finish();
    }

    /**
     * Removes every key, including logged, so the next launch of main redirects to home. commit()
     * writes synchronously before the caller moves on.
     */
    public void clearSharedPreferences(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The launch helpers below differ only in target screen and extras, and the page chooses one
     * by the bridge method it calls. None of them finishes main, so back returns here.
     */
    public void openPlayerMethod(String url) {
        Intent obj = new Intent(this, PlayerWeb.class);
        obj.putExtra("url", url);
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }



    public void openTvPlayerMethod(String url) {
        Intent obj = new Intent(this, tvPlayer.class);
        obj.putExtra("url", url);
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }




    public void openPlayerOpenloadMethod(String url) {
        Intent obj = new Intent(this, OpenLoad.class);
        obj.putExtra("url", url);
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }

    /**
     * type is passed through unchanged for the target screen to interpret.
     */
    public void openPlayerVerystreamMethod(String url, String type) {
        Intent obj = new Intent(this, verystream.class);
        obj.putExtra("url", url);
        obj.putExtra("type", type);
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }

    /**
     * The three discover launchers share one screen and tell it which player to use through the
     * player extra: mxplayer, vlc or localcast. openLocalcast sends no userRank.
     */
    public void openMxDiscover(String url) {
        Intent obj = new Intent(this, vlcPlayerDiscover.class);
        obj.putExtra("url", url);
        obj.putExtra("player", "mxplayer");
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }

    public void openvlcDiscover(String url) {
        Intent obj = new Intent(this, vlcPlayerDiscover.class);
        obj.putExtra("url", url);
        obj.putExtra("player", "vlc");
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }

    public void openLocalcast(String url){
        Intent obj = new Intent(this, vlcPlayerDiscover.class);
        obj.putExtra("url", url);
        obj.putExtra("player", "localcast");
        startActivity(obj);
    }

    /**
     * setPackage limits resolution to the package in LOCALCAST_PACKAGE_NAME. If that package is
     * absent, startActivity throws ActivityNotFoundException and a toast is shown instead. The
     * prefixed videoName travels as the title extra.
     */
    public void openLocalcastMp4(String url, String videoName) {
        videoName = "Vizer - " + videoName;

        final String LOCALCAST_PACKAGE_NAME = "de.stefanpledl.localcast";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");

        intent.setPackage(LOCALCAST_PACKAGE_NAME);
        intent.putExtra("title", videoName);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Player não encontrado", Toast.LENGTH_SHORT).show();
        }

    }

    public void openTrailerMethod(String url){
        Intent obj = new Intent(this, youtubePlayer.class);
        obj.putExtra("url", url);
        startActivity(obj);
    }

    /**
     * Reuses the OpenLoad screen for downloads, telling it through type=down.
     */
    public void downloadMethod(String url){
        Intent obj = new Intent(this, OpenLoad.class);
        obj.putExtra("url", url);
        obj.putExtra("type", "down");
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }

    /**
     * Unlike the other launchers, this one passes the link under the key videoUrl rather than url.
     */
    public void downloadMethodMP4(String url){
        Intent obj = new Intent(this, Download.class);
        obj.putExtra("videoUrl", url);
        obj.putExtra("userRank", userRank);
        startActivity(obj);
    }

    public void vizerMethod(String videoUrl, String poster){
        Intent vizer = new Intent(this, JwPlayer.class);
        vizer.putExtra("userRank", userRank);
        vizer.putExtra("videoUrl", videoUrl);
        vizer.putExtra("poster", poster);
        startActivity(vizer);
    }

    /**
     * Unlike the player launchers, this method and maintenanceMethod finish main, so back cannot
     * return to the web UI.
     */
    public void forceUpdateMethod(String url){
        Intent forceUpdate = new Intent(this, ForceUpdate.class);
        forceUpdate.putExtra("url", url);
        startActivity(forceUpdate);
        finish();
    }

    public void maintenanceMethod(){
        Intent newIntent = new Intent(this, maintenance.class);
        startActivity(newIntent);
        finish();
    }

    @SuppressLint("WrongConstant")
    public void showToasts(String toast){
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }



    /**
     * Each annotated method forwards to an activity method of the enclosing main. Page script
     * calls them on a WebView-owned thread, not the main thread.
     */
    public class WebAppInterface {
        Context c;

        WebAppInterface(Context c) {
            this.c = c;
        }


        /**
         * Clears all preferences, then starts home and finishes main. Because logged is gone, home
         * shows the login page instead of redirecting back here.
         */
        @JavascriptInterface
        public void logFuckingOut() {
            clearSharedPreferences();
            Intent intent = new Intent(c, home.class);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        @SuppressLint("WrongConstant")
        public void showToast(String toast){
            Toast.makeText(c, toast, Toast.LENGTH_SHORT).show();
        }


        @JavascriptInterface
        public void openFacebookPage(){
            openFacebookPageIntent();
        }


        @JavascriptInterface
        public void openBrowser(String url){
            openBrowserMethod(url);
        }

        @JavascriptInterface
        public void openPlayer(String url) {
            openPlayerMethod(url);
        }


        @JavascriptInterface
        public void openPlayerOpenload(String url) {
            openPlayerOpenloadMethod(url);
        }


        @JavascriptInterface
        public void openVerystream(String url, String type) {
            openPlayerVerystreamMethod(url, type);
        }

        @JavascriptInterface
        public void openPlayeronMxPlayer(String url) {
            openMxDiscover(url);
        }

        @JavascriptInterface
        public void openPlayeronVlcPlayer(String url) {
            openvlcDiscover(url);
        }

        @JavascriptInterface
        public void openPlayeronLocalcast(String url) {
            openLocalcast(url);
        }

        @JavascriptInterface
        public void openPlayeronLocalcastMp4(String url, String videoName){
            openLocalcastMp4(url, videoName);
        }

        @JavascriptInterface
        public void openTvPlayer(String url) {
            openTvPlayerMethod(url);
        }


        @JavascriptInterface
        public void openTrailer(String url){
            openTrailerMethod(url);
        }

        @JavascriptInterface
        public void downloadVideo(String url){
            downloadMethod(url);
        }

        @JavascriptInterface
        public void downloadVideoMP4(String url, String videoName){
            // The two-argument call reaches the DownloadManager path, not the one-argument
            // downloadMethod used by downloadVideo.
            downloadMethod(url, videoName);
        }


        @JavascriptInterface
        public void vizerPlayer(String videoUrl, String poster) {
            vizerMethod(videoUrl, poster);
        }


        @JavascriptInterface
        public void forceUpdate(String url){
            forceUpdateMethod(url);
        }

        @JavascriptInterface
        public void maintenance(){
            maintenanceMethod();
        }

        @JavascriptInterface
        public void shareOnFacebook(String shareUrl){
            shareOnFacebookMethod(shareUrl);
        }


        @JavascriptInterface
        public void shareOnTwitter(String shareUrl){
            shareOnTwitterMethod(shareUrl);
        }

        @JavascriptInterface
        public void shareOnGoogle(String shareUrl){
            shareOnGoogleMethod(shareUrl);
        }


        /**
         * Disarms the quit dialog so the next back press runs the page's close function.
         */
        @JavascriptInterface
        public void close(){
            closeMethod();
        }

    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView web, String url){
        }
    }



    /**
     * Cancels every script confirm() without showing it, so the script receives false.
     */
    final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    }

    /**
     * Tries the native app first. getPackageInfo throws when that package is absent, and the outer
     * catch falls back to a web page opened with ACTION_VIEW.
     */
    @SuppressLint("WrongConstant")
    public void openFacebookPageIntent(){
        Intent intent = null;

        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "100000000000000"));

            try {
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + "ExamplePage" + "/"));
            }
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/" + "ExamplePage" + "/"));
        }

        startActivity(intent);

    }

    /**
     * First tries an explicit share activity inside the social app, passing the raw URL as
     * EXTRA_TEXT. If starting it throws, the web sharer opens instead, with shareUrl appended as
     * is.
     */
    public void shareOnFacebookMethod(String shareUrl){
        String shareLink = "https://m.facebook.com/sharer.php?u=" + shareUrl;



        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivity(intent);

        } catch (Exception e) {

            //Open link face only

            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(shareLink));
            startActivity(browser);

        }
    }

    /**
     * Prepends fixed text to the link. If the app's post activity cannot be started, the web
     * compose page is opened with ACTION_VIEW instead.
     */
    public void shareOnTwitterMethod(String shareLink){
        String twitter = "Acabei de assistir no #megah, muito bom! " + shareLink;

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
            intent.putExtra(Intent.EXTRA_TEXT, twitter);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_TEXT, twitter);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://mobile.twitter.com/compose/tweet"));
            startActivity(intent);
        }
    }

    /**
     * Appends url as is to the share endpoint and opens it with whatever handles ACTION_VIEW.
     */
    public void shareOnGoogleMethod(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://plus.google.com/share?url="+url));
        startActivity(intent);
    }


    /**
     * Opens the page-supplied URL with whichever activity handles ACTION_VIEW for its scheme.
     */
    public void openBrowserMethod(String url){
        Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openLink);
    }

    public void closeMethod(){
        this.confirmExitOnBack = false;

    }

    /**
     * Follows the same flow as home: when armed, it confirms before finishAffinity; when disarmed,
     * it runs the page's close() and re-arms.
     */
    @Override
    public void onBackPressed() {
        if (confirmExitOnBack) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Fechar Aplicativo");
            builder.setMessage("Deseja Sair do Mega?");
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int id) {
                    finishAffinity();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            web.loadUrl("javascript:close()");
            confirmExitOnBack = true;
        }
    }

    /**
     * Enqueues a system download only when write permission is already held and the file name
     * stays inside Downloads; otherwise nothing happens and no toast appears. A first call without
     * permission only raises the request dialog, so the page must call again once permission is
     * granted.
     */
    @SuppressLint("WrongConstant")
    public void downloadMethod(String url, String videoName) {
        if (isStoragePermissionGranted() && isInsideDownloads(videoName + ".mp4")) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription("Fazendo Download aguarde");
            request.setTitle(videoName + ".mp4");

            // Media scanning and the completion notification are set only from Honeycomb onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file lands in the public Downloads directory as videoName plus .mp4, the same
            // name isInsideDownloads checked.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoName + ".mp4");

            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);

            Toast.makeText(this, "Seu downlad foi inicializado aguarde...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both paths are canonicalized, which resolves .. segments and symlinks, and the result must
     * start with the base path plus a separator. For example, "../x.mp4" resolves to the parent
     * directory and fails, while "a/b.mp4" passes. The trailing separator keeps a sibling such as
     * Downloads2 from matching. An IOException counts as outside.
     */
    private boolean isInsideDownloads(String fileName) {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, fileName).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true at once below API 23 or when permission is already granted. Otherwise it fires
     * the runtime request with code 1 and returns false without waiting for the answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }


    /**
     * Only logs a grant. No pending download is resumed here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v("tag","Permission: "+permissions[0]+ "was "+grantResults[0]);

        }
    }



}
