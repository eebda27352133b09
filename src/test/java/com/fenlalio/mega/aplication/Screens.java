/*
 * Static helpers that the screen tests inherit: the app, its default preferences, sign-in and
 * offline state, the download manager, main-looper idling, and polling for launches. open builds
 * an activity from string extras and runs what it posts. web, loaded and bridge read a screen's
 * WebView by view id.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** What the screens' tests share: the app's state, a screen started as its caller starts it, and its WebView. */
abstract class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * commit() writes synchronously, so a screen built right after reads the new sign-in flag and
     * rank.
     */
    static void signIn(String rank) {
        prefs().edit().putBoolean("logged", true).putString("rank", rank).commit();
    }

    static void offline() {
        // A null active network is what the screens see as no internet.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, waiting for a thread of the app's that starts it. */
    static Intent started() throws InterruptedException {
        // Idles the main looper each round because launches may be posted. It gives up after 50
        // rounds of 100 ms and returns null, and assertOpened then fails on the null.
        for (int wait = 0; wait < 50; wait++) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Starts the screen with extras given as name, value pairs, and runs what it posts. */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        // Extras go in name, value pairs; an odd count throws on the last missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return follow(screen, intent);
    }

    static <T extends Activity> T follow(Class<T> screen, Intent intent) {
        // setup() drives the activity through create, start and resume, and idle() then runs what
        // those posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static WebView web(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String loaded(Activity activity, int id) {
        // Null when the WebView has loaded nothing yet.
        return shadowOf(web(activity, id)).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity activity, int id) {
        // The cast is unchecked, so the declared type at the call site decides; a wrong type
        // throws at that assignment.
        return (T) shadowOf(web(activity, id)).getJavascriptInterface("Android");
    }
}
