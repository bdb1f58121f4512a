/*
 * Shows the account that ControlCenter reports for this context, read once when the view is built,
 * and a close button.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.utils.RUtils;

/**
 * The user center: the signed-in account.
 */
public class UserCenterDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "buer_dialog_user_center";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_account")))
                .setText("当前账号: " + ControlCenter.getInstance().getAccount(mContext));
        // Close is the only control; the cancelable setting is left at its default, so back also
        // dismisses the dialog.
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
