/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.common.api;

/**
 * Receives a call's result on the main thread.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
