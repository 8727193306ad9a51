/*
 * Builds a multipart/form-data POST by hand on a background thread. Text fields go first, then
 * each added file streamed in 4 KB chunks with per-file percent progress, then the closing
 * boundary. Before execute, the caller must set the URL and the activity, whose preferences supply
 * the session cookie, and add the file parts. The delegate then hears onPreExecute, progress, and
 * either the reply body or the IOException message on the UI thread.
 */
package com.lanritro.fileupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lanritro.R;
import com.lanritro.networking.ApiCallAsyncTask;
import com.lanritro.utils.AppPreferenceManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads files as a multipart form with the user's session, reporting to its delegate. A task
 * made with only an activity is used for its progress dialog alone.
 */
public class ProfileImageUploadAsyncTask extends AsyncTask<ProfileImageUploadAsyncTask, Integer, String> {

    private Activity activity;
    private FileUploadApiDelegate delegate;
    private Map<String, String> formFields;
    /**
     * Insertion-ordered, so files are sent in the order they were added; adding the same part name
     * again replaces the earlier path.
     */
    private Map<String, String> fileParts = new LinkedHashMap<>();
    private String fileUploadUrl;
    private ProgressDialog progressDialog;
    private String errorMessage;

    public ProfileImageUploadAsyncTask(Activity activity) {
        this.activity = activity;
    }

    public ProfileImageUploadAsyncTask(FileUploadApiDelegate delegate, Map<String, String> formFields) {
        this.delegate = delegate;
        this.formFields = formFields;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setFileUploadUrl(String fileUploadUrl) {
        this.fileUploadUrl = fileUploadUrl;
    }

    public void addFilePart(String partName, String filePath) {
        fileParts.put(partName, filePath);
    }

    /**
     * Needs the activity to be set already; showDialog relies on this having run first.
     */
    public void initProgressDialog(boolean cancelable) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.uploading_image));
        progressDialog.setCancelable(cancelable);
    }

    public void showDialog() {
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissProgressDailog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        delegate.preExecute();
    }

    @Override
    protected String doInBackground(ProfileImageUploadAsyncTask... tasks) {
        // A random UUID gives a separator that is very unlikely to occur inside the field values
        // or the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUploadUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Cookie", "session=" + new AppPreferenceManager(activity).getSessionKey());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            if (formFields != null) {
                for (Map.Entry<String, String> field : formFields.entrySet()) {
                    // DataOutputStream.writeBytes keeps only the low 8 bits of each char, so
                    // names, values and file names pass through intact only within Latin-1.
                    outputStream.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
            }
            for (Map.Entry<String, String> part : fileParts.entrySet()) {
                File file = new File(part.getValue());
                // Every file part is labelled image/jpeg, whatever the file actually holds.
                outputStream.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                InputStream inputStream = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                long sent = 0;
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    sent += read;
                    // The long product avoids int overflow on large files, and max(...,1) avoids
                    // dividing by zero. Example: a 10,000-byte file reports 40, 81 and then 100
                    // after its three reads; the count restarts for each file.
                    publishProgress((int) (sent * 100 / Math.max(file.length(), 1)));
                }
                inputStream.close();
                outputStream.writeBytes("\r\n");
            }
            outputStream.writeBytes("--" + boundary + "--\r\n");
            outputStream.close();
            // Statuses of 400 and up are read from the error stream, so a server error body still
            // arrives through postExecute rather than onError.
            return ApiCallAsyncTask.readStream(connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream());
        } catch (IOException e) {
            // Kept for onPostExecute, which runs on the UI thread and sees only the null result.
            errorMessage = e.getMessage();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        delegate.publishProgress(values);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            delegate.onError(errorMessage);
        } else {
            delegate.postExecute(result);
        }
    }
}
