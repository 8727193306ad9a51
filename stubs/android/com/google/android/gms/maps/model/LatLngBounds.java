/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * An area that biases place predictions; the stand-in applies none.
 */
public class LatLngBounds {
}
