/*
 * Routes the game's SDK calls. initSDK wires BeSdk's listener to the game's SDKCallBack, starts
 * the BeWorker thread and reports success. Login goes to LoginControl or the channel's UserPlugin,
 * and pay places an order over HTTP before handing off to ControlCenter. The singleton holds the
 * callback, a weak activity reference, the worker and the last PayParams, so initSDK must run
 * before pay, exit or any listener callback, since those use what it sets. Most lifecycle methods
 * pass the event to BeSdk and then to LogReportUtils.
 */
package com.obmenia.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.nbx.permission.NbxPermissionUtils;
import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.OAIDObserver;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.SDKListener;
import com.obmenia.UserExtraData;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.service.BeWorker;
import com.obmenia.sdk.utils.HttpUtils;

import java.lang.ref.WeakReference;

/**
 * The hub BeApi calls: joins the game's SDKCallBack to BeSdk, runs login, logout, exit, pay and
 * role reports, and forwards the activity lifecycle to BeSdk and the reports.
 */
public class ConnectSDK {
    /**
     * Set only at the end of initSDK, after the worker has started and just before the game hears
     * CODE_INIT_SUCCESS.
     */
    public static volatile boolean isInit = false;
    /**
     * True while an order is being placed; a second pay in that time is ignored.
     */
    public static volatile boolean isGetOreder = false;

    private static ConnectSDK instance;
    private SDKCallBack callBack;
    /**
     * Weak, so the singleton does not keep a finished activity alive; showUserCenter checks it for
     * null.
     */
    private WeakReference<Activity> activityReference;
    private BeWorker beWorker;
    /**
     * Set at the start of each accepted sdkPay and returned by getPayParams; the next pay replaces
     * it.
     */
    private PayParams payParams;

    public static ConnectSDK getInstance() {
        if (instance == null) {
            instance = new ConnectSDK();
        }
        return instance;
    }

    /**
     * True when no channel's user adapter is loaded, so the SDK's own login and pay serve the game.
     */
    public static boolean isOfficial() {
        return !UserPlugin.getInstance().isSupport("login");
    }

    public void initSDK(Activity activity, Bundle bundle, SDKCallBack listener) {
        callBack = listener;
        activityReference = new WeakReference<>(activity);
        // Every SDK result reaches the game through this listener. A successful auth also asks
        // BeWorker to check for a game gift, and an auth result reaches the game only when
        // isCallBackCP is true. Pay results pass straight through, and the plain onResult is
        // reported to the game as a logout result.
        BeSdk.getInstance().setSDKListener(new SDKListener() {
            @Override
            public void onAuthResult(int code, String msg, SDKUser user, boolean isCallBackCP) {
                if (code == Code.CODE_LOGIN_SUCCESS) {
                    // beWorker is assigned further down in initSDK, so a login success must not
                    // arrive before that point.
                    beWorker.checkGameGift();
                }
                if (isCallBackCP) {
                    callBack.onLoginResult(code, msg, user);
                }
            }

            @Override
            public void onPayResult(int code, String msg, PayParams params) {
                callBack.onPayResult(code, msg, params);
            }

            @Override
            public void onResult(int code, String msg) {
                callBack.onLogoutResult(code, msg);
            }
        });
        // BeSdk's third-party setup and onCreate run after the listener and callback are set, so
        // results they produce can already reach the game.
        BeSdk.getInstance().initThird(activity);
        BeSdk.getInstance().onCreate(activity, bundle);
        LogReportUtils.getDefault().onCreateReport(activity);
        // The worker is made once and reused if initSDK runs again; its activity reference is
        // refreshed each time before start.
        if (beWorker == null) {
            beWorker = new BeWorker("BeWorker");
        }
        beWorker.setActivityReference(activityReference);
        beWorker.start();
        isInit = true;
        callBack.onInitResult(Code.CODE_INIT_SUCCESS, "init success");
    }

    public void sdkLogin(Activity activity) {
        // A loaded channel login takes over; otherwise the SDK's own LoginControl logs in under
        // BeApi's channel.
        if (isOfficial()) {
            LoginControl.getInstance().login(activity, BeApi.getChannel());
        } else {
            UserPlugin.getInstance().login(activity);
        }
    }

    public void sdkLogout(Activity activity) {
        // The float view is removed, the session is replaced by an empty LoginReturn, the reporter
        // goes off line, and the game hears CODE_LOGOUT_SUCCESS through the listener's onResult.
        FloatView.getInstance().onDestroyFloatView();
        BaseInfo.gSessionObj = new LoginReturn();
        LogReportUtils.getDefault().onLogoutReport();
        BeSdk.getInstance().onResult(Code.CODE_LOGOUT_SUCCESS, "logout success");
    }

    public void sdkExit(Activity activity) {
        // The game is told true on every call; there is no confirm step here.
        BeSdk.getInstance().onBackPressed();
        LogReportUtils.getDefault().onExitResult();
        callBack.onExitResult(true);
    }

    public void reportBe(Activity activity, UserExtraData userExtraData) {
        LogReportUtils.getDefault().submitExtendData(activity, userExtraData);
    }

    /**
     * Places the order, saves it to BeWorker for polling, then starts ControlCenter's pay.
     */
    public void sdkPay(final Activity activity, final PayParams params) {
        if (isGetOreder) {
            Log.i("an order is being placed, pay ignored");
            return;
        }
        isGetOreder = true;
        payParams = params;
        // The CreateOrder request carries the game's purchase fields unchanged and shows a
        // progress dialog on the activity while it runs.
        HttpUtils.getInstance().postPay_URL()
                .addParams("op", "CreateOrder")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("price", params.getPrice())
                .addParams("productId", params.getProductId())
                .addParams("productName", params.getProductName())
                .addParams("productDesc", params.getProductDesc())
                .addParams("buyNum", params.getBuyNum())
                .addParams("serverId", params.getServerId())
                .addParams("serverName", params.getServerName())
                .addParams("roleId", params.getRoleId())
                .addParams("roleName", params.getRoleName())
                .addParams("extension", params.getExtension())
                .isShowprogressDia(activity, true, "正在下单")
                .build().execute(new CallBackAdapter<PayOrderResult>(PayOrderResult.class) {
            @Override
            protected void onNext(PayOrderResult result) {
                // The server's order id is stored before toJson, so both the saved copy and the
                // check keyed by its hashCode carry it. The order is saved with BeWorker before
                // ControlCenter.pay starts.
                params.setOrderID(result.getInfo().getOrderID());
                String json = params.toJson();
                beWorker.saveOrder(json);
                beWorker.checkOrderResult(params.getOrderID().hashCode(), json, 0);
                LogReportUtils.getDefault().onGetOrderReport(params);
                ControlCenter.getInstance().pay(activity, params, result);
            }

            @Override
            public void onErrorData(int ret, String msg, String url, String mParameters) {
                // Clearing the flag lets the player try again at once; the failure reaches the
                // game through the listener's onPayResult set in initSDK.
                isGetOreder = false;
                BeSdk.getInstance().onPayResult(Code.CODE_PAY_FAIL, msg, params);
            }
        });
    }

    /**
     * The order of the pay in progress.
     */
    public PayParams getPayParams() {
        return payParams;
    }

    public static void registerOAIDObserver(Context context, OAIDObserver observer) {
        // Answers at once, without waiting, using whatever OAID BaseInfo holds now; an unknown
        // OAID is passed as an empty string, never null.
        observer.onOAID(BaseInfo.gOAId == null ? "" : BaseInfo.gOAId);
    }

    public void startGameCenter() {
        showUserCenter();
    }

    /**
     * A tap on the gift notification opens the user center.
     */
    public void registerNotification(Intent intent) {
        showUserCenter();
    }

    private void showUserCenter() {
        // Uses the activity from initSDK, not the caller's. Nothing is shown before initSDK, after
        // that activity is collected, or while it is finishing.
        Activity activity = activityReference == null ? null : activityReference.get();
        if (activity != null && !activity.isFinishing()) {
            new UserCenterDialog().show(activity.getFragmentManager(), "userCenterDialog");
        }
    }

    public void onStart(Activity activity) {
        BeSdk.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        // BeSdk hears each lifecycle event before the report builds do.
        BeSdk.getInstance().onPause(activity);
        LogReportUtils.getDefault().onPauseReport(activity);
    }

    public void onResume(Activity activity) {
        BeSdk.getInstance().onResume(activity);
        LogReportUtils.getDefault().onResumeReport(activity);
    }

    public void onNewIntent(Intent intent) {
        BeSdk.getInstance().onNewIntent(intent);
        LogReportUtils.getDefault().onNewIntentReport(intent);
    }

    public void onStop(Activity activity) {
        BeSdk.getInstance().onStop(activity);
        LogReportUtils.getDefault().onStopReport(activity);
    }

    public void onDestroy(Activity activity) {
        BeSdk.getInstance().onDestroy(activity);
        LogReportUtils.getDefault().onDestroyReport(activity);
    }

    public void onRestart(Activity activity) {
        BeSdk.getInstance().onRestart(activity);
        LogReportUtils.getDefault().onRestartReport(activity);
    }

    public void onConfigurationChanged(Configuration configuration) {
        BeSdk.getInstance().onConfigurationChanged(configuration);
        LogReportUtils.getDefault().onConfigurationChangedReport(configuration);
    }

    public void onSaveInstanceState(Bundle outState) {
        BeSdk.getInstance().onSaveInstanceState(outState);
        LogReportUtils.getDefault().onSaveInstanceStateReport(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        LogReportUtils.getDefault().onActivityResultReport(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission helper gets the answer first, so its pending callback runs before BeSdk
        // and the reports see the result.
        NbxPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        BeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogReportUtils.getDefault().onRequestPermissionsResultReport(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes go only to BeSdk; no report build hears them.
        BeSdk.getInstance().onWindowFocusChanged(hasFocus);
    }
}
