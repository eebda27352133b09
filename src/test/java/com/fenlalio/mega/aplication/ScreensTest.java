/*
 * Checks the secondary screens: the Download page's URL and bridge, how downloads are saved and
 * what happens without permission, the forced-update page, the static no-internet and maintenance
 * pages, and every WebView's handling of a page's confirm dialog. Each screen is built with open,
 * so its posted work has run before the checks.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends Screens {

    private static final String VIDEO = "https://example.org/video.mp4";

    @Test
    public void downloadScreenLoadsItsPageAndOpensTheLink() throws Exception {
        Download download = open(Download.class, "videoUrl", VIDEO, "title", "Filme");
        // Worked example: the screen appends "?download=true" to the video URL and then encodes
        // it, so "://" becomes %3A%2F%2F, "?" becomes %3F and "=" becomes %3D.
        assertEquals("file:///android_asset/www/download.html?videoUrl=https%3A%2F%2Fexample.org%2Fvideo.mp4%3Fdownload%3Dtrue&title=Filme",
                loaded(download, R.id.download));
        Download.DownloadBridge page = bridge(download, R.id.download);
        page.openBrowser(VIDEO);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(VIDEO, intent.getDataString());
    }

    @Test
    public void downloadSavesUnderItsTitleInDownloads() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Download.DownloadBridge page = bridge(open(Download.class, "videoUrl", VIDEO, "title", "Filme"), R.id.download);
        // A title containing "/" keeps its slash as the download title, but the file name uses "_"
        // instead, so no subfolder is created.
        page.openDown(VIDEO, "Temporada 1/Episódio 2");

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("Temporada 1/Episódio 2", request.getTitle());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Temporada 1_Episódio 2",
                request.getDestination().getPath());
    }

    @Test
    public void downloadWithoutPermissionAsksForItAndDownloadsNothing() {
        Download download = open(Download.class, "videoUrl", VIDEO, "title", "Filme");
        Download.DownloadBridge page = bridge(download, R.id.download);
        page.openDown(VIDEO, "Filme");
        // Without the storage permission, the screen asks for it and queues nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(download).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void aConfirmAskedByAPageIsAnsweredNoSoItsScriptGoesOn() {
        // home is opened before signIn, so it stays the sign-in screen; main opened after it needs
        // the stored sign-in.
        Activity signIn = open(home.class);
        signIn("1");
        Activity[] screens = {signIn, open(main.class), open(vlcPlayerDiscover.class, "url", VIDEO, "player", "vlc"),
                open(verystream.class, "url", VIDEO, "userRank", "1", "type", "online"), open(OpenLoad.class, "url", VIDEO),
                open(Download.class, "videoUrl", VIDEO, "title", "Filme")};
        // Each entry is the WebView id for the screen at the same index in screens.
        int[] pages = {R.id.wv, R.id.wv, R.id.wv, R.id.wv, R.id.openload, R.id.download};
        for (int i = 0; i < screens.length; i++) {
            WebView page = web(screens[i], pages[i]);
            // A JsResult with no receiver, used here only to read whether it was confirmed or
            // cancelled.
            JsResult result = new JsResult(null);
            // Returning true means the screen handles the dialog itself, and cancelling answers
            // "no" without showing anything.
            assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, VIDEO, "Continuar?", result));
            assertTrue(shadowOf(result).wasCancelled());
        }
    }

    @Test
    public void forcedUpdateLoadsItsPageAndOpensTheUpdate() throws Exception {
        ForceUpdate update = open(ForceUpdate.class, "url", "https://example.org/app.apk");
        // Here the APK URL is placed in subUrl unencoded, unlike the Download screen's parameters.
        assertEquals("file:///android_asset/www/forceUpdate.html?subUrl=https://example.org/app.apk", loaded(update, R.id.forceUpdate));
        ForceUpdate.ForceUpdateBridge page = bridge(update, R.id.forceUpdate);
        page.openBrowser("https://example.org/app.apk");
        assertEquals("https://example.org/app.apk", started().getDataString());
    }

    @Test
    public void noInternetAndMaintenanceShowTheirPages() {
        // These pages take no parameters, so the exact asset URL is checked.
        assertEquals("file:///android_asset/www/noInternet.html", loaded(open(noInternet.class), R.id.wv));
        assertEquals("file:///android_asset/www/maintenance.html", loaded(open(maintenance.class), R.id.wv));
    }
}
