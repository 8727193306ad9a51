/*
 * Runs one AbstractApiModel request off the main thread through callApi and hands the reply text
 * back on the main thread. The constructor reads the session key and the default dialog message,
 * so the task carries the session that was stored when it was built. onPreExecute opens the
 * dialog, doInBackground sends the request, and onPostExecute or onCancelled closes it. The dialog
 * setters take effect only if called before execute. callApi and readStream are static so code
 * without an Activity, such as BadgeCountService, can send the same request.
 */
package com.lanritro.networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanritro.R;
import com.lanritro.utils.AppConstants;
import com.lanritro.utils.AppPreferenceManager;
import com.lanritro.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request to the server in the background with the user's session, showing a progress
 * dialog meanwhile, and hands the reply to its delegate. A request that cannot reach the server
 * shows a network error and calls no delegate.
 */
public class ApiCallAsyncTask extends AsyncTask<ApiCallAsyncTask, Void, String> {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled request ends in
     * an IOException after about 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    private Activity activity;
    private AbstractApiModel apiModel;
    private ApiCallAsyncTaskDelegate delegate;
    private String sessionKey;
    private ProgressDialog progressDialog;
    private boolean progressBarVisible = true;
    private boolean progressBarCancellable;
    private String progressBarMessage;

    public ApiCallAsyncTask(Activity activity, AbstractApiModel apiModel, ApiCallAsyncTaskDelegate delegate) {
        this.activity = activity;
        this.apiModel = apiModel;
        this.delegate = delegate;
        sessionKey = new AppPreferenceManager(activity).getSessionKey();
        progressBarMessage = activity.getString(R.string.please_wait);
    }

    public void setProgressBarVisible(boolean progressBarVisible) {
        this.progressBarVisible = progressBarVisible;
    }

    public void setProgressBarMessage(String progressBarMessage) {
        this.progressBarMessage = progressBarMessage;
    }

    public void setProgressBarCancellable(boolean progressBarCancellable) {
        this.progressBarCancellable = progressBarCancellable;
    }

    @Override
    protected void onPreExecute() {
        // A finishing Activity cannot host a dialog, so none is shown then and progressDialog
        // stays null, which dismissProgressDialog allows for.
        if (progressBarVisible && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(progressBarMessage);
            progressDialog.setCancelable(progressBarCancellable);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(ApiCallAsyncTask... tasks) {
        return callApi(apiModel, sessionKey);
    }

    @Override
    protected void onPostExecute(String result) {
        dismissProgressDialog();
        // Only callApi's IOException path gives null. An error status still gives its body text,
        // possibly empty, and that reaches the delegate to be parsed.
        if (result == null) {
            if (!activity.isFinishing()) {
                Toast.makeText(activity, AppConstants.NETWORK_ERROR, Toast.LENGTH_LONG).show();
            }
        } else if (delegate != null) {
            delegate.apiCallResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the dialog must
        // be closed here too.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the request and returns the reply body, error replies included, or null when the
     * server cannot be reached.
     */
    public static String callApi(AbstractApiModel apiModel, String sessionKey) {
        HttpURLConnection connection = null;
        try {
            Logger.debug(apiModel.getRequestType() + " " + apiModel.getUrl());
            connection = (HttpURLConnection) new URL(apiModel.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(apiModel.getRequestType());
            connection.setRequestProperty("Cookie", "session=" + sessionKey);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // A body is written only when postData is set. setDoOutput must come before
            // getOutputStream, and the body must be written before getResponseCode, which sends
            // the request.
            if (apiModel.getPostData() != null) {
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(apiModel.getPostData().getBytes("UTF-8"));
                outputStream.close();
            }
            // Statuses of 400 and above are read from the error stream so the server's error JSON
            // reaches the caller; a 401 body is returned just like a 200 body. getErrorStream can
            // be null when there is no body, which gives an empty string.
            InputStream inputStream = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            return inputStream == null ? "" : readStream(inputStream);
        } catch (IOException e) {
            Logger.error("Request failed: " + e.getMessage());
            // This covers unreachable hosts, timeouts and broken connections. onPostExecute turns
            // the null into the network-error toast.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The stream's bytes as UTF-8 text; the stream is closed.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        // The bytes are gathered first and decoded once, so a multi-byte character split across
        // two 4096-byte reads still decodes correctly.
        return outputStream.toString("UTF-8");
    }
}
