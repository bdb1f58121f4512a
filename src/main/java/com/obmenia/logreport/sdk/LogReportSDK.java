/*
 * Bridges the host SDK's lifecycle, account, role and payment callbacks to the AppLog analytics
 * library, and puts most conversion events behind a server check first. Register, login, role and
 * checkout events go through onVerifyRule, which posts the event type to a verification endpoint
 * and only fires the AppLog event when the reply's report flag is 1; approved register, login and
 * payment events are then confirmed to a second endpoint by ttReportSuc. Payment results go
 * through onPayReportDirectly, which drops repeated order ids and reports the amount held in
 * moneyCtr. onCreateReport sets mContext and appId, which the later calls read.
 */
package com.obmenia.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.logreport.LogReportAdapter;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.MediaCheckResultWrapper;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * explain : 上报SDK
 */

public class LogReportSDK extends LogReportAdapter{

    /**
     * Sent as user_name for REGISTER confirmations, and used by onVerifyRule when BeSdk has no
     * logged-in user yet.
     */
    private String uname;	//注册时上报的用户名

    private final String TAG = "jrtt";

    /**
     * Event codes sent as the "type" parameter to both endpoints; onNext also switches on them to
     * pick which AppLog event to fire.
     */
    private final int REGISTER = 1, LOGIN = 2, CREATE_ROLE = 3, ROLE_LEAVEL = 4, PAY = 5;
    /**
     * Report flag from the latest PAY verification reply. onVerifyRule(PAY) sets it back to 1
     * before each request, so onPayReport reports unless a reply with another value has arrived
     * since.
     */
    private int payReport = 1;	//默认true

    //订单缓存列表
    private List<String> orders = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void initLogReport(Context context) {
        BaseInfo.gMSId = HumeSDK.getChannel(context);
        Log.i("buer", "tt media site id:"+ BaseInfo.gMSId);
    }

    /**
     * Latest order from onGetOrderReport; the PAY verification reply reads its product fields, so
     * an order arriving before that reply replaces the data the checkout event uses.
     */
    private PayParams mPayParams;
    /**
     * Amount for purchase events. It is zeroed when a PAY check starts and set from the server's
     * money on approval; onPayReportDirectly falls back to the order price while it is 0, e.g.
     * price 6.0 with no reply yet gives 6.
     */
    private int moneyCtr;

    private Context mContext;
    private String appId;//头条申请的产品id

    @Override
    public void onCreateReport(Context context) {
        super.onCreateReport(context);
        com.obmenia.sdk.log.Log.i(TAG, "called method initLogReport()");
        mContext = context;
        // The meta-data int is turned into the string app id, e.g. 123456 becomes "123456".
        appId = "" + CommonUtils.getIntFromMateData(context, "BUER_JRTT_APPIID");
        String channel = CommonUtils.getSiteId(context);
        final InitConfig config = new InitConfig(appId, channel);
        com.obmenia.sdk.log.Log.i(TAG, "头条id = "+ appId);
        config.setUriConfig(0);
        //设置日志
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                com.obmenia.sdk.log.Log.i("tea"+TAG,s + (throwable == null ? "" : ", " +throwable.getMessage()));
            }
        });
        config.setEnablePlay(true);
        // AppLog.start runs 1500 ms later on the main looper instead, after setOaid has stored the
        // OAID preference.
        config.setAutoStart(false);//关闭自启动
        //传递上下文 => activity/application
        AppLog.init(mContext, config);
        //开始 SDK
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setOaid();
                AppLog.start();
            }
        }, 1500L);

        //Activity 页面数据统计
        AppLog.onResume(mContext);
        com.obmenia.sdk.log.Log.i(TAG, "jrtt init end");
    }

    /***
     * 设置OAId
     */
    private void setOaid() {
        // Stores BaseInfo.gOAId as JSON {"id": ...} under key "oaid", only when no id is stored
        // yet; an existing non-empty id is kept. Stored text that is not valid JSON throws inside
        // the try and is swallowed, leaving the preference unchanged.
        if (!TextUtils.isEmpty(BaseInfo.gOAId)) {
            SharedPreferences sp = mContext.getSharedPreferences("device_register_oaid_refine", Context.MODE_PRIVATE);
            if (sp != null) {
                String s = sp.getString("oaid", "");
                try {
                    if (TextUtils.isEmpty(s)) {
                        com.obmenia.sdk.log.Log.i(TAG, "setOaid for jrtt");
                        sp.edit().putString("oaid", new JSONObject().put("id", BaseInfo.gOAId).toString()).apply();
                    } else {
                        JSONObject jsonObject = new JSONObject(s);
                        String id = jsonObject.optString("id", "");
                        if (TextUtils.isEmpty(id)) {
                            com.obmenia.sdk.log.Log.i(TAG, "setOaid for jrtt");
                            sp.edit().putString("oaid", jsonObject.put("id", BaseInfo.gOAId).toString()).apply();
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void onResumeReport(Activity a) {
        // Skipped until onCreateReport has set mContext.
        if (mContext != null) {
            AppLog.onResume(mContext);
            com.obmenia.sdk.log.Log.i(TAG, "AppLog.onResume");
        }
    }

    @Override
    public void onPauseReport(Activity a) {
        super.onPauseReport(a);
        if (mContext != null) {
            AppLog.onPause(mContext);
            com.obmenia.sdk.log.Log.i(TAG, "AppLog.onPause");
        }
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        // Login uses the same verification path; when approved, onNext fires the same register
        // event as REGISTER and then sends a LOGIN confirmation.
        onVerifyRule(LOGIN, null);
    }

    @Override
    public void onGetOrderReport(PayParams params) {
        com.obmenia.sdk.log.Log.i(TAG, "called method onGetOrderReport()");
        this.mPayParams = params;
        // Price is truncated to int, e.g. 6.99 becomes 6, and sent as a string.
        int money = (int) mPayParams.getPrice();//订单金额
        String cp_order_id = mPayParams.getOrderID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", "" + money);
            jsonObject.put("order_id", cp_order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strPay = jsonObject.toString();
        // Starting the PAY check resets payReport to 1 and moneyCtr to 0 before the request is
        // sent.
        onVerifyRule(PAY, strPay);
    }

    @Override
    public void onPayEmulatedReport(PayParams params, String payChannel, boolean is_success) {
        // Emulated results skip the payReport gate but still go through the per-order duplicate
        // check.
        onPayReportDirectly(params, payChannel, is_success);
    }


    @Override
    public void onPayReport(PayParams params, String payChannel, boolean is_success) {
        com.obmenia.sdk.log.Log.i(TAG, "called method onPayReport()");
        // Stays 1 unless the latest PAY verification reply carried a different report value.
        if (payReport == 1) {
            onPayReportDirectly(params, payChannel, is_success);
            com.obmenia.sdk.log.Log.i(TAG, "pay report suc");
        } else {
            com.obmenia.sdk.log.Log.e(TAG, "pay not report");
        }
    }

    /**
     * 支付结果上报, 同一订单只上报一次.
     * @param params
     * @param payChannel 支付渠道
     * @param isSuccess
     */
    private synchronized void onPayReportDirectly(PayParams params, String payChannel, boolean isSuccess) {
        //0. 判断订单缓存列表是否已存在订单号
        if (orders.contains(params.getOrderID())) {
            // The order id is added before anything is reported, so a second call for the same
            // order, real or emulated, ends here. Because the method is synchronized, the check
            // and the add cannot interleave with another call.
            return;
        }
        //立即添加订单号到缓存列表
        orders.add(params.getOrderID());

        //1. check out report
        String productName = params.getProductName();
        String itemName = params.getProductName();
        String itemID = params.getProductId();
        int itemNum  = params.getBuyNum();


        // Still 0 when no approved reply set an amount, or the server returned 0; the order price
        // is then used, truncated to int.
        if (moneyCtr == 0) {
            moneyCtr = (int)params.getPrice();
        }
        GameReportHelper.onEventPurchase(productName, itemName, itemID, itemNum, payChannel, "RMB", isSuccess, moneyCtr);// 订单金额

        //2. get order report suc
        String cp_order_id = params.getOrderID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("money", "" + moneyCtr);
            jsonObject.put("order_id", cp_order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strPay = jsonObject.toString();
        // Confirms the payment with type PAY, so the user name comes from BeSdk's logged-in user.
        ttReportSuc(PAY, strPay);
        com.obmenia.sdk.log.Log.i(TAG, "pay report suc");

    }

    @Override
    public void onRegisterErrorReport(int code, String message) {
        com.obmenia.sdk.log.Log.i(TAG, "called method onRegisterErrorReport()");
        // Register failures are reported straight to AppLog without a server check.
        GameReportHelper.onEventRegister("buer", false);
    }

    @Override
    public void onRegisterReport(Activity a, String username) {
        com.obmenia.sdk.log.Log.i(TAG, "called method onRegisterReport()");
        // Stored before verification because ttReportSuc reads uname for REGISTER confirmations.
        this.uname = username;
        onVerifyRule(REGISTER, null);
    }

    @Override
    public void submitExtendData(Activity a, UserExtraData data) {
        com.obmenia.sdk.log.Log.i(TAG, "called method submitExtendData()");
        // The role level JSON is built for every data type, though only type 4 sends it.
        String role_level = data.getRoleLevel();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("role_level",role_level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strRoleLevel = jsonObject.toString();

        // Only data types 2 and 4 trigger a check; approved CREATE_ROLE and ROLE_LEAVEL replies
        // fire no AppLog event in onNext.
        switch (data.getDataType()) {
            //创建角色的接口。
            case 2:
                onVerifyRule(CREATE_ROLE, null);
                break;
            //角色升级时调用
            case 4:
                onVerifyRule(ROLE_LEAVEL, strRoleLevel);
                break;
        }
    }

    @Override
    public void onEventReport(Object object) {
        com.obmenia.sdk.log.Log.i(TAG, "called method onEventReport()");
    }

    /**
     * 请求接口决定是否可上报
     * @param dataType
     * @param ext_1
     */
    private void onVerifyRule(final int dataType, final String ext_1){
        /**
         * 初始化支付可上报
         */
        if( dataType == PAY){
            payReport = 1;
            moneyCtr = 0;
        }

        // Every check posts ad_id 3, the event type, its extra JSON (null for register, login and
        // role creation), the user name and the app id.
        HttpUtils.getInstance().post().url(BaseService.getSDK_UP_DATA())
                .addParams("ad_id", "3")
                .addParams("type", "" + dataType)
                .addParams("ext_1", ext_1)
                .addParams("user_name", BeSdk.getInstance().getUser() == null ? uname : BeSdk.getInstance().getUser().getUsername())
                .addParams("media_app_id", appId)
                .build()
                .execute(new Callback<MediaCheckResultWrapper>(MediaCheckResultWrapper.class) {
                    @Override
                    protected void onError(int code, String msg, String timestamp) {
                        com.obmenia.sdk.log.Log.e(TAG, "头条校验接口失败 , ret is : "+code + "\n msg is :" + msg);
                        // Only code 0 or codes of 300 and above are retried. The retry counter
                        // is shared by every event type and is not reset, so at most two retries
                        // are ever scheduled by this instance.
                        if(code == 0 || code >= 300){
                            //发生错误时定时重试
                            if (verifyRetries.incrementAndGet() < 3){
                                BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onVerifyRule(dataType, ext_1);
                                    }
                                }, 5 * 1000L);
                            }
                        }

                    }

                    @Override
                    protected void onNext(MediaCheckResultWrapper result) {
                        // Updated from any PAY reply that has info, even when report is not 1, so
                        // a reply of 0 makes later onPayReport calls skip reporting.
                        if (dataType == PAY && result.getInfo() != null) {
                            payReport = result.getInfo().getReport();
                        }
                        // A reply without info, or with report other than 1, fires no event and
                        // only logs.
                        if(result.getInfo() != null && result.getInfo().getReport() == 1){
                            switch (dataType){
                                case REGISTER:
                                case LOGIN:
                                    GameReportHelper.onEventRegister("buer", true);
                                    ttReportSuc(dataType, ext_1);
                                    break;
                                case CREATE_ROLE:
                                    break;
                                case ROLE_LEAVEL:
                                    break;
                                case PAY:
                                    if (result.getInfo() != null){
                                        payReport = result.getInfo().getReport();
                                        // Server-returned amount, truncated to int;
                                        // onPayReportDirectly reports it for this order instead of
                                        // the price.
                                        moneyCtr = (int)result.getInfo().getMoney();
                                    }
                                    com.obmenia.sdk.log.Log.i(TAG, "get order report suc");
                                    // Product fields come from mPayParams, the order of the most
                                    // recent onGetOrderReport call.
                                    GameReportHelper.onEventCheckOut(mPayParams.getProductName(),
                                            mPayParams.getProductName(),
                                            mPayParams.getProductId(),
                                            mPayParams.getBuyNum(),
                                            true,
                                            mPayParams.getProductName(),
                                            "RMB",
                                            true,
                                            moneyCtr);//订单金额由服务器返回
                                    break;
                            }

                        }else{
                            com.obmenia.sdk.log.Log.e(TAG, "not report : " + dataType);
                        }
                    }
                });
    }


    //渠道自有渠道商统计SDK上报
    private void ttReportSuc(int type, String ext) {
        //time , sign
        String user_name;
        // Every type except REGISTER needs BeSdk to have a logged-in user here, since the name
        // comes from getUser().
        if (type == REGISTER){
            user_name = uname;
        }else{
            user_name = BeSdk.getInstance().getUser().getUsername();
        }
        long time = SDKParams.getCurrentTime();
        // The sign is the MD5 of a fixed key followed by the time, and the same time value is sent
        // next to it.
        String sign = MD5.getMD5String("YOUR_REPORT_SIGN_KEY" + time);
        com.obmenia.sdk.log.Log.i("sign : " + sign + "\n" + "user_name : " + user_name);
        HttpUtils.getInstance().post().url(BaseService.getURL_TTREPORT_SUC())
                .addParams("time", time)
                .addParams("ad_id", "3")
                .addParams("user_name", user_name)
                .addParams("sign", sign)
                .addParams("type", ""+type)
                .addParams("ext", ext)
                .addParams("media_app_id", appId)
                .build()
                .execute(new Callback<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onError(int code, String msg, String timestamp) {
                        com.obmenia.sdk.log.Log.e(TAG, "jrtt result report fail , ret is : "+code + "\n msg is : " + msg);
                        // Same retry rule as the verification request, but it counts on
                        // reportRetries, which is shared by every confirmation type and never
                        // reset, so at most two confirmation retries are scheduled in total.
                        if(code == 0 || code >= 300){
                            //发生错误时定时重试
                            if (reportRetries.incrementAndGet() < 3){
                                BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ttReportSuc(type, ext);
                                    }
                                }, 5 * 1000L);
                            }
                        }
                    }

                    @Override
                    protected void onNext(GetVerificationCodeResult collectMsgResult) {
                        // Any other ret value is ignored without a log or a retry.
                        if(collectMsgResult.getRet() == 1){
                            com.obmenia.sdk.log.Log.i(TAG, "jrtt result report suc");
                        }
                    }
                });
    }

    /**
     * Retry counters for the verification and confirmation requests; each starts at 0 and only
     * grows for the life of this instance.
     */
    private AtomicInteger verifyRetries = new AtomicInteger(0);
    private AtomicInteger reportRetries = new AtomicInteger(0);
}
