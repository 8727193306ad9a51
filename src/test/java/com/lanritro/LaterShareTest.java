/*
 * Checks booking a ride for a later time with consent to a surge price, and booking a shared ride,
 * including the cases where the server refuses for an expired session. Each test starts with the
 * passenger placed at Kariakoo and reuses BookingTest's helpers to open the booking screen, choose
 * places and read the estimate. Confirm screens are built from the intent the menu started, and
 * their results are handed back with receiveResult. In the last two tests, a POST to /stub/reset
 * is followed by the server answering with the expired-session message. The tests use this to make
 * the estimate or the booking fail.
 */
package com.lanritro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.fragment.passenger.AdvanceBookingListFragment;
import com.lanritro.passenger.AddStripeCardActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmLaterBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;
import com.lanritro.passenger.PassengerMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B3, B4: booking for later, and sharing a ride. */
public class LaterShareTest extends AppTest {

    @Before
    public void placePassenger() {
        placePassengerAtKariakoo();
    }

    /**
     * Shorthand for the latest dialog of any kind, used here for the app's own dialogs.
     */
    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAdvanceBookingWithSurgeConsentIsListed() throws Exception {
        PassengerMenuActivity menu = BookingTest.openBooking();
        menu.findViewById(R.id.txt_car_type).performClick();
        // Item 2 of the car-type list is the type for which the estimate shows a 1.5x surge.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        BookingTest.choosePlace(menu, R.id.txt_destination_value, BookingTest.MLIMANI, -6.7730, 39.2251);
        menu.findViewById(R.id.btn_ride_later).performClick();
        // The menu's result below is sent back with this same intent.
        Intent laterIntent = shadowOf(menu).getNextStartedActivity();
        ConfirmLaterBookingActivity later = Robolectric.buildActivity(ConfirmLaterBookingActivity.class, laterIntent).setup().get();
        waitFor(() -> BookingTest.estimate(later).startsWith("Estimated charges: TZS "));
        assertEquals("1.5x surge applies", ((TextView) later.findViewById(R.id.txt_surge_price)).getText().toString());

        // Without a date and time, the confirm button only shows the enter_time toast.
        later.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(text(R.string.enter_time), ShadowToast.getTextOfLatestToast());

        later.findViewById(R.id.et_date_time_value).performClick();
        Dialog dateTime = latestDialog();
        // Tomorrow is used so that the chosen time lies in the future on whatever day the test
        // runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dateTime.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dateTime.findViewById(R.id.btn_ok).performClick();
        assertFalse(((TextView) later.findViewById(R.id.et_date_time_value)).getText().toString().isEmpty());

        later.findViewById(R.id.btn_confirm_booking).performClick();
        // The first dialog asks to confirm the booking; the second, for a surge, asks again and
        // names the multiplier.
        latestDialog().findViewById(R.id.btn_yes).performClick();
        Dialog surge = latestDialog();
        assertEquals("A 1.5x surge applies to this ride now. Do you want to book it?",
                ((TextView) surge.findViewById(R.id.txt_message)).getText().toString());
        surge.findViewById(R.id.btn_yes).performClick();
        waitFor(later::isFinishing);
        // Saying yes to both books the ride and finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(later).getResultCode());

        shadowOf(menu).receiveResult(laterIntent, Activity.RESULT_OK, null);
        // Delivering that result moves the menu to the advance-booking list, which then holds the
        // one new booking.
        waitFor(() -> menu.mContent instanceof AdvanceBookingListFragment);
        ListView lvAdvanceBookings = (ListView) menu.findViewById(R.id.lv_advance_bookings);
        waitFor(() -> lvAdvanceBookings.getAdapter() != null && lvAdvanceBookings.getAdapter().getCount() == 1);
        assertTrue(screenText(lvAdvanceBookings.getAdapter().getView(0, null, lvAdvanceBookings)).contains("rl-new"));
    }

    @Test
    public void withoutAdvanceBookingsTheListSaysSo() throws Exception {
        PassengerMenuActivity menu = BookingTest.openBooking();
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // Position 2 of the side menu is the advance-booking list, and with no bookings its
        // no-data text shows.
        lvMenu.performItemClick(lvMenu.getAdapter().getView(2, null, lvMenu), 2, 2);
        waitFor(() -> menu.findViewById(R.id.lv_advance_bookings) != null);
        TextView txtNoData = (TextView) menu.findViewById(R.id.txt_no_data);
        waitFor(() -> txtNoData.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aSharedRideIsEstimatedForItsSeatsAndBooked() throws Exception {
        PassengerMenuActivity menu = BookingTest.openBooking();
        ConfirmBookingActivity confirm = BookingTest.openConfirm(menu);
        // The full fare from the ride-now confirm screen, the baseline for the shared fare.
        double fullFare = BookingTest.fare(confirm);

        menu.findViewById(R.id.btn_ride_share).performClick();
        // Item 0 of the seats dialog sends one seat, passed as the string extra noOfSeats.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shareIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals("1", shareIntent.getStringExtra("noOfSeats"));
        ConfirmRideShareBookingActivity share = Robolectric.buildActivity(ConfirmRideShareBookingActivity.class, shareIntent)
                .setup().get();
        TextView txtShareRideFare = (TextView) share.findViewById(R.id.txt_share_ride_fare_value);
        waitFor(() -> txtShareRideFare.getText().toString().startsWith("TZS "));
        assertEquals("1", ((TextView) share.findViewById(R.id.txt_no_of_seats_value)).getText().toString());
        // substring(4) drops the "TZS " prefix; one seat costs half the full fare, so a full fare
        // of 8000.00 gives 4000.00, within 0.01.
        assertEquals(fullFare / 2, Double.parseDouble(txtShareRideFare.getText().toString().substring(4)), 0.01);
        assertTrue(onScreen(txtShareRideFare) && onScreen(share.findViewById(R.id.txt_no_of_seats_value))
                && onScreen(share.findViewById(R.id.rb_wallet)));

        share.findViewById(R.id.btn_confirm_booking).performClick();
        waitFor(share::isFinishing);
        // A booked ride leaves its tour id in preferences.
        assertFalse(preferences().getTourId().isEmpty());
    }

    @Test
    public void aSharedRideOpensTheCardScreenAndIsSentWithoutAnEstimate() throws Exception {
        PassengerMenuActivity menu = BookingTest.openBooking();
        // Switches the stored settings' paymentGatewayId from 2 to 1; with that setting, choosing
        // card and confirming opens the card screen.
        preferences().setAppSettingsData(preferences().getAppSettingsData().replace("\"paymentGatewayId\":2", "\"paymentGatewayId\":1"));
        BookingTest.choosePlace(menu, R.id.txt_destination_value, BookingTest.MLIMANI, -6.7730, 39.2251);
        menu.findViewById(R.id.btn_ride_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The intent the menu started for the share screen, reused below for a second screen.
        Intent shareIntent = nextStarted(menu);
        ConfirmRideShareBookingActivity share = Robolectric.buildActivity(ConfirmRideShareBookingActivity.class, shareIntent).setup().get();
        waitFor(() -> ((TextView) share.findViewById(R.id.txt_share_ride_fare_value)).getText().toString().startsWith("TZS "));
        share.findViewById(R.id.rb_card).performClick();
        share.findViewById(R.id.btn_confirm_booking).performClick();
        latestDialog().findViewById(R.id.btn_yes).performClick();
        assertNotNull(started(share, AddStripeCardActivity.class));

        // An estimate refused for an ended session leaves no estimate; Confirm still sends the booking.
        call("POST", "/stub/reset");
        // Built from the same intent after the reset, this screen's estimate call is refused and
        // an alert shows.
        ConfirmRideShareBookingActivity unestimated = Robolectric.buildActivity(ConfirmRideShareBookingActivity.class, shareIntent)
                .setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Counts the shown dialogs so that the wait below passes only once Confirm has opened a
        // new one.
        int shown = ShadowDialog.getShownDialogs().size();
        unestimated.findViewById(R.id.btn_confirm_booking).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertEquals("Your session has expired. Please log in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBookingRefusedForAnExpiredSessionShowsTheMessageOnEachConfirmScreen() throws Exception {
        // Runs the same refusal check on the ride-now, later and share confirm screens in turn.
        for (int button : new int[] {R.id.btn_ride_now, R.id.btn_ride_later, R.id.btn_ride_share}) {
            // Each round starts from a reset stub and a freshly opened booking screen.
            call("POST", "/stub/reset");
            PassengerMenuActivity menu = BookingTest.openBooking();
            // The screen openConfirm returns is the one tested for ride now; for later and share
            // it is replaced by the screen that button starts.
            Activity screen = BookingTest.openConfirm(menu);
            if (button == R.id.btn_ride_later) {
                menu.findViewById(button).performClick();
                screen = Robolectric.buildActivity(ConfirmLaterBookingActivity.class, nextStarted(menu)).setup().get();
            } else if (button == R.id.btn_ride_share) {
                menu.findViewById(button).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
                screen = Robolectric.buildActivity(ConfirmRideShareBookingActivity.class, nextStarted(menu)).setup().get();
            }
            // An effectively final copy, so that the lambdas below can use it.
            Activity confirm = screen;
            // The estimate has loaded once "TZS " appears anywhere on the screen.
            waitFor(() -> screenText(confirm.getWindow().getDecorView()).contains("TZS "));
            if (button == R.id.btn_ride_later) {
                confirm.findViewById(R.id.et_date_time_value).performClick();
                ((DatePicker) latestDialog().findViewById(R.id.date_picker)).updateDate(2099, 0, 1);
                latestDialog().findViewById(R.id.btn_ok).performClick();
            }
            // Reset again after the estimate, so that the booking call that follows is the one
            // refused.
            call("POST", "/stub/reset");

            int shown = ShadowDialog.getShownDialogs().size();
            confirm.findViewById(R.id.btn_confirm_booking).performClick();
            if (button == R.id.btn_ride_later) {
                // The later screen asks for a yes before it sends the booking.
                latestDialog().findViewById(R.id.btn_yes).performClick();
            }
            // The wait needs at least two new dialogs, and the latest must be the alert rather
            // than a progress dialog, so it passes only after the booking call has ended.
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown + 1
                    && ShadowDialog.getLatestDialog() == ShadowAlertDialog.getLatestAlertDialog()
                    && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            assertEquals("Your session has expired. Please log in again.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // A refused booking leaves the screen open and stores no tour id.
            assertFalse(confirm.isFinishing());
            assertTrue(preferences().getTourId().isEmpty());
        }
    }
}
