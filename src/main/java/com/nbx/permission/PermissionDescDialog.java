/*
 * A LoginDialogBase the player cannot cancel. It shows the permission text from
 * CheckNeedPermissionStateUtils, and its one button closes the dialog and then runs the confirm
 * action set beforehand. NbxPermissionUtils uses it so the permission request starts only after
 * that press.
 */
package com.nbx.permission;

import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.utils.CheckNeedPermissionStateUtils;

import app.login.dialog.LoginDialogBase;
import app.login.dialog.ResourceUtils;

/**
 * Tells the player which permissions the game needs before they are requested.
 */
public class PermissionDescDialog extends LoginDialogBase {
    private Runnable onConfirm;

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    @Override
    public DialogSize getDialogSize() {
        return new DialogSize(0.8f, 0.6f);
    }

    @Override
    public String getLayoutName() {
        return "nbx_dialog_permission_desc";
    }

    @Override
    public void initView(View view) {
        // Back presses and outside taps cannot close it, so the button is the only way forward.
        setCancelable(false);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "id", "nbx_tv_permission_desc")))
                .setText(CheckNeedPermissionStateUtils.getNeedPermissionMsg(getActivity()));
        view.findViewById(ResourceUtils.getResourceId(context, "id", "nbx_btn_permission_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // setOnConfirm must be called before the button is pressed; with no action set,
                // this line throws after the dialog has already closed.
                onConfirm.run();
            }
        });
    }
}
