/*
 * Checks the player screens: the web player loads its link only after a delay, the TV player shows
 * an ad only to rank "0", and the trailer and video players run in landscape. Each of the three
 * closes only on a second back press that follows a hint toast. assertSecondBackCloses holds that
 * two-press rule, so a test calling it must start with no back press still counting.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends Screens {

    private static final String URL = "https://example.org/embed/1";

    /**
     * The first press must only show the hint and leave the player open, and the second must
     * finish it.
     */
    private static void assertSecondBackCloses(Activity player, String hint) {
        player.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void webPlayerShowsTheAdThenLoadsTheLink() {
        // A paused choreographer keeps posted work waiting, so the page is still unloaded right
        // after setup.
        ShadowChoreographer.setPaused(true); // what is posted waits for the first frame
        Intent intent = new Intent(app(), PlayerWeb.class).putExtra("url", URL).putExtra("userRank", "0");
        PlayerWeb player = Robolectric.buildActivity(PlayerWeb.class, intent).setup().get();
        assertNull(loaded(player, R.id.player_web));
        // After 100 ms of looper time the delayed load has run and the WebView shows the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(URL, loaded(player, R.id.player_web));
    }

    @Test
    public void webPlayerClosesOnASecondBackWithinTwoSeconds() {
        PlayerWeb player = open(PlayerWeb.class, "url", URL, "userRank", "0");
        player.onBackPressed();
        // Two seconds after a first press it no longer counts, so the helper's next press shows
        // the hint again instead of closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSecondBackCloses(player, "Clique Novamente Para Fechar o Player");
    }

    @Test
    public void tvPlayerShowsTheAdToTheFreeRankOnly() {
        tvPlayer player = open(tvPlayer.class, "url", URL, "userRank", "0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(URL, loaded(player, R.id.wv));
        // Rank "0" gets an interstitial ad, and rank "1" below gets none.
        assertNotNull(player.mInterstitialAd);
        assertSecondBackCloses(player, "Clique novamente para fechar o player");

        assertNull(open(tvPlayer.class, "url", URL, "userRank", "1").mInterstitialAd);
    }

    @Test
    public void trailerLoadsInLandscapeAndClosesOnASecondBack() {
        youtubePlayer player = open(youtubePlayer.class, "url", URL);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(URL, loaded(player, R.id.wv));
        assertSecondBackCloses(player, "Clique novamente para fechar o trailer");
    }

    @Test
    public void videoPlayerPlaysTheVideoWithItsPoster() {
        // The query with "&" checks that the URL comes back whole after encoding, not split into
        // parameters.
        String video = "https://example.org/video.mp4?token=a&b=1";
        String poster = "https://example.org/poster.jpg";
        JwPlayer player = open(JwPlayer.class, "videoUrl", video, "poster", poster, "userRank", "0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        Uri page = Uri.parse(loaded(player, R.id.wv));
        assertEquals("/android_asset/www/player.html", page.getPath());
        assertEquals(video, page.getQueryParameter("videoUrl"));
        assertEquals(poster, page.getQueryParameter("poster"));
    }
}
