/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * The places APIs.
 */
public class Places {

    public static final Api GEO_DATA_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
