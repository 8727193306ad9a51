/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that keeps its camera and markers and reports the camera back; its view shows the camera's
 * centre, the markers and, when on, the my-location button. Camera moves happen at once.
 */
public class GoogleMap {

    /**
     * Receives each camera move.
     */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    /**
     * Receives a press of the my-location button; true keeps the map from moving there.
     */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Context context;
    private final TextView txtCamera;
    private final Button btnMyLocation;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0);
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(Context context, TextView txtCamera, Button btnMyLocation) {
        this.context = context;
        this.txtCamera = txtCamera;
        this.btnMyLocation = btnMyLocation;
        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyLocationButtonClickListener == null || !onMyLocationButtonClickListener.onMyLocationButtonClick()) {
                    Location location = getMyLocation();
                    if (location != null) {
                        moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()), cameraPosition.zoom));
                    }
                }
            }
        });
        showControls();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        showControls();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * Moves the camera at once and reports the change straight away, whereas the library animates
     * the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        showControls();
        return marker;
    }

    public void clear() {
        markers.clear();
        showControls();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showControls();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The device's last known position, while the my-location layer is on.
     */
    @SuppressLint("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /**
     * Shows the map as text in this stub: the camera centre, then each marker's title and
     * position, to five decimals. The library draws the map instead.
     */
    void showControls() {
        StringBuilder text = new StringBuilder(String.format(java.util.Locale.US, "Map at %.5f, %.5f",
                cameraPosition.target.latitude, cameraPosition.target.longitude));
        for (Marker marker : markers) {
            text.append(String.format(java.util.Locale.US, "\n%s: %.5f, %.5f", marker.getTitle(),
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        txtCamera.setText(text);
        btnMyLocation.setVisibility(myLocationEnabled && uiSettings.myLocationButtonEnabled ? View.VISIBLE : View.GONE);
    }
}
