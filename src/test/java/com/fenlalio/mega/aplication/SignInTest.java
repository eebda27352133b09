/*
 * Checks the sign-in screen home under Robolectric: it loads the bundled index page into its web
 * view, and the page calls back into it through home.WebAppInterface. The first test drives that
 * bridge to show a toast and save a user, then expects the saved fields, main started and home
 * finishing. The second expects home to finish at once and open main after signIn("0"), or
 * noInternet when offline. The last covers back presses and the exit dialog.
 */
package com.fenlalio.mega.aplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Screens {

    @Test
    public void pageSignsInAndMainOpens() throws Exception {
        home signIn = open(home.class);
        assertEquals("file:///android_asset/www/index.html", loaded(signIn, R.id.wv));
        home.WebAppInterface page = bridge(signIn, R.id.wv);

        page.showToast("Informe seu nome e seu e-mail");
        assertEquals("Informe seu nome e seu e-mail", ShadowToast.getTextOfLatestToast());
        // The arguments map in order to userid, username, email, token and rank, as the checks
        // below show; the address fills both userid and email.
        page.saveUserData("ana@example.org", "Ana", "ana@example.org", "token", "0");

        assertTrue(prefs().getBoolean("logged", false));
        assertEquals("ana@example.org", prefs().getString("userid", null));
        assertEquals("Ana", prefs().getString("username", null));
        assertEquals("ana@example.org", prefs().getString("email", null));
        assertEquals("token", prefs().getString("token", null));
        assertEquals("0", prefs().getString("rank", null));
        assertOpened(main.class, started());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signedInGoesToMainAndOfflineToNoInternet() throws Exception {
        signIn("0");
        assertTrue(open(home.class).isFinishing());
        assertOpened(main.class, started());

        // Clearing preferences first means the noInternet route cannot come from the earlier
        // sign-in.
        prefs().edit().clear().commit();
        offline();
        assertTrue(open(home.class).isFinishing());
        assertOpened(noInternet.class, started());
    }

    @Test
    public void backReturnsThePageAfterCloseElseAsksToExit() {
        home signIn = open(home.class);
        home.WebAppInterface page = bridge(signIn, R.id.wv);
        page.close();
        signIn.onBackPressed();
        // Once the page is closed, back hands control to the page's showVoltar script instead of
        // leaving.
        assertEquals("javascript:showVoltar()", loaded(signIn, R.id.wv));

        signIn.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(signIn.isFinishing());

        signIn.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(signIn.isFinishing());
    }
}
