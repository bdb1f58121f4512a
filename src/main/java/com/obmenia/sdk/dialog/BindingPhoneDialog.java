/*
 * Shows a phone field and a bind button; a click posts the trimmed number to the platform's
 * bindPhone action behind a progress dialog. On success the dialog closes and the optional
 * listener gets the same number; on failure the server message is toasted.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.widget.EditText;

import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Binds a phone number to the signed-in account.
 */
public class BindingPhoneDialog extends BaseDialogFragment {
    private BindPhoneListener bindPhoneListener;

    public interface BindPhoneListener {
        void onBindPhoneSuccess(String phone);
    }

    public void setBindPhoneListener(BindPhoneListener bindPhoneListener) {
        this.bindPhoneListener = bindPhoneListener;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_bind_phone";
    }

    @Override
    public void initView(View view) {
        final EditText phone = (EditText) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_et_phone"));
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time and captured final, so the listener later gets exactly the
                // number that was sent, not whatever the field holds when the answer arrives.
                final String number = phone.getText().toString().trim();
                HttpUtils.getInstance().postBASE_URL().addDo("bindPhone").addParams("phone", number)
                        .isShowprogressDia(mContext, true, "绑定中")
                        .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData result) {
                        dismissAllowingStateLoss();
                        // The listener is optional; without one the bind still goes through and
                        // the dialog simply closes.
                        if (bindPhoneListener != null) {
                            bindPhoneListener.onBindPhoneSuccess(number);
                        }
                    }

                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        // The adapter's method logs ret and msg first, then the toast shows msg to
                        // the player.
                        super.onError(ret, msg, requestId);
                        ToastUtils.toastShow(mContext, msg);
                    }
                });
            }
        });
    }
}
