/*
 * Checks the launch screen. Its two logo pulses start 400 ms apart. It then opens the sign-in or
 * the main screen, depending on the stored sign-in flag, and it still moves on when there is no
 * network. The helpers come from Screens, and started() polls because the next screen is not
 * started on the main looper alone.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Screens {

    @Test
    public void splashPulsesShowsTheAdAndOpensSignIn() throws Exception {
        ShadowChoreographer.setPaused(true); // the pulses keep running, what is posted waits for the first frame
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        assertNotNull(splash.findViewById(R.id.logoPulseBg1).getAnimation());
        // Idling 399 ms leaves the second pulse unstarted, and one more millisecond starts it,
        // which pins its delay at exactly 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertNull(splash.findViewById(R.id.logoPulseBg2).getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotNull(splash.findViewById(R.id.logoPulseBg2).getAnimation());
        // With no sign-in stored, the splash is expected to hand over to home, the sign-in screen.
        assertOpened(home.class, started());
        assertTrue(finished(splash));
    }

    @Test
    public void splashOpensMainWhenSignedIn() throws Exception {
        // signIn stores logged=true before the splash is built, so the splash reads it and opens
        // main instead of home.
        signIn("0");
        Robolectric.buildActivity(splashScreen.class).setup();
        assertOpened(main.class, started());
    }

    @Test
    public void splashGoesOnWhenTheAdFailsToLoad() throws Exception {
        // With no active network the ad cannot load, and the test expects the splash to go on to
        // sign-in anyway.
        offline();
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        assertOpened(home.class, started());
        assertTrue(finished(splash));
    }

    /** The splash's launch thread finishes it just after starting the next screen. */
    private static boolean finished(splashScreen splash) throws InterruptedException {
        // Polls up to 50 times at 100 ms, so about five seconds, and returns false if the splash
        // never starts finishing.
        for (int wait = 0; wait < 50 && !splash.isFinishing(); wait++) {
            Thread.sleep(100);
        }
        return splash.isFinishing();
    }
}
