/*
 * Holds shared control logic as a lazily created singleton. It covers the payment-type lookup that
 * precedes the pay dialog or pay plugin, platform identifiers copied into BaseInfo, orientation
 * mapping, and user lookups from the session in BaseInfo.gSessionObj. It also stores the
 * authentication callback, which LoginControl reads back through getAuthenticationCallback after a
 * login. Login work itself is delegated to LoginControl.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.PayParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.sdk.dialog.BindingPhoneDialog;
import com.obmenia.sdk.dialog.PayDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayTypeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * @Package com.obmenia.sdk
 */

public class ControlCenter {

    private static ControlCenter instance;
    /**
     * A plain flag exposed through isContinue and setContinue; nothing in this class reads it.
     */
    private boolean isContinue = true;

    private static final String TAG = "TwControlCenter";
    private AuthenticationCallback authenticationCallback;

    public static ControlCenter getInstance() {
        if (instance == null) {
            instance = new ControlCenter();
        }
        return instance;
    }

    /**
     * Returns the session user name, or an empty string when no session exists or reading it
     * throws.
     */
    public String getAccount(Context context) {

        try {
            if (BaseInfo.gSessionObj != null) {
                return BaseInfo.gSessionObj.getInfo().getUname();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAccount:LoginReturn is null");
        }

        return "";
    }


    /**
     * Posts the pay request with the user name and cached channel id, then chooses a path from the
     * returned platform. If the build is official or the platform is "1", the built-in pay dialog
     * opens; otherwise the pay plugin receives the original params. orderResult must already hold
     * order info, because its discount is passed to the dialog.
     */
    public void pay(final Activity activity, final PayParams payParams, final PayOrderResult orderResult) {
        HttpUtils.getInstance().post().url(BaseService.getURL_LOGIN()).addDo("pay").addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "下单成功，正在启动支付")
                .build().execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {
            @Override
            protected void onNext(PayTypeResult result) {
                // The order flag is cleared on both success and error, so a new order can start
                // either way.
                ConnectSDK.isGetOreder = false;
                // A null info ends the flow with no dialog, no plugin call and no pay result.
                if (result.getInfo() != null) {
                    Log.i("PayType result: " + result.getInfo().getPlatform());
                    if (ConnectSDK.isOfficial() || result.getInfo().getPlatform().equals("1")) {
                        PayDialog.payDiaShow(activity, result.getInfo().getPlatform(), orderResult.getInfo().getDiscount());
                    } else {
                        PayPlugin.getInstance().pay(activity, payParams);
                    }
                }
            }

            @Override
            public void onErrorData(int ret, String msg, String url, String mParameters) {
                ConnectSDK.isGetOreder = false;
                // Errors report CODE_PAY_FAIL with the server message to the game and send an
                // error log of type 1.
                BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, msg, payParams);
                LogReportUtils.getDefault().onErrReport(ret, 1, "pay: " + msg, url, mParameters);
            }
        });
    }

    /**
     * App id and channel come through BeApi's cached getters, while the app key is re-read from
     * metadata on every call.
     */
    public void initPlatform(Context ctx) {
        BaseInfo.gAppId = BeApi.getAppId();
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(ctx, "BUER_APP_KEY");
        BaseInfo.gChannelId = BeApi.getChannel();
    }

    public void setScreenOrientation(int screenOrientation) {
        int orientation = 0;
        // For example, 1 maps to SENSOR_LANDSCAPE, and an unknown 5 falls back to SENSOR like
        // AUTO. The result is only stored in BaseInfo; no activity is rotated here.
        switch (screenOrientation) {
            case BeApi.SCREEN_ORIENTATION_PORTRAIT:// 竖屏
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case BeApi.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case BeApi.SCREEN_ORIENTATION_AUTO://自适应
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
        BaseInfo.screenOrientation = orientation;

    }


    public void autoLogin(final Context ctx, final String acc, final String pwd, final boolean isInput, String channelId, String sessionid) {
        LoginControl.getInstance().startAutoLogin(ctx, acc, pwd, isInput, channelId, sessionid);
    }

    public String getUserID() {
        return BeSdk.getInstance().getUser() != null && BaseInfo.gSessionObj.getInfo() != null ? BaseInfo.gSessionObj.getInfo().getUid() : null;
    }

    public AuthenticationCallback getAuthenticationCallback() {
        return authenticationCallback;
    }


    /**
     * Reports the registration first, then logs the new account in with the same credentials.
     */
    public void registerSuccess(Context context, String acc, String pwd, boolean isInput, String channelId, String sessionid) {
        LogReportUtils.getDefault().onRegisterReport(context, acc);
        autoLogin(context, acc, pwd, isInput, channelId, sessionid);
    }


    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }


    public void bindPhone(Activity activity, BindingPhoneDialog.BindPhoneListener listener) {
        BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
        bindingPhoneDialog.setBindPhoneListener(listener);
        // Shown through the activity's fragment manager under a fixed tag.
        bindingPhoneDialog.show(activity.getFragmentManager(), "bindingPhoneDialog");
    }

    /**
     * Stores the callback, and a later call replaces it. LoginControl invokes it after a login
     * whose response flag is 1 when the caller asked for authentication.
     */
    public void authentication(AuthenticationCallback callback) {
        authenticationCallback = callback;
    }
}
