/*
 * Drives the account login flow as a lazily created singleton. login either starts auto-login,
 * when the preference and saved credentials are present, or adds the login dialog fragment.
 * Auto-login shows a loading popup whose callbacks either post the saved credentials or clear
 * auto-login and call login again. Each successful response is stored in BaseInfo.gSessionObj and
 * handed to startFloatViewService, except in startAutoLogin when isInput is false.
 * startFloatViewService reports the result, closes the login dialog, saves credentials, starts the
 * float view and shows a welcome toast. ThirdLogin posts a signed open id and reports its result
 * directly.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.Code;
import com.obmenia.OauthResp;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.dialog.RegisterQuickDialog;
import com.obmenia.sdk.dialog.callback.SwiAccountCallBack;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.model.ThirdLogin;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;

/**
 * @Package com.obmenia.sdk
 * @Description: 类的描述:   提供对登录、注册的控制功能，使用单例模式省去多次实例化过程，"LoginControl"
 */
public class LoginControl {

    private static LoginControl mLoginControl = null;

    /**
     * Refreshed from CommonUtils on every startFloatViewService call.
     */
    private String mAgentId;
    private String mSiteId;
    private String mDeviceId;

    public static LoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new LoginControl();
        }
        return mLoginControl;
    }

    private LoginControl() {

    }

    public void startFloatViewService(Activity ctx, LoginReturn results, String password, boolean isSave, String channelId, boolean isShowAuthentication) {

        // The login result reaches BeSdk before the dialogs are closed and the float view starts.
        BeSdk.getInstance().loginResult(results);

        mAgentId = CommonUtils.getAgentId(ctx);
        mSiteId = CommonUtils.getSiteId(ctx);
        mDeviceId = CommonUtils.getDeviceParams(ctx);

        // Closes the loading dialog and any login dialog added under the "logindialog" tag.
        // State-loss dismissal lets this run even after the activity has saved its state.
        LoadingDialog.cancelDialogForLoading();
        BaseDialogFragment loginDialog = (BaseDialogFragment) ctx.getFragmentManager().findFragmentByTag("logindialog");
        if (loginDialog != null) {
            loginDialog.dismissAllowingStateLoss();
        }

        // Credentials are stored only when the name and password are both non-empty and the build
        // is official; isSave is passed through to the storage call.
        if (!TextUtils.isEmpty(results.getInfo().getUname())
                && !TextUtils.isEmpty(password)) {
            Log.e("no write ac");
            if (ConnectSDK.isOfficial()) {
                LoginInfoUtils.addLoginInfoToStorage(ctx, results.getInfo().getUname(), password, isSave);
            }
        }

        FloatView.getInstance().startFloatView(ctx);


        //弹出登录提示窗
        View view = LayoutInflater.from(ctx).inflate(RUtils.addRInfo("layout", "buer_dialog_swiaccountloading"), null);
        TextView buer_tv_loading_text = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"));
        buer_tv_loading_text.setText("亲爱的" + results.getInfo().getUname() + ",欢迎回来");
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();

        Log.e("results.getYs_wz_0001().getLogin() : " + (results.getInfo().getYs_wz_0001() != null ? results.getInfo().getYs_wz_0001().getLogin() : null));
        // The authentication callback fires only when the response flag is 1, the caller passed
        // isShowAuthentication, and a callback is registered. The saved-credential path passes
        // true and startAutoLogin passes false. The callback receives getFcm from the response.
        if (results.getInfo().getYs_wz_0001() != null && results.getInfo().getYs_wz_0001().getLogin() == 1
                && isShowAuthentication && ControlCenter.getInstance().getAuthenticationCallback() != null) {
            ControlCenter.getInstance().getAuthenticationCallback().onAuthentication(results.getInfo().getFcm());
        }

    }

    public void startAutoLogin(final Context ctx, final String account, final String password, final boolean isInput, final String channelId, String phpsessid) {
        try {

            // A 32-character password is sent as type 2 and anything else as type 1; for example,
            // a 6-character password gives type 1. A null password throws here and ends in the
            // catch below.
            int typePwd = password.length() == 32 ? 2 : 1;

            // The progress dialog casts ctx to Activity, so ctx must be an Activity.
            HttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", account).addParams("pwd", password).addParams("phpsessid", phpsessid)
                    .addParams("type", "" + typePwd)
                    .isShowprogressDia((Activity) ctx, true, "登录中")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onNext(LoginReturn results) {
                    if (results.getInfo() != null) {
                        BaseInfo.gSessionObj = results;

                        // With isInput false, the session is stored but no dialog, float view or
                        // login result follows.
                        if (isInput) {
                            RegisterQuickDialog.startDialog((Activity) ctx, results.getInfo().getUname(), password);//登录成功后弹出登录提示窗

                            // The save flag comes from the "savepsd" preference and is true when
                            // unset.
                            startFloatViewService((Activity) ctx, results, password, (Boolean) SPUtils.get(ctx, "savepsd", true), channelId, false);
                        }

                    } else {
                        ToastUtils.toastShow(ctx, "登录失败,请稍后再试");
                    }

                }

                @Override
                protected void onError(int ret, String msg, String requestId) {
                    super.onError(ret, msg, requestId);
                    BeSdk.showCommonDialog(((Activity) ctx), ret, msg);
                    // After showing the server message, failure reports CODE_LOGIN_FAIL with an
                    // empty SDKUser.
                    BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                }

                @Override
                protected void onErrorJavaBean(LoginReturn loginReturn) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void login(final Activity ctx, final String channelId) {

        // The float view is destroyed first, even when the activity check below then returns.
        FloatView.getInstance().onDestroyFloatView();

        if (ctx == null || ctx.isFinishing()) {
            Log.i("activity is null or isFinishing");
            return;
        }

        // Auto-login needs all of these: the "isautologin" preference (false when unset), a
        // non-empty saved account and password, and LoginInfoUtils confirming that saved account.
        if ((Boolean) SPUtils.get(ctx, "isautologin", false) && !TextUtils.isEmpty(RUtils.getStringKeyForValue(ctx, "buer_account")) && !TextUtils.isEmpty(RUtils.getStringKeyForValue(ctx, "buer_password")) && LoginInfoUtils.isHaveAccountFormSDCard(ctx, RUtils.getStringKeyForValue(ctx, "buer_account"))) {
            initAutoLogin(ctx, channelId);
            return;
        }

        FragmentManager fm = ctx.getFragmentManager();
        BaseDialogFragment loginDialog = (BaseDialogFragment) fm.findFragmentByTag("logindialog");
        // An existing fragment under the tag means a dialog is already present, so none is added.
        if (loginDialog == null) {

            try {
                //创建一个显示登陆/注册的Dialog用于登陆注册操作
                loginDialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.dialog.LoginDialog").newInstance();
                showLoginDialog(fm, loginDialog);
            } catch (Exception e) {
            }
        }
    }


    private void initAutoLogin(final Activity ctx, final String channelId) {

        // Without a network only a toast is shown, and login does not proceed.
        if (!CommonUtils.isNetWorkAvailable(ctx)) {
            ToastUtils.toastShow(ctx, "网络异常,请检查连接状态或稍后再试");
        } else {
            SwiAccountLoadingPop swiAccountLoadingPop = new SwiAccountLoadingPop(ctx);
            // The popup calls timeOutLogin to continue with the saved account, or swiAccount to
            // switch accounts.
            swiAccountLoadingPop.setswiAccountCallBack(new SwiAccountCallBack() {//超时或切换账号时回调回来
                @Override
                public void timeOutLogin() {

                    String uname = RUtils.getStringKeyForValue(ctx, "buer_account");
                    final String psd = RUtils.getStringKeyForValue(ctx, "buer_password");
                    // Uses the same password-type rule as startAutoLogin, but sends no phpsessid
                    // and shows no progress dialog.
                    int typePwd = psd.length() == 32 ? 2 : 1;

                    HttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", uname).addParams("pwd", psd)
                            .addParams("type", "" + typePwd)
                            .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            if (results.getInfo() != null) {
                                BaseInfo.gSessionObj = results;
                                // Passes isShowAuthentication as true, so this path can trigger
                                // the authentication callback.
                                LoginControl.getInstance().startFloatViewService(ctx, results, psd, true, channelId, true);
                            } else {
                                ToastUtils.toastShow(ctx, "登录失败,请稍后再试");
                            }
                        }

                        @Override
                        protected void onError(int ret, String msg, String requestId) {
                            super.onError(ret, msg, requestId);
                            BeSdk.showCommonDialog(ctx, ret, msg);
                            BeSdk.getInstance().onAuthResult(Code.CODE_LOGIN_FAIL, "UserInfo is Empty caused by " + msg, new SDKUser(), true);
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn loginReturn) {
                        }
                    });
                }

                @Override
                public void swiAccount() {
                    FloatView.getInstance().onDestroyFloatView();
                    // Auto-login is cleared before login is called again; otherwise login would
                    // route straight back to this popup.
                    SPUtils.put(ctx, "isautologin", false);
                    // Login reopens only when the buer_ISTENCENT metadata flag is false.
                    if (!CommonUtils.getBooleanFromMateData(ctx, "buer_ISTENCENT"))
                        LoginControl.getInstance().login(ctx, channelId);
                }
            });
            swiAccountLoadingPop.setOutsideTouchable(false);
            swiAccountLoadingPop.showPop();
        }

    }


    private void showLoginDialog(FragmentManager fm, BaseDialogFragment loginDialog) {
        // Prevents adding the same fragment twice, and commitAllowingStateLoss lets the add go
        // through after state is saved.
        if (loginDialog != null && !loginDialog.isAdded()
                && !loginDialog.isVisible() && !loginDialog.isRemoving()) {
            fm.beginTransaction().add(loginDialog, "logindialog").commitAllowingStateLoss();
        }

    }

    public void ThirdLogin(Context ctx, OauthResp oauthResp) {
        String openId = oauthResp.getOpenId();
        // Login type 258 selects the first type string, and every other value selects the second.
        String loginType = oauthResp.getLoginType() == 258 ? "qq" : "wechat";
        String key = "YOUR_LOGIN_SIGN_KEY";
        // The signature is MD5 of the MD5 of openId plus loginType, followed by the key.
        String loginSign = MD5.getMD5String((MD5.getMD5String(openId + loginType) + key));

        HttpUtils.getInstance().postTHIRD_LOGIN_URL().addParams("openId", openId).addParams("loginType", loginType).addParams("loginSign", loginSign).build().execute(new CallBackAdapter<ThirdLogin>(ThirdLogin.class) {
            @Override
            protected void onNext(ThirdLogin thirdLogin) {
                // The third-party result replaces the session and goes straight to BeSdk, without
                // the float view or toast steps.
                BaseInfo.gSessionObj = thirdLogin;
                BeSdk.getInstance().loginResult(thirdLogin);
            }
        });

    }

}
