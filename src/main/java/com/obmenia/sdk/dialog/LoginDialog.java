/*
 * Prompts for account and password, prefilled from the saved logins, and hands a non-empty pair to
 * ControlCenter.autoLogin together with the channel and the stored session id.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.EditText;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Account login, loaded by name in LoginControl.login. The last saved account fills the fields; a
 * typed login turns auto-login on for the next start.
 */
public class LoginDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "buer_dialog_login";
    }

    @Override
    public void initView(View view) {
        // Not cancelable, so back or an outside tap cannot close the prompt without a login.
        setCancelable(false);
        final EditText account = (EditText) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_et_account"));
        final EditText password = (EditText) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_et_password"));
        // The fields take the u and p of the LoginInfo picked from the stored accounts; a null
        // value leaves its field empty.
        LoginInfo last = LoginInfoUtils.getLastLoginInfo(mContext, LoginInfoUtils.getLoginInfoFormStorage(mContext));
        account.setText(last.getU());
        password.setText(last.getP());
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String acc = account.getText().toString().trim();
                // Only the account is trimmed; the password is sent as typed, spaces included.
                String pwd = password.getText().toString();
                if (acc.isEmpty() || pwd.isEmpty()) {
                    ToastUtils.toastShow(mContext, "请输入账号和密码");
                    return;
                }
                // The flag is written before the request, so it stays set even if that login then
                // fails.
                SPUtils.put(mContext, "isautologin", true);
                ControlCenter.getInstance().autoLogin(mContext, acc, pwd, true, BeApi.getChannel(), BaseInfo.tempPhpsessid);
            }
        });
    }
}
