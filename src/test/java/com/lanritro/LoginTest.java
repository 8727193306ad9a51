package com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanritro.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTheSessionAndOpensTheMenu() throws Exception {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_mobile)).setText("712345678");
        ((TextView) login.findViewById(R.id.et_password)).setText("asha1234");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.isFinishing());
        Intent next = nextStarted(login);
        assertEquals(PassengerMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", preferences().getUserId());
        assertEquals("5", preferences().getUserRole());
        assertTrue(preferences().getSessionKey().length() > 0);
        assertTrue(preferences().getAppSettingsData().contains("TZS"));
    }
}
