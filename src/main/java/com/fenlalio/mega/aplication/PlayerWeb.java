package com.fenlalio.mega.aplication;

import a.a.a.m;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import b.c.b.a.a.b_2;
import b.c.b.a.a.d_2;
import b.c.b.a.a.i;

public class PlayerWeb extends m {
    public String url;
    public boolean backPressed = false;
    public i adManager;
    public WebView webView;

    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_player_web);
        getWindow().setFlags(1024, 1024);

        this.webView = (WebView) findViewById(R.id.player_web);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(2);
        this.webView.clearCache(true);
        Bundle b = getIntent().getExtras();
        this.url = b.getString("url");
        this.adManager = new i(this);
        this.adManager.a(this.getString(R.string.ads_interstitial));
        d_2 request = new d_2.a_2().a();
        this.adManager.a_5.a(request.a);
        this.adManager.a(new PlayerWebAdCallback());
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (this.backPressed) {
            super.onBackPressed();
            return;
        }
        this.backPressed = true;
        Toast.makeText(this, "Clique Novamente Para Fechar o Player", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new PlayerWebResetBackTask(), 2000);
    }

    class PlayerWebResetBackTask implements Runnable {
        public PlayerWebResetBackTask() {
        }

        @Override
        public void run() {
            PlayerWeb.this.backPressed = false;
        }
    }

    public static void showAd(PlayerWeb ctx) {
        if (ctx.adManager.a()) {
            ctx.adManager.a_5.c();
        }
    }

    class PlayerWebAdCallback extends b_2 {
        public PlayerWebAdCallback() {
        }

        @Override
        public void d() {
            PlayerWeb.showAd(PlayerWeb.this);
        }

        @Override
        public void a() {
            PlayerWeb.this.webView.loadUrl(PlayerWeb.this.url);
        }

        @Override
        public void a(int i) {
            PlayerWeb.this.webView.loadUrl(PlayerWeb.this.url);
        }
    }
}
