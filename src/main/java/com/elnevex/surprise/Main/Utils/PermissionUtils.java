/*
 * Android runtime-permission helpers. On API 23 and later each method checks permissions with
 * checkSelfPermission and asks for missing ones through Activity.requestPermissions; on older
 * versions the checks are skipped because permissions are granted at install. Batch requests use
 * MY_PERMISSION_REQUEST_ALL, which handleRequestPermissionsResult switches on, while
 * checkPermissionAndAsk uses the literal code 16. doesNeedPermissions also records missing
 * MAIN_PERMISSIONS in the shared static list alPermissionsToBeAsked. The asking methods that take
 * a Context cast it to Activity, so they need an Activity.
 */
package com.elnevex.surprise.Main.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Request code of the batch requests; handleRequestPermissionsResult matches results against
     * it.
     */
    public static final int MY_PERMISSION_REQUEST_ALL = 666;

    /**
     * Per-permission codes 0 to 18. The methods below refer to none of them by name, and
     * checkPermissionAndAsk passes the literal 16, the same value as
     * MY_PERMISSION_REQUEST_INSTALL_SHORTCUT.
     */
    public static final int MY_PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 0;
    public static final int MY_PERMISSION_REQUEST_CLEAR_APP_CACHE = 1;
    public static final int MY_PERMISSION_REQUEST_KILL_BACKGROUND_PROCESSES = 2;
    public static final int MY_PERMISSION_REQUEST_WAKE_LOCK = 3;
    public static final int MY_PERMISSION_REQUEST_WRITE_HISTORY_BOOKMARKS = 4;
    public static final int MY_PERMISSION_REQUEST_READ_HISTORY_BOOKMARKS = 5;
    public static final int MY_PERMISSION_REQUEST_EXPAND_STATUS_BAR = 6;
    public static final int MY_PERMISSION_REQUEST_WRITE_SETTINGS = 7;
    public static final int MY_PERMISSION_REQUEST_CHANGE_WIFI_STATE = 8;
    public static final int MY_PERMISSION_REQUEST_ACCESS_WIFI_STATE = 9;
    public static final int MY_PERMISSION_REQUEST_ACCESS_NETWORK_STATE = 10;
    public static final int MY_PERMISSION_REQUEST_CHANGE_NETWORK_STATE = 11;
    public static final int MY_PERMISSION_REQUEST_WRITE_SYNC_SETTINGS = 12;
    public static final int MY_PERMISSION_REQUEST_READ_SYNC_SETTINGS = 13;
    public static final int MY_PERMISSION_REQUEST_BLUETOOTH = 14;
    public static final int MY_PERMISSION_REQUEST_BLUETOOTH_ADMIN = 15;
    public static final int MY_PERMISSION_REQUEST_INSTALL_SHORTCUT = 16;
    public static final int MY_PERMISSION_REQUEST_RECEIVE_BOOT_COMPLETED = 17;
    public static final int MY_PERMISSION_REQUEST_INTERNET = 18;

    /**
     * Contains all permissions used in the scheduler
     */
    public static final String[] SCHEDULER_PERMISSIONS =  {
    };

    /**
     * Null until doesNeedPermissions first finds a missing permission. That method only appends,
     * so each call adds every still-missing permission again: two calls with write storage denied
     * leave it listed twice.
     */
    public static ArrayList<String> alPermissionsToBeAsked;
    /**
     * Checked by doesNeedPermissions and requested as a whole by askForAllNeededPermissions.
     */
    public static final String[] MAIN_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] ALL_PERMISSIONS = {
            // Place all needed permissions here.
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CLEAR_APP_CACHE,
            android.Manifest.permission.KILL_BACKGROUND_PROCESSES,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission.EXPAND_STATUS_BAR,
            android.Manifest.permission.WRITE_SETTINGS,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.CHANGE_NETWORK_STATE,
            android.Manifest.permission.WRITE_SYNC_SETTINGS,
            android.Manifest.permission.READ_SYNC_SETTINGS,
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN,
            android.Manifest.permission.INSTALL_SHORTCUT,
            android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.GET_TASKS,
    };
    public static boolean hasJustAsked = false;

    /**
     * As soon as one entry of perms is not granted, asks for the whole array in a single request
     * and stops. If all are granted, perms is empty or the API is below 23, nothing is requested.
     */
    public static void checkAndRequestPermissions(final Activity context, String perms []) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for(String p : perms) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    context.requestPermissions(perms, MY_PERMISSION_REQUEST_ALL);
                    return;
                }
            }
        }
    }

    /**
     * Runs run at once and returns false when perm is already held or the device is below API 23.
     * Otherwise it requests perm with code 16 and returns true without running run, so the caller
     * has to repeat the action after the user answers. The request path requires context to be an
     * Activity.
     */
    public static boolean checkPermissionAndAsk(Context context, String perm, Runnable run) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if(context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
                // Do request/action/callback/donut:
                run.run();
            } else {
                // Need permission:
                String requestedPermissions []= {perm};
                ((Activity) context).requestPermissions(requestedPermissions, 16);
                return true;
            }
        } else {
            // Permission not needed on older Android versions
            // Do request/action/callback/donut:
            run.run();
        }
        return false;
    }

    /**
     * Returns true if any MAIN_PERMISSIONS entry is not granted, adding each missing one to
     * alPermissionsToBeAsked. With read granted and write denied, only WRITE_EXTERNAL_STORAGE is
     * added and the result is true. Below API 23 it returns false without touching the list.
     */
    public static boolean doesNeedPermissions(Context c) {
        boolean needsPermissions =false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : MAIN_PERMISSIONS) {
                if (c.checkSelfPermission(perm)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Put permission into alPermissionsToBeAsked
                    needsPermissions = true;
                    if(alPermissionsToBeAsked == null) {
                        alPermissionsToBeAsked = new ArrayList<>();
                    }
                    alPermissionsToBeAsked.add(perm);
                }
            }
        }
        return needsPermissions;
    }

    /**
     * On API 23 and later, asks for all of MAIN_PERMISSIONS without checking which are already
     * granted, and returns true. False means an older device where nothing was requested.
     */
    public static boolean askForAllNeededPermissions(Context c) {
        boolean needsPermissions = false;

        if(Build.VERSION.SDK_INT >
                Build.VERSION_CODES.LOLLIPOP_MR1) {
            needsPermissions =true;
            ((Activity)c).requestPermissions(MAIN_PERMISSIONS,
                    MY_PERMISSION_REQUEST_ALL);
        }
        return needsPermissions;
    }

    public static void handleRequestPermissionsResult(final Context c,int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_ALL:
                // Only the first grant result is examined. An empty array, which Android delivers
                // when the request was interrupted, counts as denied.
                if (grantResults.length == 0 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Permission Denied
                } else {
                    // Permission Granted
                }
                break;
            default:
                break;
        }
    }
}
