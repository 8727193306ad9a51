/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.common.api;

/**
 * Whether a call succeeded, with its message.
 */
public class Status {

    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Status{" + (success ? "SUCCESS" : "ERROR") + ": " + message + "}";
    }
}
