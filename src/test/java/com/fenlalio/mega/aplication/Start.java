package com.fenlalio.mega.aplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host here, Robolectric (no test; run with `mvn -q test -Dtest=Start`):
 * the launcher activity that the manifest names, then each screen it opens, with the page it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Screens {

    @Test
    public void start() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = started();
            WebView web = findWebView(activity.getWindow().getDecorView());
            System.out.println(screen.getSimpleName() + (web == null ? "" : " " + shadowOf(web).getLastLoadedUrl()));
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = findWebView(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }
}
