package com.u2020.sdk.permissions;

/**
 * The game's listener for Permissions.ensureEach.
 */
public interface PermissionsObserver {
    void onNext(Permission permission);

    void onComplete(String message);

    void onGranted();
}
