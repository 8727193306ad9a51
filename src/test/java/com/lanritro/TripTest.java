/*
 * Plays the passenger's trip flow under Robolectric against the stub server: each test books
 * through the booking screens, then plays the driver's side by POSTing actions to the stub and
 * polls with waitFor until a view, dialog, toast, broadcast or notification shows the expected
 * result. The before-method places the passenger at the same spot ahead of every test. bookRide
 * returns only when the requesting dialog shows and the socket is registered, so a driver action
 * posted next has a registered socket to arrive on; bookAgain repeats a request on the same menu
 * activity once the last one has ended.
 */
package com.lanritro;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritro.driver.DriverMenuActivity;
import com.lanritro.fragment.passenger.BookACarFragment;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.ConfirmRideShareBookingActivity;
import com.lanritro.passenger.MobileMoneyPendingPaymentActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PendingPaymentActivity;
import com.lanritro.socket.SocketHelper;
import com.lanritro.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B5, B6, D1: the live trip, its pending payment, and the socket's driver messages. */
public class TripTest extends AppTest {

    @Before
    public void placePassenger() {
        placePassengerAtKariakoo();
    }

    /** Books a ride now with the payment radio given, and waits for the requesting dialog. */
    private static PassengerMenuActivity bookRide(int paymentRadio) throws Exception {
        PassengerMenuActivity menu = BookingTest.openBooking();
        ConfirmBookingActivity confirm = BookingTest.openConfirm(menu);
        // The radio picks the payment type; the card test passes rb_card, so its trip ends in the
        // pending payment screen instead of the rating dialog.
        confirm.findViewById(paymentRadio).performClick();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        waitFor(confirm::isFinishing);
        // The fragment's dialog can still be null right after the confirm screen finishes, so it
        // is null-checked before isShowing.
        waitFor(() -> requestingDialog(menu) != null && requestingDialog(menu).isShowing()
                && SocketHelper.getInstance(menu).isRegistedred());
        return menu;
    }

    /** Books the ride again from the booking screen, after the last request ended. */
    private static void bookAgain(PassengerMenuActivity menu) throws Exception {
        BookingTest.choosePlace(menu, R.id.txt_destination_value, BookingTest.MLIMANI, -6.7730, 39.2251);
        menu.findViewById(R.id.btn_ride_now).performClick();
        // Robolectric records the started activity without running it, so the confirm screen is
        // built and set up here from the menu's last started intent.
        ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Confirming before the fare estimate arrives is avoided by waiting for the estimate text
        // to start with "Estimated charges".
        waitFor(() -> BookingTest.estimate(confirm).startsWith("Estimated charges"));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        // No null check here: the requesting dialog already exists from the first booking on this
        // menu.
        waitFor(() -> requestingDialog(menu).isShowing() && SocketHelper.getInstance(menu).isRegistedred());
    }

    private static ProgressDialog requestingDialog(PassengerMenuActivity menu) {
        // Valid only while the booking fragment is the menu's content; any other fragment there
        // makes this cast throw ClassCastException.
        return ((BookACarFragment) menu.mContent).requestingProgressDialog;
    }

    /** The driver's part, played by the stub server. */
    private static void driver(String action) throws Exception {
        // Any status but 200 fails the test. As the cash test shows, four "advance" calls in a row
        // move the current tour through driver assigned, driver arrived, trip started and trip
        // ended.
        assertEquals(200, call("POST", "/stub/tours/current/" + action));
    }

    /** Whether a dialog with this message shows. */
    private static boolean showsMessage(String message) {
        // Only dialogs still showing count, and the text is matched by prefix, so "Hi Asha, your
        // driver has arrived" matches the full arrival message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_message);
            if (dialog.isShowing() && txtMessage != null && txtMessage.getText().toString().startsWith(message)) {
                return true;
            }
        }
        return false;
    }


    @Test
    public void aCashTripGoesFromRequestToRatingAndInvoice() throws Exception {
        PassengerMenuActivity menu = bookRide(R.id.rb_cash);
        driver("advance");
        TextView txtDriverName = (TextView) menu.findViewById(R.id.txt_driver_name);
        waitFor(() -> txtDriverName.getText().toString().equals("Driver: Baraka"));
        // Once a driver is assigned the requesting dialog closes and the first menu title becomes
        // the current booking.
        assertTrue(!requestingDialog(menu).isShowing());
        assertEquals(text(R.string.current_booking), menu.getTitle(0));

        driver("advance");
        waitFor(() -> showsMessage("Hi Asha, your driver has arrived and is waiting for you."));
        driver("advance");
        waitFor(() -> showsMessage(text(R.string.passenger_trip_started_msg)));
        driver("advance");
        waitFor(() -> showsMessage(text(R.string.passenger_trip_ended_msg)));
        // After the trip ends the first menu title goes back to book a car.
        assertEquals(text(R.string.book_a_car), menu.getTitle(0));

        // The latest dialog is taken as the rating dialog, so this relies on it being shown after
        // the trip-ended message.
        Dialog rateDialog = ShadowDialog.getLatestDialog();
        ((RatingBar) rateDialog.findViewById(R.id.rb_driver)).setRating(4);
        rateDialog.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !rateDialog.isShowing());
        Intent invoice = started(menu, BookingHistoryInvoiceActivity.class);
        // The invoice opened after rating must name the tour id kept in preferences.
        assertEquals(preferences().getTourId(), invoice.getStringExtra("tourId"));
    }

    @Test
    public void aRequestExpiresOrIsCancelledByThePassenger() throws Exception {
        PassengerMenuActivity menu = bookRide(R.id.rb_cash);
        // Moving the main looper's clock forward by the expiry time fires the request timer
        // without a real wait.
        ShadowLooper.idleMainLooper(AppConstants.REQUEST_EXPIRE_TIMER, TimeUnit.MILLISECONDS);
        waitFor(() -> AppConstants.TRIP_EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!requestingDialog(menu).isShowing());
        assertEquals(text(R.string.book_a_car), menu.getTitle(0));

        bookAgain(menu);
        // The negative button of the requesting dialog withdraws the request before any driver
        // takes it.
        requestingDialog(menu).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Your request is cancelled.".equals(ShadowToast.getTextOfLatestToast()));

        // Cancelled once the driver waits: the next trip's arrival shows again.
        for (int trip = 0; trip < 2; trip++) {
            bookAgain(menu);
            driver("advance");
            // Two advances: the driver is assigned, then arrives.
            driver("advance");
            waitFor(() -> showsMessage("Hi Asha, your driver has arrived"));
            // The arrival message is dismissed first so the cancel button on the trip screen can
            // be clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            menu.findViewById(R.id.btn_cancel_trip).performClick();
            // The booking layout showing again means the menu is ready for the next round's
            // bookAgain.
            waitFor(() -> menu.findViewById(R.id.ln_booking).getVisibility() == android.view.View.VISIBLE);
        }
    }

    @Test
    public void theDriverCancelsOrFindsThePassengerUnavailable() throws Exception {
        PassengerMenuActivity menu = bookRide(R.id.rb_cash);
        driver("advance");
        // The driver's actions apply to the current tour, so the trip layout must show before the
        // unavailable action is sent.
        waitFor(() -> menu.findViewById(R.id.ln_trip).getVisibility() == android.view.View.VISIBLE);
        driver("passenger-unavailable");
        waitFor(() -> showsMessage(text(R.string.passenger_unavailable_socket_alert)));
        // After the unavailable message the booking layout is expected to be back at once, ready
        // for bookAgain.
        assertEquals(android.view.View.VISIBLE, menu.findViewById(R.id.ln_booking).getVisibility());

        bookAgain(menu);
        driver("advance");
        waitFor(() -> menu.findViewById(R.id.ln_trip).getVisibility() == android.view.View.VISIBLE);
        driver("driver-cancel");
        waitFor(() -> showsMessage(text(R.string.passenger_trip_cancelled_by_driver_msg)));
    }

    @Test
    public void theEndOfACardTripOpensThePendingPayment() throws Exception {
        PassengerMenuActivity menu = bookRide(R.id.rb_card);
        for (int i = 0; i < 4; i++) {
            driver("advance");
            // Between advances no screen is checked; only the state after the fourth, the trip's
            // end, is asserted.
            waitFor(() -> true);
        }
        // At the end of a card trip the menu finishes itself and starts the pending payment
        // screen.
        waitFor(() -> menu.isFinishing());
        Intent pending = started(menu, PendingPaymentActivity.class);
        // The extra holds the pending payment response as JSON, which must contain the tour id, as
        // in "tourId":"<id>".
        assertTrue(pending.getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS").contains("\"tourId\":\"" + preferences().getTourId() + "\""));
    }

    @Test
    public void aBookingRefusedForAnUnpaidTripFindsItsPendingPayment() throws Exception {
        // Running the card trip first leaves an unpaid trip behind for the refused booking below.
        theEndOfACardTripOpensThePendingPayment();
        // The stored settings JSON is edited in place, swapping paymentGatewayId 2 for 3; after it
        // the refusal is expected to open MobileMoneyPendingPaymentActivity.
        preferences().setAppSettingsData(preferences().getAppSettingsData().replace("\"paymentGatewayId\":2", "\"paymentGatewayId\":3"));
        // The first menu finished at the trip's end, so a fresh one is built here.
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        waitFor(() -> ((TextView) menu.findViewById(R.id.txt_pickup_value)).getText().length() > 0);
        BookingTest.choosePlace(menu, R.id.txt_destination_value, BookingTest.MLIMANI, -6.7730, 39.2251);
        menu.findViewById(R.id.btn_ride_share).performClick();
        // The first item of the ride-share choice dialog is picked before the share confirm screen
        // starts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ConfirmRideShareBookingActivity share = Robolectric.buildActivity(ConfirmRideShareBookingActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) share.findViewById(R.id.txt_share_ride_fare_value)).getText().length() > 0);
        share.findViewById(R.id.btn_confirm_booking).performClick();
        // The booking is refused with the pending payment message, and clicking OK must finish the
        // share screen.
        waitFor(() -> showsMessage("You have a pending payment"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(share::isFinishing);
        assertTrue(started(share, MobileMoneyPendingPaymentActivity.class) != null);
    }

    @Test
    public void driverMessagesNotifyWhenPausedAndBroadcastInFront() throws Exception {
        signIn("712345678", "asha1234");
        ActivityController<PassengerMenuActivity> controller = Robolectric.buildActivity(PassengerMenuActivity.class).setup();
        // The socket is started by hand and waited on until it is registered, before any message
        // is posted to it.
        SocketHelper.getInstance(controller.get()).initSocketHelper();
        waitFor(() -> SocketHelper.getInstance(controller.get()).isRegistedred());
        Application application = RuntimeEnvironment.getApplication();

        // The stub sends this raw text to user 101's socket; "CGB" must lead to a
        // CANCEL_JOB_BROADCAST intent.
        post("/stub/users/101/socket", "CGB");
        waitFor(() -> shadowOf(application).getBroadcastIntents().stream()
                .anyMatch(intent -> AppConstants.CANCEL_JOB_BROADCAST.equals(intent.getAction())));
        // For "RSNJ" the JSON after the comma travels on as the SHARE_RIDES_MODEL extra,
        // unchanged.
        post("/stub/users/101/socket", "RSNJ,{\"tourId\":\"9\"}");
        waitFor(() -> shadowOf(application).getBroadcastIntents().stream()
                .anyMatch(intent -> "{\"tourId\":\"9\"}".equals(intent.getStringExtra(AppConstants.SHARE_RIDES_MODEL))));

        // With the menu paused, the next message must become a notification rather than a
        // broadcast.
        controller.pause();
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        post("/stub/users/101/socket", "NGB,{\"tourId\":\"7\"}");
        waitFor(() -> shadowOf(notificationManager).getAllNotifications().size() == 1);
        // The notification's content intent must open DriverMenuActivity with the message's JSON
        // as TOUR_MODEL.
        Intent open = shadowOf(shadowOf(notificationManager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DriverMenuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("{\"tourId\":\"7\"}", open.getStringExtra(AppConstants.TOUR_MODEL));

        // A lost connection reports an error and then a close by the other end: the socket comes back.
        SocketHelper socket = SocketHelper.getInstance(application);
        // The socket is closed and seen to be down before the listener calls are made by hand.
        socket.dissconnectSocket();
        waitFor(() -> !socket.isConnected());
        socket.onError(new java.io.IOException("connection lost"));
        // Code 0 is what the websocket client in this document reports for a close by the server,
        // so this call stands for the other end dropping the connection.
        socket.onDisconnect(0, "connection lost");
        // The helper must connect and register again by itself after the error and the close.
        waitFor(socket::isRegistedred);

        // A "CLOSE" message must end the session, which shows as an empty session key in
        // preferences.
        post("/stub/users/101/socket", "CLOSE");
        waitFor(() -> preferences().getSessionKey().isEmpty());
    }
}
