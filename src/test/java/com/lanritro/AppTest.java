package com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.application.ApplicationController;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app in Robolectric against the stub server on 127.0.0.1, its data reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws IOException {
        StubServer.start();
        call("POST", "/stub/reset");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The app's process ends after each test: its trip flags, socket and file roots go with it. */
    @After
    public void endProcess() throws ReflectiveOperationException {
        ApplicationController.IS_JOB_ACCEPTED = false;
        ApplicationController.IS_JOB_WAITING = false;
        ApplicationController.IS_JOB_STARTED = false;
        ApplicationController.PASSENGER_CURRENT_LAT = null;
        ApplicationController.PASSENGER_CURRENT_LNG = null;
        SocketHelper socketHelper = SocketHelper.getInstance(RuntimeEnvironment.getApplication());
        socketHelper.dissconnectSocket();
        socketHelper.setConnected(false);
        socketHelper.setRegistedred(false);
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    /** Calls the stub server directly, as a part outside the app would. */
    protected static int call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    /** Calls the stub server with the stored session, as the app would, or as a part outside it. */
    protected static String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Cookie", "session=" + preferences().getSessionKey());
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        String reply = new String(readAll(connection.getInputStream()), "UTF-8");
        connection.disconnect();
        return reply;
    }

    /** Calls the stub server with the stored session: GET, the app's lookups. */
    protected static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        connection.setRequestProperty("Cookie", "session=" + preferences().getSessionKey());
        String reply = new String(readAll(connection.getInputStream()), "UTF-8");
        connection.disconnect();
        return reply;
    }

    /**
     * What a browser does with a gateway page's address or form: the page, or the address a
     * redirect leads to.
     */
    protected static String browse(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        String reply = connection.getResponseCode() == 302 ? connection.getHeaderField("Location")
                : new String(readAll(connection.getInputStream()), "UTF-8");
        connection.disconnect();
        return reply;
    }

    private static byte[] readAll(java.io.InputStream inputStream) throws IOException {
        java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        return outputStream.toByteArray();
    }

    /** Clicks the button with this text in the view. */
    protected static void clickButton(View view, String text) {
        if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Stores a session as a login would, for the seeded user. */
    protected static void signIn(String phoneNo, String password) throws Exception {
        Activity login = org.robolectric.Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_mobile)).setText(phoneNo);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
    }

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static AppPreferenceManager preferences() {
        return new AppPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** All the text the view shows, one view a line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Location allowed, and the passenger's current position at Kariakoo. */
    protected static void placePassengerAtKariakoo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ApplicationController.PASSENGER_CURRENT_LAT = -6.8189;
        ApplicationController.PASSENGER_CURRENT_LNG = 39.2755;
    }

    /** Whether the view is laid out with a width, inside the screen's width. */
    protected static boolean onScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return view.getWidth() > 0 && location[0] + view.getWidth() <= view.getRootView().getWidth();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next started screen of this class, skipping others such as permission requests. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }
}
