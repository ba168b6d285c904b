// Stand-in for com.pedro.library.AutoPermissionsListener (the AutoPermissions library, not served by the registry).
package com.pedro.library;

public interface AutoPermissionsListener {
    void onGranted(int requestCode, String[] permissions);

    void onDenied(int requestCode, String[] permissions);
}
