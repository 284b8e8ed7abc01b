package com.zenvonor.showlink.utils;

import android.Manifest;
import android.os.Build;

/**
 * Runtime permissions the screens check with BaseActivity.checkPermission; the request code comes
 * back in onRequestPermissionsResult.
 */
public enum Permission {
    CAMERA(new String[]{Manifest.permission.CAMERA}, 1),
    LOCATION(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2),
    CONTACTS(new String[]{Manifest.permission.READ_CONTACTS}, 3),
    TAKE_PHOTO(new String[]{Manifest.permission.CAMERA}, 4),
    /**
     * The scanner's Bluetooth connection needs BLUETOOTH_CONNECT from Android 12; before that,
     * storage is what is asked for.
     */
    STORAGE_PAIR_SCANNER(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);

    public final String[] permissionToCheck;
    public final int requestCode;

    Permission(String[] permissionToCheck, int requestCode) {
        this.permissionToCheck = permissionToCheck;
        this.requestCode = requestCode;
    }
}
