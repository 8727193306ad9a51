/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * A client of Play services, usable while connected.
 */
public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Builds a client.
     */
    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
