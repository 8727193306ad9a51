/*
 * Writes each location fix from the GPS and network providers into ApplicationController's static
 * PASSENGER_CURRENT_LAT and PASSENGER_CURRENT_LNG. On creation it subscribes to each provider the
 * device has and seeds the fields with that provider's last known fix. On destruction it
 * unsubscribes. Binding to it returns null.
 */
package com.lanritro.location;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.lanritro.application.ApplicationController;
import com.lanritro.utils.AppConstants;

/**
 * Keeps the passenger's current position in ApplicationController while it runs.
 */
public class LocationTracker extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the permission check, so onDestroy can always call removeUpdates on it.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without fine location permission nothing is requested, and the stored position keeps
        // whatever value it already had.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS is handled before network, so when both have a last known fix the network one is
        // written last and remains.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                // The minimum distance is 0, so the update rate depends only on
                // PASSENGER_LOCATION_UPDATE_INTERVAL.
                locationManager.requestLocationUpdates(provider, AppConstants.PASSENGER_LOCATION_UPDATE_INTERVAL, 0, this);
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                if (lastKnownLocation != null) {
                    onLocationChanged(lastKnownLocation);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        ApplicationController.PASSENGER_CURRENT_LAT = location.getLatitude();
        ApplicationController.PASSENGER_CURRENT_LNG = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
