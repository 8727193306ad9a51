/*
 * Stand-in for Google Play services' maps, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the map.
 */
public class Marker {
}
