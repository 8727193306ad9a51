/*
 * Checks the side menu, the session-expiry path and the start-up work of the menu screen. openMenu
 * signs in and builds the menu, pick clicks a side-menu row by position, and content reads the
 * fragment currently in content_frame. The tests cover the passenger's screens and back
 * navigation, the operator's five-row menu, and a pick after the session key is cleared. They also
 * cover the device registration, location and badge services started at launch, and what the
 * refer, support, notifications and settings screens do.
 */
package com.lanritro;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.application.ApplicationController;
import com.lanritro.fragment.NotificationFragment;
import com.lanritro.fragment.SettingsFragment;
import com.lanritro.fragment.SupportFragment;
import com.lanritro.fragment.passenger.AdvanceBookingListFragment;
import com.lanritro.fragment.passenger.BookACarFragment;
import com.lanritro.fragment.passenger.BookingHistoryListFragment;
import com.lanritro.fragment.passenger.EmergencyFragment;
import com.lanritro.fragment.passenger.FareCalculatorFragment;
import com.lanritro.fragment.passenger.FavouriteDriverFragment;
import com.lanritro.fragment.passenger.ReferFriendsFragment;
import com.lanritro.location.LocationTracker;
import com.lanritro.networking.BadgeCountService;
import com.lanritro.operator.OperatorBookingHistoryFragment;
import com.lanritro.passenger.ManageCardsActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S3, S4, S5: the side menu, session expiry and the start-up work. */
public class MenuTest extends AppTest {

    private PassengerMenuActivity openMenu(String phoneNo, String password) throws Exception {
        signIn(phoneNo, password);
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        // The condition is already true, so this call sets no condition on the screen.
        waitFor(() -> true);
        return menu;
    }

    private void pick(PassengerMenuActivity menu, int position) throws Exception {
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // Builds the row view for the position and passes the position as its id too.
        lvMenu.performItemClick(lvMenu.getAdapter().getView(position, null, lvMenu), position, position);
        waitFor(() -> true);
    }

    private Fragment content(PassengerMenuActivity menu) {
        // content_frame holds the screen chosen from the menu.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachPassengerItemOpensItsScreenAndBackReturnsToBooking() throws Exception {
        placePassengerAtKariakoo();
        PassengerMenuActivity menu = openMenu("712345678", "asha1234");
        // The nine screens in side-menu order, for positions 0 to 8.
        Class<?>[] screens = {BookACarFragment.class, BookingHistoryListFragment.class, AdvanceBookingListFragment.class,
                FareCalculatorFragment.class, EmergencyFragment.class, ReferFriendsFragment.class, SupportFragment.class,
                NotificationFragment.class, SettingsFragment.class};
        assertTrue(content(menu) instanceof BookACarFragment);
        for (int position = 0; position < screens.length; position++) {
            pick(menu, position);
            assertEquals(screens[position], content(menu).getClass());
            ImageButton ibtnLeft = (ImageButton) content(menu).getView().findViewById(R.id.ibtn_left);
            // Each screen's left button shows the menu icon, checked through the drawable's
            // resource id.
            assertEquals(R.drawable.icon_menu, shadowOf(ibtnLeft.getDrawable()).getCreatedFromResId());
        }
        // Back from the last screen returns to booking, where the pickup shows Kariakoo again.
        menu.onBackPressed();
        waitFor(() -> ((TextView) menu.findViewById(R.id.txt_pickup_value)).getText().toString().equals(BookingTest.KARIAKOO));
        assertTrue(content(menu) instanceof BookACarFragment);

        // Back on the booking screen asks to exit instead of leaving.
        menu.onBackPressed();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_message);
        assertEquals(text(R.string.exit_msg), message.getText().toString());
    }

    @Test
    public void anOperatorGetsTheOperatorTable() throws Exception {
        signIn("713000111", "juma1234");
        // The controller is kept so that newIntent can be sent to the same activity later.
        org.robolectric.android.controller.ActivityController<PassengerMenuActivity> controller =
                Robolectric.buildActivity(PassengerMenuActivity.class).setup();
        PassengerMenuActivity menu = controller.get();
        waitFor(() -> true);
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // An operator's menu has five rows; positions 1 and 2 open the operator's bookings and the
        // favourite drivers.
        assertEquals(5, lvMenu.getAdapter().getCount());
        pick(menu, 1);
        assertTrue(content(menu) instanceof OperatorBookingHistoryFragment);
        pick(menu, 2);
        assertTrue(content(menu) instanceof FavouriteDriverFragment);
        // An intent with IS_TO_NOTIFICATION set switches the content to the notifications screen.
        controller.newIntent(new Intent().putExtra(AppConstants.IS_TO_NOTIFICATION, true));
        waitFor(() -> content(menu) instanceof NotificationFragment);
    }

    @Test
    public void aPickWithoutSessionExpiresToLogin() throws Exception {
        PassengerMenuActivity menu = openMenu("712345678", "asha1234");
        // An empty session key makes the next pick show the session-expired dialog.
        preferences().setSessionKey("");
        pick(menu, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.session_expired),
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        // OK opens login, finishes the menu and clears the stored user id.
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals("", preferences().getUserId());
    }

    @Test
    public void startUpRegistersTheDeviceAndShowsCountCreditAndPosition() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Phone-state and fine-location permissions are granted before the menu opens, so that
        // start-up can register the device and track location.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        PassengerMenuActivity menu = openMenu("712345678", "asha1234");
        // Waits until the stub holds a device token for user 101, the id stored for this sign-in.
        waitFor(() -> StubServer.start().deviceToken("101") != null);

        // The first started service is the location tracker; it is created by hand and given a GPS
        // fix.
        Intent badge = shadowOf(application).getNextStartedService();
        assertEquals(LocationTracker.class.getName(), badge.getComponent().getClassName());
        Robolectric.buildService(LocationTracker.class, badge).create();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.8189);
        location.setLongitude(39.2755);
        shadowOf((LocationManager) application.getSystemService(Application.LOCATION_SERVICE))
                .simulateLocation(location);
        // The tracker puts the latitude into ApplicationController's static field.
        waitFor(() -> ApplicationController.PASSENGER_CURRENT_LAT != null);
        assertEquals(-6.8189, ApplicationController.PASSENGER_CURRENT_LAT, 1e-6);

        // The next started service is the badge service; after its start command, the
        // Notifications row at position 7 shows 2.
        badge = shadowOf(application).getNextStartedService();
        assertEquals(BadgeCountService.class.getName(), badge.getComponent().getClassName());
        Robolectric.buildService(BadgeCountService.class, badge).create().startCommand(0, 1);
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        waitFor(() -> screenText(lvMenu.getAdapter().getView(7, null, lvMenu)).equals("Notifications\n2\n"));

        // Advances the main looper by five seconds so that delayed work posted on it can run
        // before the credit text is checked.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        TextView credit = (TextView) menu.findViewById(R.id.txt_credit);
        waitFor(() -> credit.getText().toString().equals("Credit: TZS 5000.00"));
    }

    @Test
    public void referSupportNotificationsAndSettingsDoTheirWork() throws Exception {
        PassengerMenuActivity menu = openMenu("712345678", "asha1234");
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // The badge count can also arrive as a broadcast, which updates the Notifications row.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppConstants.BADGE_COUNT_BROADCAST)
                .putExtra(AppConstants.BADGE_COUNT, 2));
        waitFor(() -> screenText(lvMenu.getAdapter().getView(7, null, lvMenu)).equals("Notifications\n2\n"));

        pick(menu, 5);
        menu.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent with
        // the invite text.
        Intent share = nextStarted(menu).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.string.invite_message), share.getStringExtra(Intent.EXTRA_TEXT));

        pick(menu, 6);
        menu.findViewById(R.id.btn_call_support).performClick();
        Intent dial = nextStarted(menu);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Support dials the support number from AppConstants through ACTION_DIAL.
        assertEquals("tel:" + AppConstants.TELECALLER_SUPPORT_CONTACT, dial.getDataString());

        pick(menu, 7);
        ListView notifications = (ListView) menu.findViewById(R.id.lv_notifications);
        waitFor(() -> notifications.getAdapter() != null);
        // Opening notifications lists two, clears the row's badge and sets the server's count to
        // 0.
        assertEquals(2, notifications.getAdapter().getCount());
        assertEquals("Notifications\n", screenText(lvMenu.getAdapter().getView(7, null, lvMenu)));
        assertTrue(get("/lanritro/api/notifications/count").contains("\"count\":0"));

        pick(menu, 8);
        // The settings screen's manage-cards button starts ManageCardsActivity.
        menu.findViewById(R.id.btn_manage_cards).performClick();
        assertNotNull(started(menu, ManageCardsActivity.class));
    }
}
