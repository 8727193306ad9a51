/*
 * Covers the card on file and wallet top-ups through the card entry screens, the manage cards
 * screen, the profile and the credit payment flow. enterCard is the shared step: it builds the
 * card screen from a given Intent, fills and saves it, and returns the result data only if the
 * screen finished, so callers can pass that data back to the screen that started it. Each test
 * signs in first. The top-up test also drives the menu's lifecycle by hand, so the result and the
 * resume arrive in the order Android uses. A reset of the stub server in the first test shows how
 * the manage screen behaves when its prebooking call is refused.
 */
package com.lanritro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanritro.passenger.AddCardActivity;
import com.lanritro.passenger.AddStripeCardActivity;
import com.lanritro.passenger.CreditPaymentActivity;
import com.lanritro.passenger.CreditSelectActivity;
import com.lanritro.passenger.ManageCardsActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PassengerProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1, P2, P3: the card on file, a card from the profile and wallet top-ups. */
public class CardTest extends AppTest {

    /**
     * Fills the card screen and saves. Android delivers the result set before the screen
     * finishes; Robolectric keeps the code set after it, so only the data is taken.
     */
    private static Intent enterCard(Intent stripeIntent, String number, int monthPosition) throws Exception {
        // The Intent must name the card screen and carry the extras it reads; the refusal test
        // builds one by hand with ISCARD and a publishable key.
        AddStripeCardActivity stripe = Robolectric.buildActivity(AddStripeCardActivity.class, stripeIntent).setup().get();
        ((EditText) stripe.findViewById(R.id.et_card_no)).setText(number);
        ((EditText) stripe.findViewById(R.id.et_cvv)).setText("123");
        ((Spinner) stripe.findViewById(R.id.spn_month)).setSelection(monthPosition);
        stripe.findViewById(R.id.btn_save).performClick();
        waitFor(() -> true);
        // null means the screen refused the input and stayed open; the result code is not read, as
        // the note above explains.
        return stripe.isFinishing() ? shadowOf(stripe).getResultIntent() : null;
    }

    @Test
    public void settingsAddsACardThroughTheStripeScreen() throws Exception {
        signIn("712345678", "asha1234");
        PassengerMenuActivity menu = Robolectric.buildActivity(PassengerMenuActivity.class).setup().get();
        ListView lvMenu = (ListView) menu.findViewById(R.id.lv_menu);
        // Position 8 of the side menu shows the content that holds the manage cards button.
        lvMenu.performItemClick(lvMenu.getAdapter().getView(8, null, lvMenu), 8, 8);
        waitFor(() -> true);
        menu.findViewById(R.id.btn_manage_cards).performClick();
        Intent manageIntent = shadowOf(menu).getNextStartedActivity();
        ManageCardsActivity manage = Robolectric.buildActivity(ManageCardsActivity.class, manageIntent).setup().get();
        // A one-element array lets the lambda store the Intent it finds, since a captured local
        // must be effectively final.
        Intent[] found = new Intent[1];
        // The manage screen starts the card screen by itself, so the test polls for that Intent
        // instead of clicking.
        waitFor(() -> (found[0] = started(manage, AddStripeCardActivity.class)) != null);
        Intent stripeIntent = found[0];

        Intent card = enterCard(stripeIntent, "4242424242424242", Calendar.getInstance().get(Calendar.MONTH));
        // The returned number keeps only the last four digits behind twelve x's, and the token
        // starts with tok_.
        assertEquals("xxxxxxxxxxxx4242", card.getStringExtra("CARD_NUMBER"));
        assertTrue(card.getStringExtra("TOKEN").startsWith("tok_"));
        shadowOf(manage).receiveResult(stripeIntent, Activity.RESULT_OK, card);
        TextView txtCard = (TextView) manage.findViewById(R.id.txt_card_no_temp);
        // The manage screen regroups the masked number into blocks of four, while preferences keep
        // the ungrouped form.
        waitFor(() -> txtCard.getText().toString().equals("xxxx xxxx xxxx 4242"));
        assertEquals("xxxxxxxxxxxx4242", preferences().getCreditCardNo());

        // Without a prebooking reply, here refused for an ended session, the card buttons do nothing.
        call("POST", "/stub/reset");
        // The same Intent rebuilds the manage screen after the reset, so any difference comes from
        // the server's reply.
        ManageCardsActivity refused = Robolectric.buildActivity(ManageCardsActivity.class, manageIntent).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        refused.findViewById(R.id.btn_add_card).performClick();
        refused.findViewById(R.id.btn_change_card).performClick();
        assertNull(started(refused, AddStripeCardActivity.class));
    }

    @Test
    public void theStripeScreenRefusesABadNumberAndAPastMonth() throws Exception {
        signIn("712345678", "asha1234");
        Intent stripeIntent = new Intent().putExtra("ISCARD", true).putExtra("STRIPE_PUBLISHABLE_KEY", "pk_test_lanritro");
        stripeIntent.setClassName("com.lanritro", AddStripeCardActivity.class.getName());
        // A number that differs from the accepted one only in its last digit is refused with the
        // invalid-card toast, and the screen stays open.
        assertEquals(null, enterCard(stripeIntent, "4242424242424241", Calendar.getInstance().get(Calendar.MONTH)));
        assertEquals(text(R.string.invalid_card_details), ShadowToast.getTextOfLatestToast());

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // In January, last month is December of the previous year while the chosen year stays
        // current, so month 11 would lie in the future; the past-month check therefore runs only
        // when the years match.
        if (lastMonth.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            assertEquals(null, enterCard(stripeIntent, "4242424242424242", lastMonth.get(Calendar.MONTH)));
            assertEquals(text(R.string.valid_month), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aCardWithItsBillingAddressIsSavedAndItsMaskedNumberReturned() throws Exception {
        signIn("712345678", "asha1234");
        AddCardActivity addCard = Robolectric.setupActivity(AddCardActivity.class);
        ((EditText) addCard.findViewById(R.id.et_card_no)).setText("5555555555554444");
        ((EditText) addCard.findViewById(R.id.et_cvv)).setText("321");
        ((Spinner) addCard.findViewById(R.id.spn_year)).setSelection(1);
        addCard.findViewById(R.id.btn_save).performClick();
        // Each save stops at the first problem: an empty city is marked on its field, an unchosen
        // state raises a toast, and a three-digit zip is marked invalid; the five-digit zip then
        // lets the save through.
        assertEquals(text(R.string.enter_city), ((EditText) addCard.findViewById(R.id.et_city)).getError().toString());

        ((EditText) addCard.findViewById(R.id.et_city)).setText("Austin");
        addCard.findViewById(R.id.btn_save).performClick();
        assertEquals(text(R.string.select_state), ShadowToast.getTextOfLatestToast());

        ((Spinner) addCard.findViewById(R.id.spn_state)).setSelection(10);
        ((EditText) addCard.findViewById(R.id.et_zip_code)).setText("787");
        addCard.findViewById(R.id.btn_save).performClick();
        assertEquals(text(R.string.enter_valid_zip_code), ((EditText) addCard.findViewById(R.id.et_zip_code)).getError().toString());

        ((EditText) addCard.findViewById(R.id.et_zip_code)).setText("78701");
        addCard.findViewById(R.id.btn_save).performClick();
        waitFor(addCard::isFinishing);
        // This screen returns the masked number already grouped, and a freshly built profile shows
        // the same text, so the card outlives the activity.
        assertEquals("xxxx xxxx xxxx 4444", shadowOf(addCard).getResultIntent().getStringExtra("CARD_NUMBER"));
        PassengerProfileActivity profile = Robolectric.setupActivity(PassengerProfileActivity.class);
        assertEquals("xxxx xxxx xxxx 4444", ((TextView) profile.findViewById(R.id.txt_card_no_temp)).getText().toString());
    }

    @Test
    public void aTopUpPaidWithACardRaisesTheBalance() throws Exception {
        signIn("712345678", "asha1234");
        // Placed so the menu's pickup can be checked after returning from the top-up.
        placePassengerAtKariakoo();
        ActivityController<PassengerMenuActivity> controller = Robolectric.buildActivity(PassengerMenuActivity.class).setup();
        PassengerMenuActivity menu = controller.get();
        menu.findViewById(R.id.txt_credit).performClick();
        Intent selectIntent = started(menu, CreditSelectActivity.class);
        // The menu is paused and stopped as it would be when another screen covers it.
        controller.pause().stop();
        CreditSelectActivity select = Robolectric.buildActivity(CreditSelectActivity.class, selectIntent).setup().get();
        // The second amount must be shown; choosing the second option then starts payment with an
        // Amount of 5000.
        assertTrue(onScreen(select.findViewById(R.id.txt_amount2)));
        select.findViewById(R.id.rbtn_second).performClick();
        select.findViewById(R.id.btn_continue).performClick();
        Intent paymentIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(5000, paymentIntent.getIntExtra("Amount", 0));
        CreditPaymentActivity payment = Robolectric.buildActivity(CreditPaymentActivity.class, paymentIntent).setup().get();

        payment.findViewById(R.id.btn_add_card).performClick();
        Intent stripeIntent = shadowOf(payment).getNextStartedActivity();
        Intent card = enterCard(stripeIntent, "4242424242424242", Calendar.getInstance().get(Calendar.MONTH));
        shadowOf(payment).receiveResult(stripeIntent, Activity.RESULT_OK, card);
        // The card data returned by enterCard makes the card row visible for the pay button to
        // use.
        assertEquals(android.view.View.VISIBLE, payment.findViewById(R.id.txt_card_no_temp).getVisibility());

        payment.findViewById(R.id.btn_paynow).performClick();
        // The wait needs the message dialog with txt_message, not just any earlier dialog that
        // happens to be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your wallet is recharged with TZS 5000.",
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK on the success dialog closes the payment screen.
        assertTrue(payment.isFinishing());

        // Android's order on the way back: restart, the result, then resume.
        controller.restart();
        shadowOf(menu).receiveResult(selectIntent, Activity.RESULT_OK, null);
        controller.resume();
        // Runs main-thread work posted by the resume up to five seconds ahead.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        TextView credit = (TextView) menu.findViewById(R.id.txt_credit);
        // Expects the balance with two decimals after the 5000 top-up, and the pickup still
        // showing the placed address after the return.
        waitFor(() -> credit.getText().toString().equals("Credit: TZS 10000.00")
                && ((TextView) menu.findViewById(R.id.txt_pickup_value)).getText().toString().equals(BookingTest.KARIAKOO));
    }

    @Test
    public void payingWithoutACardAsksForOne() throws Exception {
        signIn("712345678", "asha1234");
        // Opened by hand with an Amount of 2000 and no card added, so the pay button has no card
        // to use.
        CreditPaymentActivity payment = Robolectric.buildActivity(CreditPaymentActivity.class,
                new Intent().setClassName("com.lanritro", CreditPaymentActivity.class.getName()).putExtra("Amount", 2000))
                .setup().get();
        payment.findViewById(R.id.btn_paynow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.add_card_msg), ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        // The add-card prompt leaves the payment screen open.
        assertFalse(payment.isFinishing());
    }
}
