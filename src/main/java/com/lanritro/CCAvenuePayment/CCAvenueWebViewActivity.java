/*
 * Builds a gateway request from two JSON strings in the intent extras, encrypts the amount and
 * currency, and loads the result in a WebView whose client checks every page that finishes
 * loading. onCreate must call initUI before loadPaymentPage, because loadPaymentPage loads into
 * the WebView that initUI finds and sets up. loadPaymentPage stores orderId, and the client reads
 * it when the redirect page finishes. The status screen therefore gets the same tour id that was
 * sent to the gateway as order_id.
 */
package com.lanritro.CCAvenuePayment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanritro.R;
import com.lanritro.model.CCAvenueCredentialsModel;
import com.lanritro.model.PendingPaymentDetailsModel;
import com.lanritro.model.PendingPaymentResponseModel;
import com.lanritro.model.RSAResponseModel;
import com.lanritro.networking.AbstractApiModel;
import com.lanritro.passenger.CCAvenueWalletStatusActivity;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;
import com.lanritro.utils.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Runs the card gateway's payment page for a pending trip. The amount goes to the gateway
 * encrypted with the order's RSA key; when the gateway returns to the redirect address, the
 * order's status screen opens.
 */
public class CCAvenueWebViewActivity extends AbstractFragmentActivity {

    /** Where the gateway returns to when the payment is done or cancelled. */
    public static final String REDIRECT_URL = AbstractApiModel.API_BASE_URL + "ccavenue/"
            + AppConstants.CCAVENUE_REDIRECT_URL;

    private Activity activity;
    private WebView webView;
    /**
     * Holds the pending payment's tour id; it is set before the page loads and read by the client
     * on redirect.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccavenue_web_view);
        activity = this;
        initUI();
        setStatusBar();
        // Must run after initUI, since it uses the webView that initUI assigns.
        loadPaymentPage();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(getString(R.string.make_payment));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this client nothing notices the return to REDIRECT_URL, and the status screen
        // would never open.
        webView.setWebViewClient(new CCAvenueWebViewClient());
    }

    private void loadPaymentPage() {
        // If either parse gives null, the screen shows a toast and closes before any field is
        // read.
        RSAResponseModel rsaResponseModel = responseParser.getRSAResponseModel(getIntent().getStringExtra("rsa_response"));
        PendingPaymentResponseModel pendingPaymentResponseModel = responseParser
                .getPendingPaymentResponseModel(getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS"));
        if (rsaResponseModel == null || pendingPaymentResponseModel == null) {
            displayToastMessage(getString(R.string.something_went_wrong));
            finish();
            return;
        }
        PendingPaymentDetailsModel pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
        CCAvenueCredentialsModel ccAvenueCredentialsModel = pendingPaymentResponseModel.getCcAvenueDetails();
        orderId = pendingPaymentDetailsModel.getTourId();
        // Only this plain text is encrypted, for example amount=<formatted
        // figure>&currency=<trimmed setting symbol>; the other query fields travel in clear. This
        // line sits outside the try block below.
        String amount = "amount=" + CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected())
                + "&currency=" + CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim();
        try {
            // Uri.encode percent-encodes each value, so an & or = inside a value, or the + and /
            // of the Base64 cipher text, cannot split the query. Success and cancel both return to
            // REDIRECT_URL.
            String query = "access_code=" + Uri.encode(ccAvenueCredentialsModel.getAccessCode())
                    + "&merchant_id=" + Uri.encode(ccAvenueCredentialsModel.getMerchantId())
                    + "&order_id=" + Uri.encode(orderId)
                    + "&redirect_url=" + Uri.encode(REDIRECT_URL)
                    + "&cancel_url=" + Uri.encode(REDIRECT_URL)
                    + "&enc_val=" + Uri.encode(encrypt(amount, rsaResponseModel.getRsaKey()));
            // Only the exact string SANDBOX picks the test URL; any other environment value uses
            // the live URL.
            String url = AppConstants.ENVIRONMENT.equals("SANDBOX") ? ccAvenueCredentialsModel.getTestURL()
                    : ccAvenueCredentialsModel.getLiveURL();
            webView.loadUrl(url + "?" + query);
        } catch (Exception e) {
            Logger.error("Payment page not loaded: " + e.getMessage());
            displayToastMessage(getString(R.string.something_went_wrong));
            finish();
        }
    }

    /**
     * Encrypts the text with the gateway's RSA public key (Base64 of its X.509 form), giving
     * Base64.
     */
    private String encrypt(String text, String rsaKey) throws Exception {
        // rsaKey is Base64 of the key's X.509 SubjectPublicKeyInfo bytes. A malformed key throws
        // here, and loadPaymentPage catches it.
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
        // PKCS#1 v1.5 padding caps the plain text at the key size in bytes minus 11, for example
        // 245 bytes for a 2048-bit key. The short amount string fits within that.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the cipher text on one line, so no newlines reach the URL.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private class CCAvenueWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // startsWith still matches when the gateway adds query parameters to the redirect;
            // gateway pages that don't begin with REDIRECT_URL are ignored.
            if (url != null && url.startsWith(REDIRECT_URL)) {
                Bundle bundle = new Bundle();
                // The status screen reads the tour id under the key tourId.
                bundle.putString("tourId", orderId);
                switchToActivity(activity, CCAvenueWalletStatusActivity.class, bundle);
            }
        }
    }
}
