/*
 * Keeps one process-wide SDK object that holds the logged-in user, the SDK parameters and the
 * listeners, and routes login results and host activity lifecycle events to them. The host calls
 * onAppAttachBaseContext and onAppCreate from its Application, then forwards activity callbacks,
 * which are fanned out to registered MainActivityCallback objects. A login arrives either directly
 * through loginResult or through the extLogin request in onLoginResult. Both paths keep the user
 * in memory and under the "USER" preference key, from which getUser reloads it lazily. Results
 * reach the game through the SDKListener set with setSDKListener, and optionally through a
 * third-party auth listener.
 */
package com.obmenia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.plugin.PayPlugin;
import com.obmenia.plugin.UserPlugin;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtLoginResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.ContextHolder;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.crash.CrashHandler;
import com.obmenia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SDKListener only to forward each callback to the listener set through setSDKListener;
 * with no listener set, results are dropped.
 */
@Keep
public class BeSdk implements SDKListener
{
    /**
     * In-memory copy of the logged-in user; loginResult and the extLogin success path set it and
     * persist it as JSON under the "USER" preference key.
     */
    private SDKUser user = null;

    private SDKListener sdkListener;

    public Application application;

    /**
     * Optional listener for extLogin outcomes; when set, it also takes over error display from
     * showCommonDialog in onLoginResult's onError.
     */
    private onThirdSDKAuthResultListener onAuthResult;

    /**
     * Filled in onAppAttachBaseContext; getSDKParams returns null before that.
     */
    private SDKParams developInfo;

    private static BeSdk instance;

    /**
     * Bound to the main looper at construction, so runOnMainThread posts to the UI thread whatever
     * thread calls it.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered activity callbacks in insertion order; setActivityCallback ignores null and any
     * callback already present by equals.
     */
    private List<MainActivityCallback> activityCallbacks = new ArrayList<>(1);

    private BeSdk()
    {
    }

    @Keep
    public static BeSdk getInstance()
    {
        // Created on the first call and returned unchanged afterwards.
        if (instance == null)
        {
            instance = new BeSdk();
        }
        return instance;
    }

    @Keep
    public SDKParams getSDKParams()
    {
        return developInfo;
    }

    @Keep
    public Application getApplication()
    {
        // Falls back to the context kept by ContextHolder when onAppCreate has not stored the
        // application; the cast requires that context to be an Application.
        if (null == application)
            application = (Application) ContextHolder.getContext();
        return application;
    }

    @Keep
    public SDKUser getUser()
    {
        // Lazily reloads the user from the "USER" preference JSON when none is in memory; an empty
        // value or a parse error leaves it null, and the read is retried on the next call.
        if (null == user)
        {
            String json = (String) SPUtils.get(getInstance().getApplication(), "USER", "");
            if (!TextUtils.isEmpty(json))
            {
                try
                {
                    user = (SDKUser) JsonUtils.fromJson(json, SDKUser.class);
                }
                catch (Exception e)
                {
                }
            }
        }
        return user;
    }

    @Keep
    public Handler getMainThreadHandler()
    {
        return mainThreadHandler;
    }

    public void setSDKListener(SDKListener listener)
    {
        this.sdkListener = listener;
    }

    @Keep
    public void setActivityCallback(MainActivityCallback activityCallback)
    {
        if (!activityCallbacks.contains(activityCallback) && (activityCallback != null))
        {
            activityCallbacks.add(activityCallback);
        }
    }

    @Keep
    public void onAppCreate(Application application)
    {//在Application的onCreate()中调用
        // Stored in every process, but the SDK parts below are initialized only in the main
        // process, where the process name equals the package name.
        this.application = application;
        if (isMainProcess(application))
        {//只在主进程初始化
            ControlCenter.getInstance().initPlatform(application);
            ContextHolder.init(application);
            CrashHandler.getInstance().init(application);
            LogReportUtils.getDefault().initLogReport(application);
            DoMain.check(application);

        }
    }

    @Keep
    public void onAppAttachBaseContext(Application application, Context base)
    {//在Application的attachBaseContext(Context base)中调用
        // attachBaseContext runs before Application.onCreate, so getSDKParams returns these
        // parameters from then on.
        developInfo = PluginFactory.getInstance().getSDKParams(base);
        ClassInvokeUtils.closeAndroidPDialog();   //在9.0以上报警
        com.obmenia.sdk.log.Log.init(application);
    }

    @Keep
    public void initThird(Activity activity)
    {
        try
        {
            // If user plugin init throws, pay plugin init is skipped; the exception is only
            // printed.
            UserPlugin.getInstance().init(activity);
            PayPlugin.getInstance().init(activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Keep
    public void runOnMainThread(Runnable runnable)
    {
        if (mainThreadHandler != null)
        {
            mainThreadHandler.post(runnable);
        }
    }

    @Override
    @Keep
    public void onResult(int resultCode, String msg)
    {
        if (sdkListener != null)
        {
            sdkListener.onResult(resultCode, msg);
        }
    }

    @Override
    @Keep
    public void onPayResult(int resultCode, String msg, PayParams payParams)
    {
        if (sdkListener != null)
        {
            sdkListener.onPayResult(resultCode, msg, payParams);
        }
    }

    @Override
    @Keep
    public void onAuthResult(int resultCode, String msg, SDKUser authResult, boolean isCallBackCP)
    {
        if (sdkListener != null)
        {
            sdkListener.onAuthResult(resultCode, msg, authResult, isCallBackCP);
        }
    }

    /**
     * The user is stored before reports and the listener run, so getUser inside the callback sees
     * the new user. CODE_LOGIN_SUCCESS with "suc" is the success code this class sends, and
     * CODE_LOGIN_FAIL is the failure code.
     */
    public void loginResult(LoginReturn loginReturn)
    {
        // Maps uid, uname, fcm, the bind-phone flag and the session id (as token) into a fresh
        // SDKUser.
        SDKUser mSDKUser = new SDKUser();
        mSDKUser.setUserID(loginReturn.getInfo().getUid());
        mSDKUser.setUsername(loginReturn.getInfo().getUname());
        mSDKUser.setFcm(loginReturn.getInfo().getFcm());
        mSDKUser.setBindPhone(loginReturn.getInfo().getBindPhone());
        mSDKUser.setToken(loginReturn.getSessionId());
        user = mSDKUser;
        try
        {
            // A failed JSON write is ignored, leaving the user valid in memory but not saved for a
            // later getUser reload.
            SPUtils.put(getInstance().getApplication(), "USER", JsonUtils.toJson(user));
        }
        catch (Exception e)
        {

        }
        LogReportUtils.getDefault().onLoginReport(loginReturn);
        LogReportUtils.getDefault().onRetainReport(getInstance().getApplication());

        if (sdkListener != null)
        {
            sdkListener.onAuthResult(Code.CODE_LOGIN_SUCCESS, "suc", mSDKUser, true);
        }


    }


    @Keep
    public void onLoginResult(final Activity activity, final String extension, final boolean isCallBackToCp)
    {
        // Posts an extLogin call with the extension to the base URL; the progress dialog gets the
        // activity, the isCallBackToCp flag and the buer_serverentering string resolved through
        // RUtils.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("extLogin")
                .addParams("extension", extension)
                .isShowprogressDia(activity,isCallBackToCp,activity.getString(RUtils.addRInfo("string","buer_serverentering")))
                .build().execute(new Callback<ExtLoginResult>(ExtLoginResult.class)
        {
            @Override
            protected void onNext(ExtLoginResult extLoginBean)
            {
                // Closes the loading dialog before either outcome is reported.
                LoadingDialog.cancelDialogForLoading();
                if (extLoginBean.getInfo() != null)
                {
                    // A non-null info is stored and persisted under "USER" as in loginResult; the
                    // third-party listener hears first, then sdkListener gets success with the
                    // caller's isCallBackToCp.
                    user =extLoginBean.getInfo();
                    try
                    {
                        SPUtils.put(getInstance().getApplication(), "USER", JsonUtils.toJson(user));
                    }
                    catch (Exception e)
                    {
                    }
                    if (onAuthResult != null)
                        onAuthResult.onAuthResult(true, extLoginBean.getRet(), extLoginBean.getMsg(), extLoginBean);
                    if (sdkListener != null)
                    {
                        Log.i("onAuthResult now");
                        sdkListener.onAuthResult(Code.CODE_LOGIN_SUCCESS, "suc", extLoginBean.getInfo(),isCallBackToCp);
                    }
                }
                else
                {
                    // A reply without info is treated as a login failure: the stored user is left
                    // unchanged, and sdkListener gets an empty SDKUser rather than null.
                    Log.e("extLoginBean.getInfo is null");
                    if (onAuthResult != null)
                        onAuthResult.onAuthResult(false, extLoginBean.getRet(), "接口请求错误,extLoginBean.getInfo() is null", null);
                    if (sdkListener != null)
                    {
                        Log.i("onAuthResult now");
                        sdkListener.onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + extLoginBean.getMsg(), new SDKUser(),isCallBackToCp);
                    }
                }
            }

            // Only sdkListener hears about this error, with CODE_LOGIN_FAIL and an empty SDKUser.
            @Override
            public void onErrorData(int ret, String msg, String url, String mParameters)
            {
                if (sdkListener != null)
                {
                    Log.i("onAuthResult now");
                    sdkListener.onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + msg, new SDKUser(),isCallBackToCp);
                }
            }

            @Override
            protected void onError(int ret, String errorMsg, String requestId)
            {
                LoadingDialog.cancelDialogForLoading();
                Log.e("接口请求错误onError：" + errorMsg);
                // A registered third-party listener takes the error alone; otherwise a dialog is
                // shown, e.g. errorMsg "timeout" with requestId "r1" becomes "timeout\nrequestId :
                // r1".
                if (onAuthResult != null)
                    onAuthResult.onAuthResult(false, ret, errorMsg, null);
                else
                {
                    String msg;
                    if (!TextUtils.isEmpty(requestId))
                        msg = errorMsg + "\n" + "requestId : " + requestId;
                    else msg = errorMsg;
                    showCommonDialog(activity, ret, msg);
                }
            }
        });
    }


    public static void showCommonDialog(final Activity activity, int ret, String msg)
    {
        // The QQ_GROUP preference supplies a URI string; when it is empty the dialog is set to
        // show one button.
        final String qq = (String) SPUtils.get(activity, "QQ_GROUP", "");
        CommonDialog dialog = CommonDialog.getInstance();
        dialog.setTitle("温馨提示")
                .setContent("亲爱的玩家，您好！登录异常[" + ret + ":" + msg + "]，若有需要请联系客服协助解决。")
                .setShowOneBtn(TextUtils.isEmpty(qq))
                .setDiaCancelable(false);
        dialog.setRightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The intent carries only data and no action; if starting it throws, e.g. when
                    // no activity handles it, a toast is shown instead.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(qq));
                    activity.startActivity(intent);
                }
                catch (Exception e)
                {
                    ToastUtils.toastShow(activity, "未安装手Q或安装的版本不支持");
                }
            }
        });
        // CommonDialog.getInstance supplies the dialog, shown through the activity's
        // FragmentManager under the tag "onAuthResult".
        dialog.show(activity.getFragmentManager(), "onAuthResult");
    }

    /**
     * Each lifecycle forwarder below passes the event to every registered MainActivityCallback in
     * registration order.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed()
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onBackPressed();
            }
        }
    }

    public void onCreate(final Activity activity, final Bundle savedInstanceState)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onCreate(activity, savedInstanceState);
            }
        }

    }

    public void onStart(final Activity activity)
    {
        // resumeUnityPlayer runs before any registered callback sees onStart.
        ClassInvokeUtils.resumeUnityPlayer(activity);
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onStart(activity);
            }
        }
    }

    public void onPause(final Activity activity)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onPause(activity);
            }
        }
    }

    public void onResume(final Activity activity)
    {
        // The float view resumes only when a user is known, and the check may trigger getUser's
        // preference reload.
        if (getUser() != null)
            FloatView.getInstance().onResume();
        // resumeCocos2dx runs on every resume, after the float view check and before the
        // callbacks.
        ClassInvokeUtils.resumeCocos2dx(activity);
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onResume(activity);
            }
        }
    }

    public void onNewIntent(final Intent newIntent)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onNewIntent(newIntent);
            }
        }
    }

    public void onStop(final Activity activity)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onStop(activity);
            }
        }
    }

    public void onDestroy(final Activity activity)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onDestroy(activity);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onSaveInstanceState(outState);
            }
        }
    }

    public void onRestart(final Activity activity)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onRestart(activity);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (activityCallbacks != null)
        {
            for (MainActivityCallback a : activityCallbacks)
            {
                a.onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Keep
    public interface onThirdSDKAuthResultListener
    {
        /**
         * On success extLoginResult carries the reply; on failure it is null.
         */
        void onAuthResult(boolean isSuc, int ret, String msg, ExtLoginResult extLoginResult);
    }

    @Keep
    public void setOnAuthResultListener(onThirdSDKAuthResultListener listener)
    {
        // Replaces any earlier listener; passing null restores the dialog-based error handling in
        // onLoginResult.
        this.onAuthResult = listener;
    }


    @Keep
    public static boolean isMainProcess(Context context)
    {
        // Any exception while resolving names yields true, so initialization runs rather than
        // being skipped; a null process name yields false.
        try
        {
            String pkgName = context.getPackageName();
            String procName = getCurProcessName(context);
            return pkgName.equals(procName);
        }
        catch (Exception e)
        {

        }
        return true;
    }

    private static String getCurProcessName(Context context)
    {
        // Scans running app processes for this pid and returns null when none matches; a null list
        // would throw inside the loop, and isMainProcess catches that.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
        {

            if (appProcess.pid == pid)
            {

                return appProcess.processName;
            }
        }
        return null;
    }


}
