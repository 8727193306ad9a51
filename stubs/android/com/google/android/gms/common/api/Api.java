/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.common.api;

/**
 * A Play services API that a client can be built with.
 */
public class Api {
}
