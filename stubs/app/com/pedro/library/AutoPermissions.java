// Stand-in for com.pedro.library.AutoPermissions (the AutoPermissions library, not served by the registry):
// only the two calls the app makes.
package com.pedro.library;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AutoPermissions {

    /** Asks the system for those of the permissions not yet granted; nothing is asked if all are. */
    public static void loadSelectedPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (!missing.isEmpty()) ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** Sorts the permissions by their current state and reports both lists (denied also when empty). */
    public static void parsePermissions(Activity activity, int requestCode, String[] permissions, AutoPermissionsListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) granted.add(p);
            else denied.add(p);
        }
        listener.onGranted(requestCode, granted.toArray(new String[0]));
        listener.onDenied(requestCode, denied.toArray(new String[0]));
    }
}
