/*
 * Builds the runtime permission lists the app needs for media storage and location, choosing the
 * storage set by API level, and checks through PermissionX whether every permission in a list is
 * already granted.
 */
package com.tortetec.util;

import android.Manifest.permission;
import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean hasStoragePermission(Activity activity) {
        return hasPermissions(activity, getStoragePermissions());
    }

    public static boolean hasLocationPermission(FragmentActivity activity) {
        return hasPermissions(activity, getLocationPermissions());
    }

    public static String[] getStoragePermissions() {
        List<String> permList = new ArrayList<>();
        // API 34 and up adds the partial-selection permission to the media pair, 33 uses only the
        // media pair, and older levels use the legacy pair; on API 31 the result is
        // READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_MEDIA_LOCATION.
        if (Build.VERSION.SDK_INT >= 34) {
            permList.add(permission.READ_MEDIA_IMAGES);
            permList.add(permission.READ_MEDIA_VIDEO);
            permList.add(permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else if (Build.VERSION.SDK_INT == 33) {
            permList.add(permission.READ_MEDIA_IMAGES);
            permList.add(permission.READ_MEDIA_VIDEO);
        } else {
            permList.add(permission.READ_EXTERNAL_STORAGE);
            permList.add(permission.WRITE_EXTERNAL_STORAGE);
        }

        if (Build.VERSION.SDK_INT >= 30) {
            permList.add(permission.ACCESS_MEDIA_LOCATION);
        }
        return permList.toArray(new String[permList.size()]);
    }

    public static String[] getLocationPermissions() {
        List<String> permList = new ArrayList<>();
        permList.add(permission.ACCESS_FINE_LOCATION);
        permList.add(permission.ACCESS_COARSE_LOCATION);
        return permList.toArray(new String[permList.size()]);
    }

    /**
     * Stops at the first permission not granted and returns false; an empty array returns true.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            boolean granted = PermissionX.isGranted(activity, permission);
            if (!granted) {
                return false;
            }
        }
        return true;
    }
}
