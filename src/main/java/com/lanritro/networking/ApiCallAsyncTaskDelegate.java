package com.lanritro.networking;

/**
 * Receives the server's reply to an ApiCallAsyncTask on the main thread.
 */
public interface ApiCallAsyncTaskDelegate {
    void apiCallResult(String result);
}
