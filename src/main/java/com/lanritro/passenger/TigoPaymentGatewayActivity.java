/*
 * Hosts a mobile money payment page in a WebView and hands off to the status screen once the page
 * redirects back to the server. onCreate first parses a JSON authorize response from the intent
 * with Gson. initUi then takes the gateway URL, the local redirect URL and the tour id from that
 * response, and it loads the gateway only when both URLs are non-empty. TigoWebViewClient shows a
 * progress dialog on the first resource load and dismisses it when a page finishes. When a
 * finished URL starts with the local redirect URL, it opens TigoPaymentStatusActivity with the
 * tour id and passes the pending payment details on unchanged.
 */
package com.lanritro.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.lanritro.model.MobileMoneyAuthorizeResponseModel;
import com.lanritro.ui.AbstractFragmentActivity;

/**
 * Displays Tigo payment gateway.
 * 
 * 
 */
public class TigoPaymentGatewayActivity extends AbstractFragmentActivity {

	/** Class object. */
	private Activity activity;
	/**
	 * Created once, on the first resource load, and never set back to null, so later loads do not
	 * show it again after onPageFinished has dismissed it.
	 */
	private ProgressDialog progressDialog;
	private MobileMoneyAuthorizeResponseModel mobileMoneyAuthorizeResponseModel;
	private String paymentRedirectURL;
	private WebView webView;
	/**
	 * Prefix that onPageFinished matches to detect that the gateway has sent the user back.
	 */
	private String serverRedirectUrl;
	private String tourId;
	private String pendingPaymentResponseDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tigo_payment_gateway);
		activity = this;
		getIntentData();
		initUi();
		setStatusBar();
	}

	/**
	 * Gets intent data.
	 */
	private void getIntentData() {
		// The pending payment details are read only when the gateway response extra is present;
		// otherwise both fields stay null and initUi loads no page.
		if (getIntent().hasExtra("TIGO_PAYMENT_GATEWAY_RESPONSE")) {
			String dataJson = getIntent().getStringExtra("TIGO_PAYMENT_GATEWAY_RESPONSE");
			mobileMoneyAuthorizeResponseModel = new Gson().fromJson(dataJson, MobileMoneyAuthorizeResponseModel.class);

			pendingPaymentResponseDetails = getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
		}
	}

	/**
	 * Initialise ui.
	 */
	private void initUi() {
		super.initUI();
		txtNotificationCount.setVisibility(View.GONE);
		txtHeader.setText(activity.getResources().getString(R.string.make_payment));

		// Enable Javascript
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new TigoWebViewClient());

		// Clear history
		webView.clearHistory();

		if (mobileMoneyAuthorizeResponseModel != null) {
			paymentRedirectURL = mobileMoneyAuthorizeResponseModel.getRedirectUrl();
			serverRedirectUrl = mobileMoneyAuthorizeResponseModel.getLocalRedirectUrl();
			tourId = mobileMoneyAuthorizeResponseModel.getTourId();
		}

		// Both URLs are required: the first is the page to load and the second is the completion
		// marker. If either one is empty, the WebView stays blank.
		if (!TextUtils.isEmpty(paymentRedirectURL) && !TextUtils.isEmpty(serverRedirectUrl)) {
			// Load payment URL
			webView.loadUrl(paymentRedirectURL);
			// Makes showHTML callable from page scripts under the name HtmlViewer.
			webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");

		}
	}

	/**
	 * Web view client class.
	 */
	private class TigoWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			try {

				if (progressDialog == null) {
					progressDialog = new ProgressDialog(TigoPaymentGatewayActivity.this);
					progressDialog.setMessage(activity.getString(R.string.loading_wait));
					progressDialog.show();
				}

			} catch (Exception e) {
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

				// A prefix match, so a redirect that carries extra parameters still counts; for
				// example, a base of /pay/return matches /pay/return?ref=1.
				if (url != null && url.startsWith(serverRedirectUrl)) {
					try {
						// The status screen needs the tour id to query the transaction. Without
						// it, the WebView simply stays on the redirect page.
						if (!TextUtils.isEmpty(tourId)) {
							Bundle bundle = new Bundle();
							bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
							bundle.putString("tourId", tourId);
							switchToActivity(activity, TigoPaymentStatusActivity.class, bundle);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * JavaScript interface exposed to the payment page as "HtmlViewer".
	 */
	class MyJavaScriptInterface {

		private Context ctx;

		MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * The annotation makes this method reachable from page JavaScript; the markup it receives
		 * is written to standard output.
		 */
		@JavascriptInterface
		public void showHTML(String html) {
			System.out.println(html);
		}

	}
}
