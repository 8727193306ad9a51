/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.common.api;

/**
 * The result of a Play services call.
 */
public interface Result {
    Status getStatus();
}
