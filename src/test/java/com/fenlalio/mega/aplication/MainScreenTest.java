/*
 * Drives the main screen through its JavaScript bridge. It checks the start URL built from the
 * stored user and the installed player apps. It checks the redirects when the user is not signed
 * in or is offline, the back-press handling, and sign-out. It also checks each player, share,
 * download and server-command call. Most tests call openMain first so that main and page refer to
 * a fresh signed-in screen. Activity launches are read with started(), in the order the calls made
 * them.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Screens {

    private static final String VIDEO = "https://example.org/video";

    /**
     * Reset by every openMain call; each test that needs a screen must call it first.
     */
    private main main;
    /**
     * The object the page calls as "Android", fetched from main's WebView.
     */
    private main.WebAppInterface page;

    /**
     * Signs in with rank "0" before the screen is built, because main finishes at once when no
     * sign-in is stored.
     */
    private void openMain() {
        signIn("0");
        main = open(main.class);
        page = bridge(main, R.id.wv);
    }

    /**
     * Registers only a package name, which is enough for main to see an app as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void mainPageCarriesTheUserAndTheInstalledPlayers() {
        // commit() writes synchronously, so main reads these values when openMain builds it.
        prefs().edit().putString("userid", "7").putString("token", "tok").putString("username", "Ana")
                .putString("email", "ana@example.org").commit();
        install("org.videolan.vlc");
        openMain();
        // Worked example: "@" is encoded as %40, userRank=0 comes from signIn("0") in openMain,
        // vlc=true because its package was installed above, and mx and lc are false because their
        // packages were not.
        assertEquals("file:///android_asset/www/main.html?v=5.0&uid=7&token=tok&userName=Ana&userEmail=ana%40example.org"
                + "&userRank=0&vlc=true&mx=false&lc=false", loaded(main, R.id.wv));
    }

    @Test
    public void notSignedInOpensSignInAndOfflineOpensNoInternet() throws Exception {
        // Without a sign-in, main is expected to finish before loading any page and to open
        // sign-in.
        main main = open(main.class);
        assertTrue(main.isFinishing());
        assertNull(loaded(main, R.id.wv));
        assertOpened(home.class, started());

        signIn("0");
        // Signed in but offline, main is expected to finish and open the no-internet screen
        // instead.
        offline();
        assertTrue(open(main.class).isFinishing());
        assertOpened(noInternet.class, started());
    }

    @Test
    public void backClosesThePagePanelElseAsksToExit() {
        openMain();
        // Once the page reports an open panel through close(), the first back press is expected to
        // call the page's close() through a javascript: URL instead of leaving.
        page.close();
        main.onBackPressed();
        assertEquals("javascript:close()", loaded(main, R.id.wv));

        // The second back press shows an exit dialog, and the positive button finishes main after
        // the looper runs.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutClearsThePreferencesAndOpensSignIn() throws Exception {
        openMain();
        page.showToast("Até logo");
        assertEquals("Até logo", ShadowToast.getTextOfLatestToast());
        // Sign-out must empty the preferences completely, not just the sign-in flag, and then
        // return to sign-in.
        page.logFuckingOut();
        assertTrue(prefs().getAll().isEmpty());
        assertOpened(home.class, started());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachPlayerOpensWithTheLinkAndRank() throws Exception {
        openMain();
        // Each bridge call must start exactly one activity, because started() returns the oldest
        // launch not yet read.
        page.openPlayer(VIDEO);
        Intent intent = started();
        assertOpened(PlayerWeb.class, intent);
        assertEquals(VIDEO, intent.getStringExtra("url"));
        assertEquals("0", intent.getStringExtra("userRank"));

        page.openPlayerOpenload(VIDEO);
        assertOpened(OpenLoad.class, started());
        page.openVerystream(VIDEO, "vlc");
        intent = started();
        assertOpened(verystream.class, intent);
        assertEquals("vlc", intent.getStringExtra("type"));
        page.openTvPlayer(VIDEO);
        assertOpened(tvPlayer.class, started());
        page.openTrailer(VIDEO);
        assertOpened(youtubePlayer.class, started());

        // Both external-player calls carry the app choice in the "player" extra; the third one is
        // checked for its target screen as well.
        page.openPlayeronMxPlayer(VIDEO);
        assertEquals("mxplayer", started().getStringExtra("player"));
        page.openPlayeronVlcPlayer(VIDEO);
        assertEquals("vlc", started().getStringExtra("player"));
        page.openPlayeronLocalcast(VIDEO);
        intent = started();
        assertOpened(vlcPlayerDiscover.class, intent);
        assertEquals("localcast", intent.getStringExtra("player"));

        // This call skips the resolver screens and sends the video straight to the casting app as
        // video/mp4, titled with a "Vizer - " prefix.
        page.openPlayeronLocalcastMp4(VIDEO, "Filme");
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals("de.stefanpledl.localcast", intent.getPackage());
        assertEquals("Vizer - Filme", intent.getStringExtra("title"));

        page.vizerPlayer(VIDEO, "https://example.org/poster.jpg");
        intent = started();
        assertOpened(JwPlayer.class, intent);
        assertEquals("https://example.org/poster.jpg", intent.getStringExtra("poster"));
    }

    @Test
    public void openloadWithoutATypeEndsInTheVideoPlayer() throws Exception {
        openMain();
        page.openPlayerOpenload(VIDEO);
        // Runs OpenLoad with the very intent main produced, as the app would, then calls its
        // bridge as the page would.
        OpenLoad openLoad = follow(OpenLoad.class, started());
        OpenLoad.OpenLoadJsBridge resolved = bridge(openLoad, R.id.openload);
        resolved.openChromeCastActivity(VIDEO + ".mp4", "https://example.org/poster.jpg", "Filme");
        Intent intent = started();
        assertOpened(JwPlayer.class, intent);
        assertEquals(VIDEO + ".mp4", intent.getStringExtra("videoUrl"));
    }

    @Test
    public void downloadVideoResolvesTheLinkThenOpensTheDownloadScreen() throws Exception {
        openMain();
        page.downloadVideo(VIDEO);
        Intent intent = started();
        assertEquals("down", intent.getStringExtra("type"));
        // A download first goes through OpenLoad with type "down". Its resolved link then opens
        // the Download screen instead of a player.
        OpenLoad.OpenLoadJsBridge resolved = bridge(follow(OpenLoad.class, intent), R.id.openload);
        resolved.openChromeCastActivity(VIDEO + ".mp4", null, "Filme");
        intent = started();
        assertOpened(Download.class, intent);
        assertEquals(VIDEO + ".mp4", intent.getStringExtra("videoUrl"));
        assertEquals("Filme", intent.getStringExtra("title"));
    }

    @Test
    public void downloadMp4GoesIntoDownloadsOnly() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMain();
        page.downloadVideoMP4(VIDEO, "Filme");
        // A title holding path segments must not be queued; only the first request counts, so
        // nothing is written outside Downloads.
        page.downloadVideoMP4(VIDEO, "../../Filme");

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("Filme.mp4", request.getTitle());
        // The destination is the public Downloads folder plus the title with ".mp4" appended.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Filme.mp4",
                request.getDestination().getPath());
    }

    @Test
    public void downloadMp4WithoutPermissionAsksForItAndDownloadsNothing() {
        openMain();
        page.downloadVideoMP4(VIDEO, "Filme");
        // Without the storage permission, main asks for it and queues no download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void browserAndGoogleOpenTheLink() throws Exception {
        openMain();
        page.openBrowser(VIDEO);
        assertEquals(VIDEO, started().getDataString());
        page.shareOnGoogle(VIDEO);
        // The Google share goes to the web share URL with the link appended unencoded.
        assertEquals("https://plus.google.com/share?url=" + VIDEO, started().getDataString());
    }

    @Test
    public void facebookPageOpensInTheAppElseOnceOnTheWeb() throws Exception {
        openMain();
        page.openFacebookPage();
        assertEquals("https://facebook.com/ExamplePage/", started().getDataString());
        // Without the Facebook app, the web page must be started exactly once, so no second launch
        // follows.
        assertNull(shadowOf(app()).getNextStartedActivity());

        install("com.facebook.katana");
        page.openFacebookPage();
        assertEquals("fb://page/100000000000000", started().getDataString());
    }

    /**
     * Registers an activity together with its intent filter, so intents the filter matches resolve
     * to it.
     */
    private static void addActivity(String packageName, String className, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, className);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void sharingUsesTheAppsShareScreenElseTheWeb() throws Exception {
        // With activity checking on, starting an intent that nothing resolves fails. A browser
        // that handles https views is therefore added for the web fallbacks.
        shadowOf(app()).checkActivities(true);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        addActivity("org.example.browser", "org.example.browser.Browser", links);
        openMain();

        page.shareOnFacebook(VIDEO);
        assertEquals("https://m.facebook.com/sharer.php?u=" + VIDEO, started().getDataString());
        page.shareOnTwitter(VIDEO);
        Intent intent = started();
        assertEquals("https://mobile.twitter.com/compose/tweet", intent.getDataString());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(VIDEO));

        // Once ACTION_SEND activities exist in these apps' packages, sharing is expected to target
        // them directly, with the link in EXTRA_TEXT.
        addActivity("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", new IntentFilter(Intent.ACTION_SEND));
        addActivity("com.twitter.android", "com.twitter.android.PostActivity", new IntentFilter(Intent.ACTION_SEND));
        page.shareOnFacebook(VIDEO);
        intent = started();
        assertEquals("com.facebook.katana.ShareLinkActivity", intent.getComponent().getClassName());
        assertEquals(VIDEO, intent.getStringExtra(Intent.EXTRA_TEXT));
        page.shareOnTwitter(VIDEO);
        assertEquals("com.twitter.android.PostActivity", started().getComponent().getClassName());
    }

    @Test
    public void serverOpensForcedUpdateOrMaintenanceInsteadOfMain() throws Exception {
        openMain();
        page.forceUpdate("https://example.org/app.apk");
        Intent intent = started();
        assertOpened(ForceUpdate.class, intent);
        assertEquals("https://example.org/app.apk", intent.getStringExtra("url"));
        assertTrue(main.isFinishing());

        // A fresh main that is not finishing proves that the finishing checked next comes from
        // maintenance() alone.
        openMain();
        assertFalse(main.isFinishing());
        page.maintenance();
        assertOpened(maintenance.class, started());
        assertTrue(main.isFinishing());
    }
}
