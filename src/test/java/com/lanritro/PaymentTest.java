/*
 * Drives the passenger's payment screens end to end against a test server. unpaidTrip books and
 * advances a trip, then fetches a pending payment reply, which goes to a pending screen as an
 * intent extra. Pressing pay starts a gateway screen: the URL its WebView was given is fetched
 * with browse, form picks the form for one outcome, and the redirect that comes back is handed to
 * the WebView client by hand. The gateway then starts a status screen, whose text and OK button
 * decide where the passenger goes next.
 */
package com.lanritro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanritro.CCAvenuePayment.CCAvenueWebViewActivity;
import com.lanritro.dialogs.RateDialog;
import com.lanritro.passenger.CCAvenueWalletStatusActivity;
import com.lanritro.passenger.MobileMoneyPendingPaymentActivity;
import com.lanritro.passenger.MobileMoneySubscriberDetailsActivity;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.passenger.PendingPaymentActivity;
import com.lanritro.passenger.TigoPaymentGatewayActivity;
import com.lanritro.passenger.TigoPaymentStatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P4, P5: paying a pending trip through the card gateway and through mobile money. */
public class PaymentTest extends AppTest {

    /** An ended card trip, unpaid, and the pending payment lookup's reply for it. */
    private static String unpaidTrip(String lookup) throws Exception {
        signIn("712345678", "asha1234");
        post("/lanritro/api/tours", "{\"carTypeId\":\"1\",\"sourceAddress\":\"" + BookingTest.KARIAKOO
                + "\",\"sLatitude\":\"-6.8189\",\"sLongitude\":\"39.2755\",\"destinationAddress\":\"" + BookingTest.MLIMANI
                + "\",\"dLatitude\":\"-6.773\",\"dLongitude\":\"39.2251\",\"paymentType\":2}");
        // Four advance calls on the stub's current trip bring it to the ended, unpaid state the
        // doc comment describes before the lookup runs.
        for (int i = 0; i < 4; i++) {
            call("POST", "/stub/tours/current/advance");
        }
        // The lookup path is passed in, so one helper serves both the card and the mobile money
        // pending endpoints.
        return get("/lanritro/api/" + lookup);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and show
        // the intent's data when the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The gateway page's form for the outcome, as the page links it. */
    private static String form(String page, String outcome) {
        // The outcome is spliced into the regex unescaped, so it should be plain letters. For a
        // page holding action="/pay?ref=7&outcome=Success", group 1 is /pay?ref=7&outcome=Success.
        // A page without a matching action fails the assertion instead of returning.
        Matcher matcher = Pattern.compile("action=\"([^\"]*outcome=" + outcome + ")\"").matcher(page);
        assertTrue(matcher.find());
        // The captured action is a path, so it is joined to a loopback base on a fixed port to
        // make a URL that browse can post to.
        return "http://127.0.0.1:8089" + matcher.group(1);
    }

    @Test
    public void aPendingTripIsPaidThroughTheCardGateway() throws Exception {
        String pendingJson = unpaidTrip("payments/pending");
        PendingPaymentActivity pending = open(PendingPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PendingPaymentActivity.class).putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", pendingJson));
        assertEquals(BookingTest.KARIAKOO, ((TextView) pending.findViewById(R.id.txt_pickup_value)).getText().toString());
        // The amount is checked only for its currency prefix, since the fare itself comes from the
        // server.
        assertTrue(((TextView) pending.findViewById(R.id.txt_amount_to_pay_value)).getText().toString().startsWith("TZS "));

        pending.findViewById(R.id.btn_pay_now).performClick();
        // A one-slot array lets the lambda keep the intent it finds, because a lambda may only
        // capture effectively final locals. The waitFor condition both searches and records.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(pending, CCAvenueWebViewActivity.class)) != null);
        CCAvenueWebViewActivity gateway = open(CCAvenueWebViewActivity.class, found[0]);
        WebView webView = (WebView) gateway.findViewById(R.id.web_view);
        // The shadow WebView loads nothing itself, so the page the app pointed it at is fetched
        // here through its last loaded URL.
        String page = browse("GET", shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.contains("Pay TZS "));
        String redirect = browse("POST", form(page, "Success"));
        // Calling onPageFinished with the redirect URL gives the app's WebViewClient the page end
        // a real WebView would report. The next lines expect it to start the status screen.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);

        CCAvenueWalletStatusActivity status = open(CCAvenueWalletStatusActivity.class,
                started(gateway, CCAvenueWalletStatusActivity.class));
        TextView txtStatus = (TextView) status.findViewById(R.id.txt_payment_status);
        // The status text is awaited rather than asserted at once, so it may be set later than the
        // screen's setup.
        waitFor(() -> txtStatus.getText().toString().equals(text(R.string.payment_success)));
        status.findViewById(R.id.btn_ok).performClick();
        assertTrue(started(status, PassengerMenuActivity.class) != null);
        // After paying, the pending lookup is expected to report tourId -1 rather than the paid
        // trip.
        assertTrue(get("/lanritro/api/payments/pending").contains("\"tourId\":\"-1\""));
    }

    @Test
    public void aCancelledCardPaymentShowsAsCancelledAndSignOutOpensLogin() throws Exception {
        String pendingJson = unpaidTrip("payments/pending");
        PendingPaymentActivity pending = open(PendingPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PendingPaymentActivity.class).putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", pendingJson));
        pending.findViewById(R.id.btn_pay_now).performClick();
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(pending, CCAvenueWebViewActivity.class)) != null);
        CCAvenueWebViewActivity gateway = open(CCAvenueWebViewActivity.class, found[0]);
        WebView webView = (WebView) gateway.findViewById(R.id.web_view);
        // This follows the card flow above, but it posts the Aborted form, which the next lines
        // expect to end as cancelled.
        String redirect = browse("POST", form(browse("GET", shadowOf(webView).getLastLoadedUrl()), "Aborted"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        CCAvenueWalletStatusActivity status = open(CCAvenueWalletStatusActivity.class,
                started(gateway, CCAvenueWalletStatusActivity.class));
        TextView txtStatus = (TextView) status.findViewById(R.id.txt_payment_status);
        waitFor(() -> txtStatus.getText().toString().equals(text(R.string.payment_cancelled)));

        // Back on the pending screen opens a dialog. Confirming it must empty the stored session
        // key and start the login screen.
        pending.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> preferences().getSessionKey().isEmpty());
        assertTrue(started(pending, LoginActivity.class) != null);
    }

    /** Opens the subscriber screen from the mobile money pending screen. */
    private static MobileMoneySubscriberDetailsActivity openSubscriber() throws Exception {
        String pendingJson = unpaidTrip("mobilemoney/pending");
        MobileMoneyPendingPaymentActivity pending = open(MobileMoneyPendingPaymentActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MobileMoneyPendingPaymentActivity.class)
                .putExtra("PENDING_PAYMENT_RESPONSE_DETAILS", pendingJson));
        pending.findViewById(R.id.btn_pay_now).performClick();
        // started returns the intent the pending screen launched, so the subscriber screen opens
        // with whatever the pending screen passed on.
        return open(MobileMoneySubscriberDetailsActivity.class, started(pending, MobileMoneySubscriberDetailsActivity.class));
    }

    /** Pays through the mobile money page with the outcome and opens the status screen. */
    private static TigoPaymentStatusActivity payMobileMoney(MobileMoneySubscriberDetailsActivity subscriber, String outcome)
            throws Exception {
        // The caller must fill the subscriber id first. badSubscriberDetailsAreRefused shows that
        // invalid fields stop this click with a toast, so no gateway starts.
        subscriber.findViewById(R.id.btn_confirm_pay).performClick();
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(subscriber, TigoPaymentGatewayActivity.class)) != null);
        TigoPaymentGatewayActivity gateway = open(TigoPaymentGatewayActivity.class, found[0]);
        WebView webView = (WebView) gateway.findViewById(R.id.web_view);
        String redirect = browse("POST", form(browse("GET", shadowOf(webView).getLastLoadedUrl()), outcome));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);
        return open(TigoPaymentStatusActivity.class, started(gateway, TigoPaymentStatusActivity.class));
    }

    @Test
    public void aPendingTripIsPaidByMobileMoneyAndTheDriverRated() throws Exception {
        MobileMoneySubscriberDetailsActivity subscriber = openSubscriber();
        assertEquals("Asha", ((EditText) subscriber.findViewById(R.id.et_first_name)).getText().toString());
        EditText etSubscriber = (EditText) subscriber.findViewById(R.id.et_subscriber_id);
        etSubscriber.setText("0712345678");
        // The field keeps 712345678 from the typed 0712345678, so a leading zero is dropped as it
        // is entered.
        assertEquals("712345678", etSubscriber.getText().toString());

        TigoPaymentStatusActivity status = payMobileMoney(subscriber, "success");
        TextView txtStatus = (TextView) status.findViewById(R.id.txt_payment_status);
        waitFor(() -> txtStatus.getText().toString().equals(text(R.string.success)));
        status.findViewById(R.id.btn_ok).performClick();
        Intent menuIntent = started(status, PassengerMenuActivity.class);
        // The PAYMENT_COMPLETED flag on the menu intent is what leads the opened menu to show the
        // rating dialog checked below.
        assertTrue(menuIntent.getBooleanExtra("PAYMENT_COMPLETED", false));
        open(PassengerMenuActivity.class, menuIntent);
        // get() throws if no RateDialog was shown, which fails the test.
        Dialog rate = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof RateDialog).findFirst().get();
        assertEquals("Baraka", ((TextView) rate.findViewById(R.id.txt_driver_name)).getText().toString());
    }

    @Test
    public void aCancelledMobileMoneyPaymentReopensThePendingScreen() throws Exception {
        MobileMoneySubscriberDetailsActivity subscriber = openSubscriber();
        ((EditText) subscriber.findViewById(R.id.et_subscriber_id)).setText("712345678");
        TigoPaymentStatusActivity status = payMobileMoney(subscriber, "cancel");
        TextView txtStatus = (TextView) status.findViewById(R.id.txt_payment_status);
        waitFor(() -> txtStatus.getText().toString().equals(text(R.string.cancel)));
        status.findViewById(R.id.btn_ok).performClick();
        Intent[] found = new Intent[1];
        // Cancelling sends OK back to the mobile money pending screen rather than to the menu. The
        // found slot serves only the wait.
        waitFor(() -> (found[0] = started(status, MobileMoneyPendingPaymentActivity.class)) != null);
    }

    @Test
    public void badSubscriberDetailsAreRefused() throws Exception {
        MobileMoneySubscriberDetailsActivity subscriber = openSubscriber();
        ((EditText) subscriber.findViewById(R.id.et_subscriber_id)).setText("712345678");
        ((EditText) subscriber.findViewById(R.id.et_first_name)).setText("Asha3");
        subscriber.findViewById(R.id.btn_confirm_pay).performClick();
        // A digit in the first name is refused with a toast before any payment starts.
        assertEquals(text(R.string.invalid_first_name), ShadowToast.getTextOfLatestToast());
        ((EditText) subscriber.findViewById(R.id.et_first_name)).setText("Asha");
        ((EditText) subscriber.findViewById(R.id.et_email_id)).setText("asha@");
        subscriber.findViewById(R.id.btn_confirm_pay).performClick();
        // With the name fixed, an email that has no domain is refused the same way.
        assertEquals(text(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
    }
}
