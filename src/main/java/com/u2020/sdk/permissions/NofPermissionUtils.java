/*
 * Forwards permission requests for one activity to NbxPermissionUtils and reports back through a
 * single stored callback. getInstance returns a shared object and points it at the activity passed
 * in. setAllRequestPermissions and requestPermission therefore act on whichever activity the most
 * recent getInstance call supplied.
 */
package com.u2020.sdk.permissions;

import android.app.Activity;

import com.nbx.permission.NbxPermissionUtils;

/**
 * Hands permission requests on to NbxPermissionUtils for the activity it was got for.
 */
public class NofPermissionUtils {
    private static NofPermissionUtils instance;
    private Activity activity;
    private AllPermissionAgreeCallback callback;

    public interface AllPermissionAgreeCallback {
        void allPermissionAgree();
    }

    public static NofPermissionUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new NofPermissionUtils();
        }
        // Each call replaces the activity, so requests use the last caller's activity.
        instance.activity = activity;
        return instance;
    }

    public void setAllRequestPermissions(AllPermissionAgreeCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback set before runs once the request has been answered.
     */
    public void requestPermission(boolean isShowPermissionDesc) {
        // Copied into a final local, so setting another callback after the request starts does not
        // change who receives this request's answer.
        final AllPermissionAgreeCallback agreeCallback = callback;
        NbxPermissionUtils.getInstance().requestPermission(activity, isShowPermissionDesc, true,
                new NbxPermissionUtils.RequestPermissionCallback() {
                    @Override
                    public void onRequestPermissionCallback() {
                        // When no callback was set, the answer is dropped.
                        if (agreeCallback != null) {
                            agreeCallback.allPermissionAgree();
                        }
                    }
                });
    }
}
