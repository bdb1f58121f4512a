package com.obmenia.sdk.dialog;

import android.app.Activity;

/**
 * After a typed login, shows the account and password so the player can keep them.
 */
public class RegisterQuickDialog {

    public static void startDialog(Activity activity, String account, String password) {
        CommonDialog.getInstance()
                .setTitle("账号信息")
                .setContent("账号: " + account + "\n密码: " + password + "\n请妥善保管您的账号信息")
                .setShowOneBtn(true)
                .show(activity.getFragmentManager(), "registerQuickDialog");
    }
}
