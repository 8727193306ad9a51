package com.lanritro.fileupload;

/**
 * Follows a file upload: its start, progress in percent, the server's reply, or its failure.
 */
public interface FileUploadApiDelegate {
    void preExecute();

    void publishProgress(Integer[] values);

    void postExecute(String result);

    void onError(String exceptionMessage);
}
