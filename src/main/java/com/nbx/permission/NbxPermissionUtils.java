package com.nbx.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.obmenia.sdk.utils.CheckNeedPermissionStateUtils;
import com.obmenia.sdk.utils.Constants;

import app.login.dialog.PrefsHelper;

/**
 * Asks once for Constants.PERMISSIONS, after the permission description when asked to show it,
 * and calls back when the answer arrives, granted or not. The flag that the request was made is
 * kept with PrefsHelper, so later starts call back at once.
 */
public class NbxPermissionUtils {
    public static final int REQUEST_CODE = 0x2019;
    private static final String PREFS = "nbx_permission";
    private static final String KEY_REQUESTED = "requested";
    private static NbxPermissionUtils instance;
    private RequestPermissionCallback pendingCallback;

    public interface RequestPermissionCallback {
        void onRequestPermissionCallback();
    }

    public static NbxPermissionUtils getInstance() {
        if (instance == null) {
            instance = new NbxPermissionUtils();
        }
        return instance;
    }

    public void requestPermission(final Activity activity, boolean isShowPermissionDesc, boolean isRequest,
                                  final RequestPermissionCallback callback) {
        if (!isRequest || !CheckNeedPermissionStateUtils.checkNeedPermissionState(activity)
                || PrefsHelper.getBoolean(activity, PREFS, KEY_REQUESTED)) {
            callback.onRequestPermissionCallback();
            return;
        }
        if (isShowPermissionDesc) {
            PermissionDescDialog dialog = new PermissionDescDialog();
            dialog.setOnConfirm(new Runnable() {
                @Override
                public void run() {
                    request(activity, callback);
                }
            });
            dialog.show(activity.getFragmentManager(), "permissionDesc");
        } else {
            request(activity, callback);
        }
    }

    private void request(Activity activity, RequestPermissionCallback callback) {
        pendingCallback = callback;
        PrefsHelper.putValue(activity, PREFS, KEY_REQUESTED, true);
        ActivityCompat.requestPermissions(activity, Constants.PERMISSIONS, REQUEST_CODE);
    }

    /**
     * Forwarded from the activity; the pending callback runs once.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && pendingCallback != null) {
            RequestPermissionCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onRequestPermissionCallback();
        }
    }
}
