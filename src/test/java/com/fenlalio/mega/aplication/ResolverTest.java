/*
 * Checks the resolver screens, which load an embed page hidden and are then handed the real video
 * URL through their "Android" bridge. The tests check how each screen routes that video by its
 * type or player extra: to an external app, the download screen, the video player, or a "not
 * found" toast when no app matches. viewedIn checks the launch each handoff starts.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResolverTest extends Screens {

    private static final String PAGE = "https://example.org/embed/1";
    private static final String VIDEO = "https://example.org/video.mp4";
    private static final String POSTER = "https://example.org/poster.jpg";
    /**
     * Pairs of the type or player value the screens accept and the package their video intent must
     * target.
     */
    private static final String[][] APPS = {
            {"mxplayer", "com.mxtech.videoplayer.ad"}, {"vlc", "org.videolan.vlc"}, {"localcast", "de.stefanpledl.localcast"}};

    /**
     * Reads the next launch and checks it views VIDEO as video/mp4 in the given package with the
     * given title.
     */
    private static Intent viewedIn(String app, String title) throws InterruptedException {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(VIDEO), intent.getData());
        assertEquals("video/mp4", intent.getType());
        assertEquals(app, intent.getPackage());
        assertEquals(title, intent.getStringExtra("title"));
        return intent;
    }

    @Test
    public void openloadPulsesThenLoadsTheLinkHiddenAfterTheAd() {
        ShadowChoreographer.setPaused(true); // the pulses keep running, what is posted waits for the first frame
        Intent intent = new Intent(app(), OpenLoad.class).putExtra("url", PAGE);
        OpenLoad openLoad = Robolectric.buildActivity(OpenLoad.class, intent).setup().get();
        assertNotNull(openLoad.findViewById(R.id.logoPulseBg1).getAnimation());
        assertNull(loaded(openLoad, R.id.openload));

        // 400 ms starts the second pulse and also runs the delayed load of the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(openLoad.findViewById(R.id.logoPulseBg2).getAnimation());
        assertEquals(PAGE, loaded(openLoad, R.id.openload));
        // The page is loaded but kept GONE, since it serves only to extract the video link.
        assertEquals(View.GONE, web(openLoad, R.id.openload).getVisibility());
    }

    @Test
    public void openloadHandsTheVideoToTheChosenApp() throws Exception {
        // Each type builds a new OpenLoad, and each must finish after handing the video on.
        for (String[] app : APPS) {
            OpenLoad openLoad = open(OpenLoad.class, "url", PAGE, "type", app[0]);
            OpenLoad.OpenLoadJsBridge page = bridge(openLoad, R.id.openload);
            page.openChromeCastActivity(VIDEO, POSTER, "Filme");
            viewedIn(app[1], "Mega - Filme");
            assertTrue(openLoad.isFinishing());
        }
    }

    @Test
    public void verystreamShowsTheAdToTheFreeRankOnly() {
        ShadowChoreographer.setPaused(true); // the pulses keep running, what is posted waits for the first frame
        // Rank "0" makes the screen show its pulses and delay the load behind the ad.
        Intent free = new Intent(app(), verystream.class).putExtra("url", PAGE).putExtra("userRank", "0").putExtra("type", "online");
        verystream resolver = Robolectric.buildActivity(verystream.class, free).setup().get();
        assertNotNull(resolver.findViewById(R.id.logoPulseBg1).getAnimation());
        assertNull(loaded(resolver, R.id.wv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(PAGE, loaded(resolver, R.id.wv));
        assertEquals(View.GONE, web(resolver, R.id.wv).getVisibility());

        // Copies the whole intent and overrides only the rank, so the paid run differs in that one
        // extra.
        Intent paid = new Intent(free).putExtra("userRank", "1");
        resolver = Robolectric.buildActivity(verystream.class, paid).setup().get();
        // The paid rank loads the page right after setup, with no delay and no ad.
        assertEquals(PAGE, loaded(resolver, R.id.wv));
        assertNull(resolver.mInterstitialAd);
    }

    @Test
    public void verystreamDispatchesOnType() throws Exception {
        // Type "down" sends the link to the Download screen and finishes the resolver.
        verystream resolver = open(verystream.class, "url", PAGE, "userRank", "1", "type", "down");
        verystream.WebAppInterface page = bridge(resolver, R.id.wv);
        page.openChromeCastActivity(VIDEO, POSTER, "Filme");
        Intent intent = started();
        assertOpened(Download.class, intent);
        assertEquals(VIDEO, intent.getStringExtra("videoUrl"));
        assertEquals("Filme", intent.getStringExtra("title"));
        assertTrue(resolver.isFinishing());

        for (String[] app : APPS) {
            resolver = open(verystream.class, "url", PAGE, "userRank", "1", "type", app[0]);
            page = bridge(resolver, R.id.wv);
            page.openChromeCastActivity(VIDEO, POSTER, "Filme");
            viewedIn(app[1], "Mega - Filme");
        }

        // Type "online" opens the video player and passes the rank on as "userRank".
        resolver = open(verystream.class, "url", PAGE, "userRank", "1", "type", "online");
        page = bridge(resolver, R.id.wv);
        page.openChromeCastActivity(VIDEO, POSTER, "Filme");
        intent = started();
        assertOpened(JwPlayer.class, intent);
        assertEquals(VIDEO, intent.getStringExtra("videoUrl"));
        assertEquals(POSTER, intent.getStringExtra("poster"));
        assertEquals("1", intent.getStringExtra("userRank"));
    }

    @Test
    public void discoverLoadsHiddenAndOpensThePlayerWithSubtitles() throws Exception {
        String subtitle = "https://example.org/legenda.vtt";
        for (String[] app : APPS) {
            vlcPlayerDiscover discover = open(vlcPlayerDiscover.class, "url", PAGE, "player", app[0]);
            assertEquals(PAGE, loaded(discover, R.id.wv));
            assertEquals(View.GONE, web(discover, R.id.wv).getVisibility());
            vlcPlayerDiscover.WebAppInterface page = bridge(discover, R.id.wv);
            page.openPlayerAct(VIDEO, subtitle, "Filme");

            // The title prefix here is "Vizer - ", unlike the "Mega - " the other resolvers use.
            Intent intent = viewedIn(app[1], "Vizer - Filme");
            // The one subtitle URL must appear both as a subtitle and as the enabled one, named
            // "Português".
            Parcelable[] subtitles = {Uri.parse(subtitle)};
            assertArrayEquals(subtitles, intent.getParcelableArrayExtra("subs"));
            assertArrayEquals(subtitles, intent.getParcelableArrayExtra("subs.enable"));
            assertArrayEquals(new String[] {"Português"}, intent.getStringArrayExtra("subs.name"));
            assertTrue(discover.isFinishing());
        }
    }

    @Test
    public void aPlayerAppThatIsNotInstalledIsSaidSoWithoutACrash() {
        // With activity checking on, no player app is installed, so every handoff below would fail
        // to start.
        shadowOf(app()).checkActivities(true);
        OpenLoad.OpenLoadJsBridge openLoad = bridge(open(OpenLoad.class, "url", PAGE, "type", "vlc"), R.id.openload);
        openLoad.openChromeCastActivity(VIDEO, POSTER, "Filme");
        assertEquals("Player não encontrado", ShadowToast.getTextOfLatestToast());
        // The resolver and discover screens are expected only to finish, with no crash.
        verystream resolver = open(verystream.class, "url", PAGE, "userRank", "1", "type", "vlc");
        ((verystream.WebAppInterface) bridge(resolver, R.id.wv)).openChromeCastActivity(VIDEO, POSTER, "Filme");
        assertTrue(resolver.isFinishing());
        vlcPlayerDiscover discover = open(vlcPlayerDiscover.class, "url", PAGE, "player", "vlc");
        ((vlcPlayerDiscover.WebAppInterface) bridge(discover, R.id.wv)).openPlayerAct(VIDEO, POSTER, "Filme");
        assertTrue(discover.isFinishing());
        signIn("0");
        main.WebAppInterface main = bridge(open(main.class), R.id.wv);
        main.openPlayeronLocalcastMp4(VIDEO, "Filme");
        assertEquals("Player não encontrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoverWithAnUnknownPlayerSaysSoAndCloses() throws Exception {
        // "kodi" is not among the known players, so the handoff is refused before anything starts.
        vlcPlayerDiscover discover = open(vlcPlayerDiscover.class, "url", PAGE, "player", "kodi");
        vlcPlayerDiscover.WebAppInterface page = bridge(discover, R.id.wv);
        page.openPlayerAct(VIDEO, "https://example.org/legenda.vtt", "Filme");
        assertEquals("Player não encontrado", ShadowToast.getTextOfLatestToast());
        assertTrue(discover.isFinishing());
        // No activity may start at all, not even a fallback.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
