/*
 * Exposes the SDK's public calls as a lazily created singleton that mostly forwards to the
 * ConnectSDK singleton. initSDK must run first: it shows the protocol guideline, requests
 * permissions, and only then starts ConnectSDK initialization. Login, logout, exit, data reporting
 * and pay are gated through checkInit on ConnectSDK.isInit, while lifecycle callbacks are logged
 * and forwarded without that gate. Orientation, authentication and the user id go to
 * ControlCenter. getAppId and getChannel read manifest metadata once and cache the results in
 * shared BaseInfo fields, which ControlCenter.initPlatform copies and its pay request sends.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.AuthenticationCallback;
import com.obmenia.BeSdk;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.nbx.permission.NbxPermissionUtils;

/**
 * @Package com.obmenia.sdk
 * @Description: 类的描述:sdk接口
 */

public class BeApi {
    /**
     * Public orientation codes for setScreenOrientation; ControlCenter maps each one to an
     * ActivityInfo sensor constant, and any other value falls back to the same mapping as AUTO.
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 0;
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public final static int SCREEN_ORIENTATION_AUTO = 2;

    private static BeApi mInstance = null;

    private BeApi() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BeApi getInstance() {
        if (mInstance == null) {
            mInstance = new BeApi();
        }
        return mInstance;
    }

    /**
     * Runs in three nested steps: the protocol guideline Runnable, then the permission request,
     * then ConnectSDK.initSDK inside the permission callback. The listener therefore hears nothing
     * until both earlier steps have called back.
     */
    public void initSDK(final Activity activity, final Bundle bundle, final SDKCallBack listener) {
        ProtocolGuideline.showOnlyBySdk(activity, new Runnable() {
            @Override
            public void run() {

                // The permission description is shown only when the SDK params carry a non-empty
                // BUER_PROTOCOL_GUIDELINE value; missing params or an empty value leave it false.
                boolean isShowPermissionDesc = false;

                SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
                if (sdkParams != null) {
                    String protocolGuideline = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
                    if (!TextUtils.isEmpty(protocolGuideline)) {
                        isShowPermissionDesc = true;
                    }
                }

                // The third argument reads the BUER_REQUEST_PERMISSION manifest flag and defaults
                // to true when the flag is absent.
                NbxPermissionUtils.getInstance().requestPermission(activity, isShowPermissionDesc,
                        CommonUtils.getBooleanFromMateData(BeSdk.getInstance().getApplication(), "BUER_REQUEST_PERMISSION", true), new NbxPermissionUtils.RequestPermissionCallback() {

                            @Override
                            public void onRequestPermissionCallback() {
                                ConnectSDK.getInstance().initSDK(activity, bundle, listener);
                            }
                        });
            }
        });
    }

    public void login(Activity activity) {
        // checkInit returns true when the call must be dropped. Each gated action therefore
        // returns without work, after a log or a toast, on a null activity or before
        // ConnectSDK.isInit is set.
        if (checkInit(activity)) return;
        ConnectSDK.getInstance().sdkLogin(activity);
    }

    public void logout(Activity activity) {
        if (checkInit(activity)) return;
        ConnectSDK.getInstance().sdkLogout(activity);
    }

    public void exit(Activity activity) {
        if (checkInit(activity)) return;
        ConnectSDK.getInstance().sdkExit(activity);
    }

    public void submitExtendData(Activity activity, UserExtraData userExtraData) {
        if (checkInit(activity)) return;
        ConnectSDK.getInstance().reportBe(activity, userExtraData);
    }

    public void pay(Activity activity, PayParams payParams) {
        if (checkInit(activity)) return;
        ConnectSDK.getInstance().sdkPay(activity, payParams);
    }

    public void authentication(AuthenticationCallback authenticationCallback) {
        ControlCenter.getInstance().authentication(authenticationCallback);
    }

    public void setScreenOrientation(int screenOrientation) {
        ControlCenter.getInstance().setScreenOrientation(screenOrientation);
    }

    /**
     * Delegates to ControlCenter, which returns null when there is no SDK user.
     */
    public String getUid() {
        return ControlCenter.getInstance().getUserID();
    }

    public void onStart(Activity activity) {
        Log.i("onStart");
        ConnectSDK.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        Log.i("onPause");
        // This is the only lifecycle forward that also acts locally: the float view is dismissed
        // before ConnectSDK sees the pause.
        FloatView.getInstance().onDismiss();
        ConnectSDK.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        Log.i("onResume");
        ConnectSDK.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        Log.i("onNewIntent");
        ConnectSDK.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        Log.i("onStop");
        ConnectSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.i("onDestroy");
        ConnectSDK.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        Log.i("onRestart");
        ConnectSDK.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration configuration) {
        Log.i("onConfigurationChanged");
        ConnectSDK.getInstance().onConfigurationChanged(configuration);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i("onSaveInstanceState");
        ConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult");
        ConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        ConnectSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("onWindowFocusChanged");
        ConnectSDK.getInstance().onWindowFocusChanged(hasFocus);
    }


    /**
     * These deprecated entry points are kept as empty methods, so calling them has no effect.
     */
    @Deprecated
    public void onLauncherCreate(Activity activity) {

    }

    @Deprecated
    public void onLauncherResume(Activity activity) {

    }

    @Deprecated
    public void onLauncherNewIntent(Intent intent) {

    }

    @Deprecated
    public void bindPhone(Activity activity, Object listener) {

    }

    @Deprecated
    public void accountCenter(Activity activity) {
    }

    /**
     * The int metadata is turned into a string and cached in BaseInfo. Once the string is
     * non-empty, BUER_GAME_ID is never read again.
     */
    public static String getAppId() {
        if (TextUtils.isEmpty(BaseInfo.gAppId)) {
            BaseInfo.gAppId = "" + CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_GAME_ID");
        }

        return BaseInfo.gAppId;
    }

    public static String getChannel() {

        // BUER_CHANNELID is read once and cached. A value of 0 becomes channel 1: for example,
        // metadata 0 gives "1" and 25 gives "25".
        if (TextUtils.isEmpty(BaseInfo.gChannelId)) {
            int channelIDInt = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_CHANNELID");
            if (channelIDInt == 0)
                channelIDInt = 1;
            BaseInfo.gChannelId = String.valueOf(channelIDInt);
        }

        return BaseInfo.gChannelId;
    }

    public static void registerOAIDObserver(Context context, OAIDObserver observer) {
        ConnectSDK.registerOAIDObserver(context, observer);
    }

    /**
     * Sets the BaseInfo flag together with the view call, so code reading isShowFloatView sees the
     * caller's last choice.
     */
    public void showFloatView() {
        BaseInfo.isShowFloatView = true;
        FloatView.getInstance().showFloatView();
    }

    public void hideFloatView() {
        BaseInfo.isShowFloatView = false;
        FloatView.getInstance().hideFloatView();
    }

    public void startGameCenter() {
        ConnectSDK.getInstance().startGameCenter();
    }

    /**
     * A true result means not ready. A null activity is only logged because no toast can be shown
     * without it. An uninitialized ConnectSDK shows a wait-and-retry toast on the given activity.
     */
    private boolean checkInit(Activity activity) {
        boolean notReady = false;
        if (activity == null) {
            notReady = true;
            Log.e("activity is null");
        } else if (!ConnectSDK.isInit) {
            notReady = true;
            ToastUtils.toastShow(activity, "请等待初始化完成稍后再试");
        }


        return notReady;
    }
}
