/*
 * Drives the passenger's ride booking and the fare calculator through Robolectric, building each
 * screen from the Intent the previous screen started. The helpers run in a fixed order. The
 * @Before step places the passenger, openBooking signs in and waits for the menu to show that
 * pickup and load car types, and openConfirm returns a destination as an activity result before
 * building the confirm screen. Estimates are read back from the confirm screen's text, so every
 * fare check depends on its "Estimated charges: TZS " prefix and on the '(' that follows the
 * amount.
 */
package com.lanritro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritro.fragment.passenger.BookACarFragment;
import com.lanritro.passenger.ConfirmBookingActivity;
import com.lanritro.passenger.CreditSelectActivity;
import com.lanritro.passenger.PassengerMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B2, B7: booking a ride now, and the fare calculator. */
public class BookingTest extends AppTest {

    /**
     * Pickup and destination addresses; openBooking waits for KARIAKOO as the pickup text, and
     * CardTest compares against it too.
     */
    static final String KARIAKOO = "Kariakoo Market, Dar es Salaam, Tanzania";
    static final String MLIMANI = "Mlimani City, Sam Nujoma Road, Dar es Salaam, Tanzania";

    /**
     * Runs before each test so that the pickup openBooking waits for is already in place.
     */
    @Before
    public void placePassenger() {
        placePassengerAtKariakoo();
    }

    /** The menu on the booking screen, with the pickup at the current position. */
    static PassengerMenuActivity openBooking() throws Exception {
        signIn("712345678", "asha1234");
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        // Both conditions matter: the pickup must already be the placed address, and the confirm
        // screen later shows the first car type, which needs the car type data loaded.
        waitFor(() -> ((TextView) menu.findViewById(R.id.txt_pickup_value)).getText().toString().equals(KARIAKOO)
                && !preferences().getCarTypeData().isEmpty());
        return menu;
    }

    /** Chooses a place as the place screen would return it. */
    static void choosePlace(Activity starter, int viewId, String address, double latitude, double longitude) {
        // Clicking the field starts the place screen; its Intent is taken off the queue and
        // answered here instead of being built.
        starter.findViewById(viewId).performClick();
        Intent started = shadowOf(starter).getNextStartedActivity();
        // IS_DESTINATION is echoed from the starting Intent, defaulting to true when the field did
        // not set it, so the result lands on whichever field was clicked.
        shadowOf(starter).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("ADDRESS", address)
                .putExtra("latitude", latitude).putExtra("longitude", longitude)
                .putExtra("IS_DESTINATION", started.getBooleanExtra("IS_DESTINATION", true)));
    }

    /** The confirm screen as the booking screen opens it, with its estimate shown. */
    static ConfirmBookingActivity openConfirm(PassengerMenuActivity menu) throws Exception {
        choosePlace(menu, R.id.txt_destination_value, MLIMANI, -6.7730, 39.2251);
        menu.findViewById(R.id.btn_ride_now).performClick();
        Intent confirmIntent = shadowOf(menu).getNextStartedActivity();
        // Built from the started Intent so the confirm screen receives the same extras the menu
        // put in it.
        ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class, confirmIntent).setup().get();
        // The estimate is filled in after setup, so the wait polls for the prefix rather than
        // reading at once.
        waitFor(() -> estimate(confirm).startsWith("Estimated charges: TZS "));
        return confirm;
    }

    static String estimate(Activity confirm) {
        return ((TextView) confirm.findViewById(R.id.txt_estimated_charges)).getText().toString();
    }

    static double fare(Activity confirm) {
        String text = estimate(confirm);
        // Takes the text between the prefix and the first '('; Double.parseDouble trims
        // surrounding spaces, so "Estimated charges: TZS 4500.00 (…)" gives 4500.0. Without a '('
        // indexOf returns -1 and substring throws.
        return Double.parseDouble(text.substring("Estimated charges: TZS ".length(), text.indexOf('(')));
    }

    @Test
    public void aRideIsBookedFromTheBookingScreen() throws Exception {
        PassengerMenuActivity menu = openBooking();
        ConfirmBookingActivity confirm = openConfirm(menu);
        assertEquals(KARIAKOO, ((TextView) confirm.findViewById(R.id.txt_pickup_value)).getText().toString());
        // cartype_1 is expected because the test never chooses a car type.
        assertEquals(text(R.string.cartype_1), ((TextView) confirm.findViewById(R.id.txt_car_type_value)).getText().toString());

        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        // Once the confirm screen finishes, a tour id must be stored and the menu's booking
        // fragment must show its request progress dialog.
        waitFor(confirm::isFinishing);
        assertFalse(preferences().getTourId().isEmpty());
        // mContent is cast, so this wait assumes the menu's current content is the booking
        // fragment.
        waitFor(() -> ((BookACarFragment) menu.mContent).requestingProgressDialog != null
                && ((BookACarFragment) menu.mContent).requestingProgressDialog.isShowing());
    }

    @Test
    public void aPromoCodeLowersTheFareAndRemovingItRestoresIt() throws Exception {
        ConfirmBookingActivity confirm = openConfirm(openBooking());
        // The undiscounted fare, the base for both checks below.
        double fare = fare(confirm);

        ((EditText) confirm.findViewById(R.id.et_promo_code)).setText("NOSUCHCODE");
        confirm.findViewById(R.id.btn_apply).performClick();
        // An unknown code must raise the invalid-promo toast before a real code is tried.
        waitFor(() -> text(R.string.invalid_promo_code).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) confirm.findViewById(R.id.et_promo_code)).setText("KARIBU10");
        confirm.findViewById(R.id.btn_apply).performClick();
        // The discount row becomes visible only once the code is accepted.
        waitFor(() -> confirm.findViewById(R.id.rlt_promo_code).getVisibility() == android.view.View.VISIBLE);
        assertEquals("10% discount", ((TextView) confirm.findViewById(R.id.txt_promo_code_discount)).getText().toString());
        // A 10% discount is checked as fare times 0.9 to within 0.01, e.g. 4500.0 becomes 4050.0.
        assertEquals(fare * 0.9, fare(confirm), 0.01);

        confirm.findViewById(R.id.img_remove_promo_code).performClick();
        // Checked at once, with no wait, and to within 0.001, so the original amount must come
        // back as it was.
        assertEquals(fare, fare(confirm), 0.001);
    }

    @Test
    public void theWalletRefusesABalanceBelowTheFareAndModesSwitchViews() throws Exception {
        ConfirmBookingActivity confirm = openConfirm(openBooking());
        // Choosing wallet shows the balance; confirming with a balance below the fare opens the
        // low-credit dialog, and answering no keeps the screen open.
        confirm.findViewById(R.id.rb_wallet).performClick();
        assertEquals(android.view.View.VISIBLE, confirm.findViewById(R.id.txt_wallet_balance).getVisibility());
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.low_credit_wallet_msg), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(confirm.isFinishing());

        confirm.findViewById(R.id.rb_cash).performClick();
        assertEquals(android.view.View.GONE, confirm.findViewById(R.id.txt_wallet_balance).getVisibility());

        confirm.findViewById(R.id.rb_wallet).performClick();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        // Yes on the low-credit dialog starts the credit selection screen, whose result is
        // answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent recharge = started(confirm, CreditSelectActivity.class);
        // The payment is posted before the result is delivered, so the balance the confirm screen
        // reads afterwards is already raised; the wait then expects TZS 55000.
        post("/lanritro/api/payments", "{\"amount\":\"50000\",\"token\":\"tok_test\"}");
        shadowOf(confirm).receiveResult(recharge, Activity.RESULT_OK, null);
        waitFor(() -> ((TextView) confirm.findViewById(R.id.txt_wallet_balance)).getText().toString().equals("TZS 55000"));
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        // With the raised balance the booking is accepted and the screen finishes.
        waitFor(confirm::isFinishing);
    }

    @Test
    public void thePickupIsStarredAndUnstarredAsAFavourite() throws Exception {
        ConfirmBookingActivity confirm = openConfirm(openBooking());
        TextView txtPickupValue = (TextView) confirm.findViewById(R.id.txt_pickup_value);
        // Tapping the pickup label opens the nickname dialog; saving "Market" makes the pickup
        // text start with the nickname.
        confirm.findViewById(R.id.txt_pickup).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("Market");
        dialog.findViewById(R.id.btn_save).performClick();
        waitFor(() -> txtPickupValue.getText().toString().startsWith("Market"));

        // A second tap removes the favourite and puts the plain address back.
        confirm.findViewById(R.id.txt_pickup).performClick();
        waitFor(() -> txtPickupValue.getText().toString().equals(KARIAKOO));
    }

    @Test
    public void aFavouriteDestinationComesStarred() throws Exception {
        PassengerMenuActivity menu = openBooking();
        menu.findViewById(R.id.ibtn_favourites).performClick();
        // The favourites result carries a JSON location whose address is MLIMANI, so it becomes
        // the destination without the place screen.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                "LocationJson", "{\"favouriteLocationsId\":\"1\",\"favouriteNickname\":\"Mall\",\"favouriteAddress\":\""
                        + MLIMANI + "\",\"favouriteLatitude\":-6.7730,\"favouriteLongitude\":39.2251}"));
        menu.findViewById(R.id.btn_ride_now).performClick();
        ConfirmBookingActivity confirm = Robolectric.buildActivity(ConfirmBookingActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Index 0 of getCompoundDrawables is the left drawable; a width above zero means the
        // destination label carries an icon for the favourite.
        assertTrue(((TextView) confirm.findViewById(R.id.txt_destination)).getCompoundDrawables()[0].getBounds().width() > 0);
    }

    @Test
    public void theSameDestinationAsThePickupIsRefused() throws Exception {
        ConfirmBookingActivity confirm = openConfirm(openBooking());
        // The destination is set to the pickup's own address and coordinates, on the confirm
        // screen itself.
        choosePlace(confirm, R.id.ln_layout_destination, KARIAKOO, -6.8189, 39.2755);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.same_source_destination), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        // The refused destination stays empty, so confirming afterwards fails with the
        // destination-required toast.
        assertEquals("", ((TextView) confirm.findViewById(R.id.txt_destination_value)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        confirm.findViewById(R.id.btn_confirm_booking).performClick();
        assertEquals(text(R.string.dest_enter_req), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFareCalculatorShowsTheEstimateForEachCarType() throws Exception {
        PassengerMenuActivity menu = openBooking();
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // Position 3 of the side menu is the fare calculator this test checks; a view is inflated
        // from the adapter because performItemClick takes one.
        lvMenu.performItemClick(lvMenu.getAdapter().getView(3, null, lvMenu), 3, 3);
        // The condition holds at once; the call is there for whatever waitFor does around its
        // check before places are chosen.
        waitFor(() -> true);
        choosePlace(menu, R.id.txt_pickup_value, KARIAKOO, -6.8189, 39.2755);
        choosePlace(menu, R.id.txt_destination_value, MLIMANI, -6.7730, 39.2251);
        TextView fares = (TextView) menu.findViewById(R.id.txt_estimated_fares);
        // One line per car type, so three lines means every estimate has arrived; the first line
        // must be Economy.
        waitFor(() -> fares.getText().toString().split("\n").length == 3);
        assertTrue(fares.getText().toString().startsWith("Economy: TZS "));
    }
}
