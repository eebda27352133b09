/*
 * Serves as the login entry screen. If the default shared preferences already record a logged-in
 * user, it hands straight over to main; otherwise it shows a bundled HTML page in a full-screen
 * WebView. The page's script talks back through the object exposed as "Android". saveUserData
 * stores the user's fields, sets the logged flag and opens main. close() arms the back button so
 * that the next press calls into the page instead of offering to quit. The logged flag written
 * here is the same key main reads to decide whether to send the user back here.
 */
package com.fenlalio.mega.aplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

@SuppressWarnings("all")
public class home extends AppCompatActivity {

    /**
     * When true, a back press asks whether to quit. The page's close() call clears it for one back
     * press only, after which onBackPressed sets it again.
     */
    boolean confirmExitOnBack = true;

    WebView web;

    @SuppressLint("WrongConstant")
    @Override

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // This check runs before any WebView setup, so a logged-in user never loads the login
        // page. The return matters because finish() only schedules the close and would otherwise
        // let onCreate continue.
        if (authenticated()){
            goToRealApp();
            return;
        }

        // goToNoNet starts the offline screen and finishes this activity. There is no return here,
        // so the setup below still executes on the finishing instance.
        if (!isNetworkAvailable()){
            goToNoNet();
        }


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        web = findViewById(R.id.wv);
        WebSettings webSettings = web.getSettings();

        // Multiple windows are allowed, but the next setting stops scripts from opening them on
        // their own.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes loads skip the HTTP cache, even though the app cache is switched on
        // just above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page script reaches the @JavascriptInterface methods of WebAppInterface through the
        // global name Android.
        web.addJavascriptInterface(new WebAppInterface(this), "Android");
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());

        // Uses a hardware layer on KitKat and newer and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        else {
            web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        String url = "file:///android_asset/www/index.html";
        web.loadUrl(url);

    }

    /**
     * Returns true only when an active network exists and reports connected. A null NetworkInfo,
     * meaning no active network, counts as offline.
     */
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
     * Reads the flag that saveUserData sets. A missing key yields false, so a fresh install shows
     * the login page.
     */
    private boolean authenticated(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("logged", false);
    }

    public void goToRealApp(){
        Intent realApp = new Intent(this, main.class);
        startActivity(realApp);
        finish();
    }

    /**
     * The page-finished hook is empty, so no native work follows a page load.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView web, String url){
        }
    }


    /**
     * Returns the stored string for key from the default preferences, or null when that key was
     * never written.
     */
    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }


    /**
     * Every confirm() dialog raised by page script is cancelled without being shown, so the script
     * receives false. Returning true tells the WebView the dialog was handled.
     */
    final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    }


    /**
     * Bridge object whose annotated methods are called from page script on a WebView-owned thread
     * rather than the main thread.
     */
    public class WebAppInterface {
        Context c;

        WebAppInterface(Context c) {
            this.c = c;
        }

        @JavascriptInterface
        @SuppressLint("WrongConstant")
        public void showToast(String toast){
            Toast.makeText(c, toast, Toast.LENGTH_SHORT).show();
        }


        /**
         * Stores the page-supplied values under the keys main reads back, plus logged=true.
         * commit() writes synchronously, so the flag is saved before goToRealApp starts main,
         * whose onCreate checks it.
         */
        @JavascriptInterface
        public void saveUserData(String id, String name, String email, String token, String rank){

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("userid", id);
            editor.putBoolean("logged", true);
            editor.putString("email", email);
            editor.putString("username", name);
            editor.putString("token", token);
            editor.putString("rank", rank);

            editor.commit();
            getPref("username", getApplicationContext());
            goToRealApp();
        }

        @JavascriptInterface
        public void close(){
            closeMethod();
        }

    }

    /**
     * Disarms the quit dialog so the next back press goes to the page instead.
     */
    public void closeMethod(){
        this.confirmExitOnBack = false;

    }

    /**
     * When armed, the dialog's Sim button calls finishAffinity, which closes this activity and
     * those below it in the task. When disarmed, the press is handed to the page by running its
     * showVoltar function, and the dialog is re-armed for later presses.
     */
    @Override
    public void onBackPressed() {
        if (confirmExitOnBack) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Fechar Aplicativo");
            builder.setMessage("Deseja Sair do Vizer?");
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                // finishAffinity exists only from API 16, hence the annotation.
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
            web.loadUrl("javascript:showVoltar()");
            confirmExitOnBack = true;
        }
    }

}
