/*
 * Checks the booking history, a trip's invoice, rating a trip, favouriting the driver and the
 * pickup place, and the operator's bookings and favourite drivers. openMenuItem signs in, builds
 * the menu and clicks one side-menu row. openInvoice then clicks a history row, builds the invoice
 * screen from the intent the menu started, and waits until the driver name is filled in. Results
 * between screens are passed back by hand with receiveResult. Reopening an invoice checks that a
 * change outlives the screen that made it.
 */
package com.lanritro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.passenger.BookingHistoryInvoiceActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.RateTripActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1, H2: booking history, invoice and rating; the operator's screens. */
public class HistoryTest extends AppTest {

    /**
     * For the passenger account used here, position 1 opens the booking history; for the operator
     * account, position 1 opens My bookings.
     */
    private static PassengerMenuActivity openMenuItem(String phoneNo, String password, int position) throws Exception {
        signIn(phoneNo, password);
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        lvMenu.performItemClick(lvMenu.getAdapter().getView(position, null, lvMenu), position, position);
        // The condition is already true, so this call sets no condition on the screen.
        waitFor(() -> true);
        return menu;
    }

    /** Opens the trip at the position of the history list, with its invoice loaded. */
    private static BookingHistoryInvoiceActivity openInvoice(PassengerMenuActivity menu, int position) throws Exception {
        ListView lvHistory = (ListView) menu.findViewById(R.id.lv_booking_history);
        waitFor(() -> lvHistory.getAdapter() != null);
        // Passes a null view, so this works only while the history click handler reads just the
        // position.
        lvHistory.performItemClick(null, position, position);
        BookingHistoryInvoiceActivity invoice = Robolectric.buildActivity(BookingHistoryInvoiceActivity.class,
                started(menu, BookingHistoryInvoiceActivity.class)).setup().get();
        // The driver name stays empty until the invoice's data arrives, so its text marks the end
        // of loading.
        waitFor(() -> ((TextView) invoice.findViewById(R.id.txt_driver_name)).getText().length() > 0);
        return invoice;
    }

    /**
     * Reads a TextView's text from the given screen; the one-argument text inherited from AppTest
     * reads a string resource instead.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTripsInvoiceShowsAndTheTripIsRatedFromIt() throws Exception {
        PassengerMenuActivity menu = openMenuItem("712345678", "asha1234", 1);
        ListView lvHistory = (ListView) menu.findViewById(R.id.lv_booking_history);
        // The passenger's history holds three trips, and position 2 is the trip the checks below
        // expect.
        waitFor(() -> lvHistory.getAdapter() != null && lvHistory.getAdapter().getCount() == 3);
        BookingHistoryInvoiceActivity invoice = openInvoice(menu, 2);
        // The trip id is shown with a grouping comma.
        assertEquals("Trip ID 5,001.", text(invoice, R.id.txt_trip_id));
        assertEquals("Baraka", text(invoice, R.id.txt_driver_name));
        assertTrue(text(invoice, R.id.txt_pay_value).startsWith("TZS "));
        assertEquals("Paid in cash", text(invoice, R.id.txt_payment_status));
        SimpleDraweeView map = (SimpleDraweeView) invoice.findViewById(R.id.img_static_map);
        // The static map's uri ends in the trip's number, and the wait below passes only once the
        // image has loaded as a bitmap.
        assertTrue(map.getImageUri().toString().endsWith("/lanritro/images/maps/5001.png"));
        waitFor(() -> map.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        invoice.findViewById(R.id.btn_rate).performClick();
        Intent rateIntent = started(invoice, RateTripActivity.class);
        RateTripActivity rate = Robolectric.buildActivity(RateTripActivity.class, rateIntent).setup().get();
        ((RatingBar) rate.findViewById(R.id.rb_driver)).setRating(5);
        ((EditText) rate.findViewById(R.id.et_write_comment)).setText("Smooth ride");
        rate.findViewById(R.id.btn_submit).performClick();
        // The rating call ends after the click returns, so the test waits until a shown dialog
        // carries an OK button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Pressing OK finishes the rating screen with RESULT_OK, which is then handed to the
        // invoice.
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        shadowOf(invoice).receiveResult(rateIntent, Activity.RESULT_OK, null);
        // A one-slot array lets the lambda keep the last started intent, because a lambda cannot
        // assign a local variable.
        Intent[] reloaded = new Intent[1];
        // Each try clicks Rate again and reads the trip JSON passed to the rating screen, until it
        // holds the new comment, which shows that the invoice has reloaded the rated trip.
        waitFor(() -> {
            invoice.findViewById(R.id.btn_rate).performClick();
            reloaded[0] = started(invoice, RateTripActivity.class);
            return reloaded[0].getStringExtra("userTourJson").contains("Smooth ride");
        });
        RateTripActivity rated = Robolectric.buildActivity(RateTripActivity.class, reloaded[0]).setup().get();
        assertEquals("Smooth ride", text(rated, R.id.et_write_comment));
        // A trip already rated opens with its comment filled in and no Submit button.
        assertEquals(android.view.View.GONE, rated.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void theDriverAndThePickupAreFavouritedAndUnfavourited() throws Exception {
        BookingHistoryInvoiceActivity invoice = openInvoice(openMenuItem("712345678", "asha1234", 1), 2);
        // Each click flips the label between the favourite and unfavourite strings once the server
        // call ends.
        invoice.findViewById(R.id.txt_fav_driver).performClick();
        waitFor(() -> text(invoice, R.id.txt_fav_driver).equals(text(R.string.make_driver_unfav)));
        invoice.findViewById(R.id.txt_fav_driver).performClick();
        waitFor(() -> text(invoice, R.id.txt_fav_driver).equals(text(R.string.make_driver_favourite)));

        invoice.findViewById(R.id.ibtn_pickup_fav).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("Market");
        // Saving a nickname makes the pickup address start with it.
        dialog.findViewById(R.id.btn_save).performClick();
        waitFor(() -> text(invoice, R.id.txt_pickup_address).startsWith("Market"));
        // A freshly opened invoice still shows the nickname, so it was stored with the trip;
        // clicking the pickup button again restores the plain address.
        BookingHistoryInvoiceActivity reopened = openInvoice(openMenuItem("712345678", "asha1234", 1), 2);
        assertTrue(text(reopened, R.id.txt_pickup_address).startsWith("Market"));
        reopened.findViewById(R.id.ibtn_pickup_fav).performClick();
        waitFor(() -> text(reopened, R.id.txt_pickup_address).equals(BookingTest.KARIAKOO));

        // On an invoice that did not load, the stars and the driver text do nothing.
        BookingHistoryInvoiceActivity notLoaded = Robolectric.buildActivity(BookingHistoryInvoiceActivity.class,
                new Intent().putExtra("tourId", "0").putExtra("userTourId", "0")).setup().get();
        waitFor(() -> "No such trip.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Counts the dialogs shown so far; the loop's clicks must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int id : new int[] {R.id.txt_fav_driver, R.id.ibtn_pickup_fav, R.id.ibtn_destination_fav}) {
            notLoaded.findViewById(id).performClick();
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aFailedFavouriteCallLeavesTheDriverAsHeWas() throws Exception {
        BookingHistoryInvoiceActivity invoice = openInvoice(openMenuItem("712345678", "asha1234", 1), 2);
        // With this session key the favourite call is refused.
        preferences().setSessionKey("expired");
        invoice.findViewById(R.id.txt_fav_driver).performClick();
        // The progress dialog opened by the click; once it is hidden the call has ended, and the
        // label must be unchanged.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(text(R.string.make_driver_favourite), text(invoice, R.id.txt_fav_driver));
    }

    @Test
    public void anOperatorSeesTheirBookingsAndFavouriteDrivers() throws Exception {
        PassengerMenuActivity menu = openMenuItem("713000111", "juma1234", 2);
        TextView txtNoData = (TextView) menu.findViewById(R.id.txt_no_data);
        // For an operator, position 2 is the favourite-drivers screen, which is empty before any
        // driver is favourited here.
        waitFor(() -> txtNoData.getVisibility() == android.view.View.VISIBLE);

        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // Position 1 opens the operator's bookings, headed My bookings.
        lvMenu.performItemClick(lvMenu.getAdapter().getView(1, null, lvMenu), 1, 1);
        waitFor(() -> menu.findViewById(R.id.lv_booking_history) != null);
        assertEquals(text(R.string.my_bookings), text(menu, R.id.txt_header));
        BookingHistoryInvoiceActivity invoice = openInvoice(menu, 0);
        invoice.findViewById(R.id.txt_fav_driver).performClick();
        waitFor(() -> text(invoice, R.id.txt_fav_driver).equals(text(R.string.make_driver_unfav)));

        lvMenu.performItemClick(lvMenu.getAdapter().getView(2, null, lvMenu), 2, 2);
        waitFor(() -> menu.findViewById(R.id.lv_favourite_drivers) != null);
        ListView lvDrivers = (ListView) menu.findViewById(R.id.lv_favourite_drivers);
        waitFor(() -> lvDrivers.getAdapter() != null && lvDrivers.getAdapter().getCount() == 1);
        assertNotNull(lvDrivers.getAdapter().getItem(0));
        // After the driver on the first booking is favourited, the favourites list holds one row,
        // made of two parts joined by a middle dot.
        assertEquals("Hamisi · T 789 GHI", lvDrivers.getAdapter().getItem(0));
    }
}
