/*
 * Launcher activity that ties the BeApi SDK's login, logout, payment and exit flows to the Egret
 * game set up by BaseActivity. onCreate shows the login layout; the base onCreate then calls
 * initTanWan, which initialises the SDK. A successful init starts login, and a successful login
 * stores the user id and token and begins fetching the game address. Once the game runs, JS sends
 * JSON commands through jsToNative, each with a cmd field, and replies come back through
 * nativeToJs. userID doubles as the logged-in flag: zero blocks handing credentials to the game,
 * and logout restores it.
 */
package com.talsaro.gscsaz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.obmenia.Code;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Static reference set in onCreate and used by the bridge's power, notch and copy commands.
     */
    public static Context context;
    public EditText txt_name;
    public ImageView iv_bar;
    public Button login_button;
    /**
     * Delay in milliseconds before the refetch and re-login that follow an in-game logout;
     * defaults to 500, and JS can change it through setRestartTime.
     */
    private int reStartTime = 500;
    public TextView txt_tip;
    public TextView txt_version;


    private Bundle savedInstanceState;           //应用程序内部状态
    /**
     * Zero means no logged-in user: loading_completed then withholds credentials, and a successful
     * logout resets it to zero.
     */
    private int userID = 0;
    /**
     * Token from the last successful login, sent to the game alongside userID.
     */
    private String userToke;

    /**
     * When true, a submitExtendData call with dataType 5 finishes the activity and ends the
     * process after submitting.
     */
    private Boolean CloseGame = false;
    /**
     * Set in onUpdateCompleted, once the engine has initialised and just before the game is
     * entered.
     */
    private Boolean initCompleted = false;
    private Boolean canClickLogin = false;
    private String useName;
    private int userIDxxx = 0;

    @Override
    protected void checkUIMsg(Message msg) {
        switch (msg.what) {
        }
    }

    @Override
    protected void getGameUrl() {
        super.getGameUrl();
    }

    /**
     * View click handler that opens the SDK login, the same action as the button bound in
     * initButton.
     */
    public void onClickLogin(View v) {
        BeApi.getInstance().login(activity);
    }

    private void initTanWanSDK() {
        // One callback object receives every SDK outcome; init success chains straight into login,
        // so the login dialog appears without a button press.
        BeApi.getInstance().initSDK(this, savedInstanceState, new SDKCallBack() {
            @Override
            public void onInitResult(int code, String message) {
                if (code == Code.CODE_INIT_SUCCESS) {
                    Log.i(TAG, "init success");
                    BeApi.getInstance().login(activity);
                } else {
                    Log.i(TAG, "init code:" + code + ", failed:" + message);
                }
            }

            @Override
            public void onLoginResult(int code, String message, SDKUser user) {
                if (code == Code.CODE_LOGIN_SUCCESS) {
                    // The SDK user id must be a decimal integer string, or Integer.parseInt throws
                    // NumberFormatException out of this callback. Credentials are stored before
                    // the fetch because loading_completed reads them later.
                    userID = Integer.parseInt(user.getUserID());
                    userToke = user.getToken();
                    // Fetching the address only after login means the engine starts for a
                    // logged-in user.
                    getGameUrl();
                }
                Log.i(TAG, "onLoginResult" + message);
            }

            @Override
            public void onLogoutResult(int code, String message) {
                if (code == Code.CODE_LOGOUT_SUCCESS) {
                    Log.i("tanwan", "logout success");
                    userID = 0;
                    // Before the game has loaded (isLogon false), only the login dialog is
                    // reopened.
                    if (!isLogon){//还没进入游戏 直接弹框让其登录
                        BeApi.getInstance().login(activity);
                    }else {
                        // In game, isLogout makes enterGame send reloadGame to JS and return to
                        // the login layout.
                        isLogout=true;
                        enterGame();
                        Log.i(TAG, String.valueOf(reStartTime));
                        // After reStartTime ms (500 by default) the flag is set again, the address
                        // is refetched and login reopens; getGameUrl clears isLogon, and when its
                        // response arrives initialize runs enterGame again, which takes the logout
                        // path because isLogout is true.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isLogout = true;
                                getGameUrl();
                                BeApi.getInstance().login(activity);
                            }
                        }, reStartTime);
                    }
                }
            }

            @Override
            public void onPayResult(int code, String message, PayParams payParams) {
                // Payment outcomes are only logged; nothing is sent to the game from here.
                switch (code) {
                    case Code.CODE_PAY_SUCCESS:
                        Log.i(TAG, "pay success");
                        break;
                    case Code.CODE_PAY_FAIL:
                        Log.i(TAG, "pay fail");
                        break;
                    case Code.CODE_PAY_CANCEL:
                        Log.i(TAG, "pay cancel");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onExtension(ExtensionBean bean) {
            }

            @Override
            public void onExitResult(final boolean isExit) {
                // A confirmation dialog appears only when the SDK reports isExit; 继续游戏 just
                // dismisses it, while 退出游戏 finishes the activity and ends the process with
                // System.exit(0).
                if (isExit) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("确认退出游戏");
                    builder.setCancelable(true);
                    builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.finish();
                            System.exit(0);
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Maps the JS payment body onto PayParams, puts the server-issued order id in the extension
     * field, then starts SDK payment. A missing or mistyped key, "uid" included, throws
     * JSONException inside the try; it is logged, and BeApi.pay is never called.
     */
    private void pay(JSONObject jsonObject, String orderId) throws JSONException {
        Log.i("submitExtendData", String.valueOf(jsonObject));
        try {
            PayParams payParams = new PayParams();
            String userId = jsonObject.getString("uid");
            if(userId==null){
                userId = String.valueOf(userID);
            }
            payParams.setBuyNum(jsonObject.getInt("buyNum"));
            payParams.setCoinNum(jsonObject.getInt("coinNum"));
            payParams.setExtension(orderId);
            payParams.setPrice(jsonObject.getInt("price"));
            payParams.setProductId(jsonObject.getString("productId"));
            payParams.setProductName(jsonObject.getString("productName"));
            payParams.setProductDesc(jsonObject.getString("productDesc"));
            payParams.setRoleId(jsonObject.getString("roleId"));
            payParams.setRoleLevel(jsonObject.getInt("roleLevel"));
            payParams.setRoleName(jsonObject.getString("roleName"));
            payParams.setServerId(jsonObject.getString("serverId"));
            payParams.setServerName(jsonObject.getString("serverName"));
            payParams.setVip(jsonObject.getString("Vip"));
            BeApi.getInstance().pay(activity, payParams);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * 游戏中一些状态的提交
     * jsonObject
     */
    private void submitExtendData(JSONObject jsonObject) throws JSONException {
        // Copies role, guild and account fields from the JS body into UserExtraData and submits
        // them. Every key read here must be present, otherwise JSONException is logged and nothing
        // is submitted.
        try {
            UserExtraData data = new UserExtraData();
            data.setDataType(jsonObject.getInt("dataType"));
            String eventType = jsonObject.getString("eventType");
            String event = jsonObject.getString("additionalParameters");
            if (eventType != "null") {
                data.setEventType(jsonObject.getString("eventType"));
            }
            if (event != "null") {
                data.setAdditionalParameters(jsonObject.getString("additionalParameters"));
            }
            data.setServerID(jsonObject.getString("serverID"));
            data.setServerName(jsonObject.getString("serverName"));
            data.setRoleName(jsonObject.getString("roleName"));
            data.setRoleLevel(jsonObject.getString("roleLevel"));
            data.setRoleID(jsonObject.getString("roleID"));
            data.setMoneyNum(jsonObject.getString("moneyNum"));
            data.setRoleCreateTime(jsonObject.getInt("roleCreateTime"));
            data.setGuildId(jsonObject.getString("guildId"));
            data.setGuildName(jsonObject.getString("guildName"));
            data.setGuildLevel(jsonObject.getString("guildLevel"));
            data.setGuildLeader(jsonObject.getString("guildLeader"));
            data.setPower(jsonObject.getInt("power"));
            data.setOccupationId(jsonObject.getString("professionid"));
            data.setOccupationName(jsonObject.getString("profession"));
            // roleGender 1 maps to MALE; any other value, including 0 or 2, maps to FEMALE.
            data.setSex(jsonObject.getInt("roleGender") == 1 ? "MALE" : "FEMALE");
            data.setVip(jsonObject.getInt("Vip"));
            data.setRoleGradeDesc(jsonObject.getString("roleGradeDesc"));
            data.setRoleGradeUTime(jsonObject.getInt("roleGradeUTime"));
            data.setBalance(jsonObject.getString("balance"));
            data.setTotalPayAmount(jsonObject.getString("totalPayAmount"));
            data.setTotalOnlineTime(jsonObject.getInt("totalOnlineTime"));
            BeApi.getInstance().submitExtendData(activity, data);
            // dataType 5 with CloseGame set ends the process, and only after the data has gone to
            // the SDK.
            if (jsonObject.getInt("dataType") == 5 && CloseGame) {
                CloseGame = false;
                activity.finish();
                System.exit(0);
            }
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    @Override
    protected void initTanWan() {
        // Called from BaseActivity.onCreate, so SDK initialisation starts as the activity is
        // created.
        initTanWanSDK();
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first; the SDK exit flow may then come back through
        // onExitResult.
        BeApi.getInstance().exit(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The login layout is set before super.onCreate, so it is in place when initTanWan starts
        // the SDK; initButton below binds its button.
        setContentView(R.layout.activity_main_yuanshen);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = this;
        Utils.getMobileNetworkSignal(this, this);
        initButton();
    }

    @Override
    public void onDestroy() {  //activity销毁时的回调
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key starts the SDK exit flow; returning false leaves the event unconsumed by
        // this method.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            BeApi.getInstance().exit(this);
        }
        return false;
    }

    @Override
    protected void onUpdateCompleted() {//复写并将initCompleted赋值true
        // Marks the engine as initialised before BaseActivity enters the game.
        initCompleted = true;
        super.onUpdateCompleted();
    }

    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        //JS调用机制 ： JS调用jsToNative将数据发送给native  native响应后 通过nativeAndroid.callExternalInterface("nativeToJs")将指令发送给js  js响应   以此循环

        nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Each message is a JSON object with a cmd string and, for some commands, a body;
                // malformed JSON or a missing key throws JSONException, which is logged and the
                // command dropped.
                try {
                    JSONObject json = new JSONObject(message);
                    String cmd = json.getString("cmd");
                    JSONObject jsonObject = new JSONObject();
                    JSONObject outbody = new JSONObject();
                    Log.i("setExternalInterfaces", json.toString());
                    switch (cmd) {
                        case "loading_completed": {
                            // Removes the overlay, cancels the delayed reconnect reveal and marks
                            // the player as in game, so a later logout takes the reload path.
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            isLogon = true;
                            // With userID 0 no login has succeeded, so no credentials are sent.
                            if(userID==0){//没有认证过 不进入游戏
                                return;
                            };
                            outbody.put("userID", String.valueOf(userID));
                            Log.i("userID",String.valueOf(userID));
                            outbody.put("userToke", userToke);
                            jsonObject.put("cmd", "login_name");
                            // The body is a JSON string nested inside the outer object, e.g.
                            // {"cmd":"login_name","body":"{\"userID\":\"42\",\"userToke\":\"abc\"}"}.
                            jsonObject.put("body", outbody.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", jsonObject.toString());
                            break;
                        }
                        case "openUrl": {//打开浏览器打开URL链接
                            JSONObject body = json.getJSONObject("body");
                            String url = body.getString("url");
                            // Wraps the view intent in a chooser so the user picks which app opens
                            // the link.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(Intent.createChooser(intent, "Browse with"));
                            break;
                        }
                        case "logout": {
                            // Only asks the SDK to log out; the state changes happen in
                            // onLogoutResult when it reports success.
                            BeApi.getInstance().logout(activity);
                            break;
                        }
                        case "closeGame":{
                            activity.finish();
                            System.exit(0);
                            break;
                        }
                        case "setRestartTime": {
                            JSONObject body = json.getJSONObject("body");
                            // Replaces the delay used after logout; it is passed to postDelayed,
                            // so the unit is milliseconds.
                            reStartTime = body.getInt("time");
                            break;
                        }
                        case "getPowerInfo": {
                            String netWorkName = Utils.getNetWorkName(context);
                            // Replies with setPowerInfo carrying the power reading, the network
                            // name and Utils.netLevel.
                            outbody.put("power", Utils.getPowerInfo(context, activity));
                            outbody.put("netName", netWorkName);
                            outbody.put("netLevel", Utils.netLevel);
                            jsonObject.put("cmd", "setPowerInfo");
                            jsonObject.put("body", outbody.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", jsonObject.toString());
                            break;
                        }
                        case "getNotchScreen": {
                            boolean isNotch = NotchScreenUtil.checkNotchScreen(context);
                            jsonObject.put("cmd", "isNotchScreen");
                            // Here body is a plain boolean, not a nested JSON string as in the
                            // other replies.
                            jsonObject.put("body", isNotch);
                            nativeAndroid.callExternalInterface("nativeToJs", jsonObject.toString());
                            break;
                        }
                        case "reStartApp": {
                            break;
                        }
                        case "reStartGame": {
                            // Restarts the engine against the current gameUrl without fetching the
                            // address again.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                        }
                        case "showAgreement": {
                            Log.e("showAgreement", "showAgreement");
                            break;
                        }
                        case "nativePay": {
                            final JSONObject body = json.getJSONObject("body");
                            String url = body.getString("url");
                            // Fetches the given URL first; its JSON response must carry an id,
                            // which pay receives as the order id together with the original body.
                            // Failures of this request are ignored.
                            HttpManage.sendRequest(url,activity, new HttpManage.HttpCallbackListener() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onFinish(String response) {
                                    try {
                                        JSONObject jsonOrderId = new JSONObject(response);
                                        pay(body, jsonOrderId.getString("id"));
                                    } catch (JSONException e) {
                                        Log.i(TAG, " onState message failed to analyze");
                                    }
                                }
                            });
                            break;
                        }
                        case "submitExtendData": {
                            JSONObject body = json.getJSONObject("body");
                            submitExtendData(body);
                            break;
                        }
                        case "delete":
                        {break;}
                        case "copy": {//复制功能实现
                            JSONObject body = json.getJSONObject("body");
                            Utils.copyStr(body.getString("copyString"), context);
                            break;
                        }
                        case "removeWaitLayer": {
                            // Same overlay teardown as loading_completed, but isLogon and the
                            // credentials are left untouched.
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            break;
                        }
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    Log.i(TAG, " onState message failed to analyze");
                }
            }
        });
    }
}
