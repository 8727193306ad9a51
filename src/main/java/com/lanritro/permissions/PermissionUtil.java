package com.lanritro.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Maps the app's permission request codes to permissions and asks for them.
 */
public class PermissionUtil {

    public static final int CAMERA = 102;
    public static final int PHONE_STATE = 106;
    public static final int CALL = 108;
    public static final int STORAGE = 109;
    public static final int ACCESS_FINE_LOCATION = 113;
    public static final int READ_CONTACTS = 123;

    public String getPermissionName(int requestCode) {
        switch (requestCode) {
            case CAMERA:
                return Manifest.permission.CAMERA;
            case PHONE_STATE:
                return Manifest.permission.READ_PHONE_STATE;
            case CALL:
                return Manifest.permission.CALL_PHONE;
            case STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            case ACCESS_FINE_LOCATION:
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case READ_CONTACTS:
                return Manifest.permission.READ_CONTACTS;
            default:
                return null;
        }
    }

    /**
     * Asks for the permission, with the request code that the activity's result comes back with,
     * unless it is granted already.
     */
    public void checkSelfPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
