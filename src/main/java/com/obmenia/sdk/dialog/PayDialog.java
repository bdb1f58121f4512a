/*
 * Offers the order in progress two pay types and a cancel button, with the discount shown when one
 * is given. payListener builds one handler per type, so both buttons share a single request shape:
 * close the dialog, then post the order id, chosen type, platform and app id to the pay URL. Every
 * path ends in BeSdk.onPayResult with the order's PayParams.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;

/**
 * The platform's pay types for the order in progress. A chosen type goes to billing; its answer,
 * or the cancel button, reaches the game through BeSdk.onPayResult.
 */
public class PayDialog extends BaseDialogFragment {
    private String platform;
    private String discount;

    /**
     * Sets the fields directly before show, so initView, which runs when the view is built,
     * already sees them.
     */
    public static void payDiaShow(Activity activity, String platform, String discount) {
        PayDialog dialog = new PayDialog();
        dialog.platform = platform;
        dialog.discount = discount;
        dialog.show(activity.getFragmentManager(), "payDialog");
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_pay";
    }

    @Override
    public void initView(View view) {
        setCancelable(false);
        TextView discountView = (TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "buer_tv_pay_discount"));
        // An empty or null discount blanks the label rather than showing the prefix alone.
        discountView.setText(TextUtils.isEmpty(discount) ? "" : "折扣: " + discount);
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_pay_alipay")).setOnClickListener(payListener("alipay"));
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_pay_wechat")).setOnClickListener(payListener("wechat"));
        view.findViewById(RUtils.addRInfo(mContext, "id", "buer_btn_pay_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // Cancel reports CODE_PAY_CANCEL with the current PayParams; no request is sent.
                BeSdk.getInstance().onPayResult(Code.CODE_PAY_CANCEL, "pay cancel", ConnectSDK.getInstance().getPayParams());
            }
        });
    }

    private View.OnClickListener payListener(final String payType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // Captured once, so both result callbacks report the same PayParams object the
                // request used, even if ConnectSDK later returns another.
                final PayParams payParams = ConnectSDK.getInstance().getPayParams();
                HttpUtils.getInstance().postPay_URL()
                        .addParams("op", "Pay")
                        .addParams("oi", payParams.getOrderID())
                        .addParams("pt", payType)
                        .addParams("platform", platform)
                        .addParams("gmi", BaseInfo.gAppId)
                        .isShowprogressDia(mContext, true, "正在支付")
                        .build().execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                    @Override
                    protected void onNext(WebPayPayquery result) {
                        // ret 1 alone is not enough: success also needs info present with success
                        // "1". For example, a null info or a success of "0" reports CODE_PAY_FAIL
                        // with "unpaid".
                        if (result.getInfo() != null && "1".equals(result.getInfo().getSuccess())) {
                            BeSdk.getInstance().onPayResult(Code.CODE_PAY_SUCCESS, "pay success", payParams);
                        } else {
                            BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, "unpaid", payParams);
                        }
                    }

                    // Overridden because Callback calls onErrorData for a non-1 ret and for a
                    // failed or unreadable request alike, so every failure reports CODE_PAY_FAIL
                    // with the server or parse message.
                    @Override
                    public void onErrorData(int ret, String msg, String url, String mParameters) {
                        BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, msg, payParams);
                    }
                });
            }
        };
    }
}
