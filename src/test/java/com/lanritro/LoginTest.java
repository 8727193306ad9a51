/*
 * Checks the login screen. Good credentials finish it, open the passenger menu, and store the
 * user's details and session in preferences. A wrong password shows the server's message and
 * stores no session. An empty field is refused with a toast and no next screen starts. The login
 * helper builds a fresh login screen, fills the mobile and password fields, and clicks Login.
 */
package com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanritro.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1, S2: the start and the login. */
public class LoginTest extends AppTest {

    /**
     * Each call builds a new LoginActivity, so two calls in one test use separate screens.
     */
    private Activity login(String phoneNo, String password) {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_mobile)).setText(phoneNo);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMenu() throws Exception {
        Activity login = login("712345678", "asha1234");
        // The screen finishes only after the login call succeeds, so the checks below read values
        // already stored.
        waitFor(login::isFinishing);
        Intent next = nextStarted(login);
        assertEquals(PassengerMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", preferences().getUserId());
        assertEquals("5", preferences().getUserRole());
        assertEquals("Asha", preferences().getFirstName());
        assertFalse(preferences().getSessionKey().isEmpty());
        assertTrue(preferences().getAppSettingsData().contains("TZS"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = login("712345678", "wrong");
        // The alert shows the server's message text as it is.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "The password is wrong.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(login.isFinishing());
        assertTrue(preferences().getSessionKey().isEmpty());
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        login("", "asha1234");
        assertEquals(text(R.string.msg_mobile), ShadowToast.getTextOfLatestToast());
        Activity login = login("712345678", "");
        assertEquals(text(R.string.msg_password), ShadowToast.getTextOfLatestToast());
        // The second screen, refused for its empty password, starts no activity.
        assertEquals(null, nextStarted(login));
    }
}
