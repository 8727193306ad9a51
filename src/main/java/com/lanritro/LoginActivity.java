/*
 * Checks the two input fields, sends a login request and, once a session key comes back, chains a
 * second request for app settings before opening the passenger menu. The delegates run in order.
 * LoginApiCallResult saves the user's fields and starts the settings call.
 * AppSettingsApiCallResult saves the settings and switches screens, so the menu opens only after
 * both have been stored. The selected spinner text is sent as the phone code, which works because
 * the adapter's items are the code strings themselves.
 */
package com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanritro.adapter.CountryCodeAdapter;
import com.lanritro.model.AppSettingsModel;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.UserModel;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.networking.ApiCallAsyncTaskDelegate;
import com.lanritro.networking.AsyncTaskForRequest;
import com.lanritro.passenger.PassengerMenuActivity;
import com.lanritro.ui.AbstractFragmentActivity;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.CommonUtils;

/**
 * The app's start: logs the user in with country code, phone number and password, stores the
 * session, the user and the app settings, and opens the passenger menu.
 */
public class LoginActivity extends AbstractFragmentActivity {

    private Activity activity;
    private Spinner spnCountryCode;
    private EditText etMobile;
    private EditText etPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        initUI();
        setStatusBar();
    }

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.login));
        txtNotificationCount.setVisibility(View.GONE);
        ibtnLeft.setVisibility(View.GONE);
        spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        spnCountryCode.setAdapter(new CountryCodeAdapter(activity, getResources().getStringArray(R.array.array_country_code)));
        // Preselects whichever position CommonUtils finds for AppConstants.DEFAULT_COUNTRY_CODE in
        // the spinner's list.
        spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(AppConstants.DEFAULT_COUNTRY_CODE, activity));
        btnLogin.setTypeface(typefaceRegularRound);
        btnLogin.setOnClickListener(new LoginClickListener());
    }

    private class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The mobile number is trimmed but the password is not, so spaces in a password are
            // kept.
            String mobile = etMobile.getText().toString().trim();
            String password = etPassword.getText().toString();
            // The fields are checked in order, so only the first missing one is reported.
            if (TextUtils.isEmpty(mobile)) {
                displayToastMessage(getString(R.string.msg_mobile));
            } else if (TextUtils.isEmpty(password)) {
                displayToastMessage(getString(R.string.msg_password));
            } else {
                hideKeyboard(etPassword);
                LoginRequestModel loginRequestModel = new LoginRequestModel();
                // The selected item is a plain string from CountryCodeAdapter, so toString gives
                // the code itself.
                loginRequestModel.setPhoneNoCode(spnCountryCode.getSelectedItem().toString());
                loginRequestModel.setPhoneNo(mobile);
                loginRequestModel.setPassword(password);
                ApiCallAsyncTask loginApiCallAsyncTask = AsyncTaskForRequest.getLoginApiTask(loginRequestModel,
                        activity, new LoginApiCallResult());
                loginApiCallAsyncTask.setProgressBarMessage(getString(R.string.please_wait));
                loginApiCallAsyncTask.execute(loginApiCallAsyncTask);
            }
        }
    }

    /**
     * A refused login shows the server's message through the response parser.
     */
    private class LoginApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // Success is judged by a non-empty session key, not only by a parsed model. On any
            // other result nothing is stored and the login screen stays.
            UserModel userModel = responseParser.getUserModel(result);
            if (userModel != null && !TextUtils.isEmpty(userModel.getSessionKey())) {
                appPreferenceManager.setSessionKey(userModel.getSessionKey());
                appPreferenceManager.setUserId(userModel.getUserId());
                appPreferenceManager.setUserRole(userModel.getUserRole());
                appPreferenceManager.setFirstName(userModel.getFirstName());
                appPreferenceManager.setLastName(userModel.getLastName());
                appPreferenceManager.setMobile(userModel.getPhoneNo());
                // The whole raw response is stored as well as the separate fields above.
                appPreferenceManager.setUserData(result);
                // Runs only after a successful login, so the session is already saved when the
                // settings call starts.
                ApiCallAsyncTask appSettingsApiCallAsyncTask = AsyncTaskForRequest.callAppSettingsApiTask(activity,
                        new AppSettingsApiCallResult());
                appSettingsApiCallAsyncTask.execute(appSettingsApiCallAsyncTask);
            }
        }
    }

    private class AppSettingsApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            AppSettingsModel appSettingsModel = responseParser.getAppSettingsModel(result);
            // When the model is null the settings are not stored and the user stays on the login
            // screen.
            if (appSettingsModel != null) {
                appPreferenceManager.setAppSettingsData(result);
                switchToActivity(activity, PassengerMenuActivity.class, null);
            }
        }
    }
}
