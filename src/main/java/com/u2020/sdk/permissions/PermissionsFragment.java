/*
 * A headless fragment that requests runtime permissions for its activity and reports the results.
 * Callers record names with addPermission and can check containsPermission to avoid asking twice.
 * requestPermissions sends the names under request code 42. onRequestPermissionsResult then clears
 * each answered name and notifies the observer once per permission, then once for the whole batch.
 */
package com.u2020.sdk.permissions;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The headless fragment Permissions adds: it asks for permissions and hands each answer to the
 * observer.
 */
public class PermissionsFragment extends Fragment {
    /**
     * Results for any other request code are ignored, so requests made elsewhere do not reach the
     * observer.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 42;
    /**
     * Names that have been asked for but not yet answered; answered names are removed when the
     * result arrives.
     */
    private final Set<String> requested = new HashSet<>();
    private PermissionsObserver observer;
    private boolean logging;

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void log(String message) {
        if (logging) {
            Log.d("Permissions", message);
        }
    }

    public void setOnPermissionCallback(PermissionsObserver observer) {
        this.observer = observer;
    }

    public boolean containsPermission(String permission) {
        return requested.contains(permission);
    }

    public void addPermission(String permission) {
        requested.add(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isGranted(String permission) {
        // getActivity is null while the fragment is detached, so these checks work only while it
        // is attached.
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isRevoked(String permission) {
        // True only for a permission blocked by device policy, not for one the user declined.
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE) return;
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            // Removing the name lets the same permission be requested again later.
            requested.remove(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // A single denial makes allGranted false for the whole batch.
            allGranted &= granted;
            log("onRequestPermissionsResult " + permissions[i] + " " + granted);
            if (observer != null) {
                // The rationale flag is read after the answer, so it is true for a permission the
                // user declined without choosing not to be asked again.
                observer.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
        // With an observer set, onComplete comes after all the onNext calls and carries an empty
        // message; an empty permissions array leaves allGranted true, so onComplete and onGranted
        // both still fire.
        if (observer != null) {
            observer.onComplete("");
            if (allGranted) {
                observer.onGranted();
            }
        }
    }
}
