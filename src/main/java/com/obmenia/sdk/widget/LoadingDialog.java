/*
 * Keeps at most one progress dialog in a static field; showing a new one first dismisses any
 * dialog already shown.
 */
package com.obmenia.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one loading dialog shown while a request runs.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void showDialogForLoading(Activity activity, String msg) {
        // Dismissing first means a second call replaces the first dialog instead of stacking on
        // top of it.
        cancelDialogForLoading();
        // For a finishing activity nothing is shown and the field stays null.
        if (activity.isFinishing()) return;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null) {
            // dismiss can throw once the window has gone, so the error is printed and the field is
            // cleared anyway.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
