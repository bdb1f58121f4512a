/*
 * Base Android activity that wraps an Egret native runtime around a web game. It fetches the game
 * address from a server, builds and configures an EgretNativeAndroid player for it, shows that
 * player under a loading overlay, and forwards lifecycle and result callbacks to the BeApi SDK
 * singleton. Control runs from getGameUrl to initialize when a response succeeds, then through
 * onUpdateCompleted to enterGame; the overlay's reconnect button re-enters initialize. Subclasses
 * hook in through initTanWan (called from onCreate), setExternalInterfaces and onUpdateCompleted,
 * and through the isLogout and isLogon flags that enterGame and getGameUrl read and reset.
 */
package com.talsaro.gscsaz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.HttpManage;
import cn.sh.Utils;

import com.obmenia.sdk.BeApi;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    public static String TAG = "BaseActivity";
    protected Activity activity;
    /**
     * Address handed to nativeAndroid.initialize; static and overwritten with the server response
     * body each time getGameUrl succeeds.
     */
    public static String gameUrl = "http://10.42.0.209:52971/index_android.html";

    //弹网等待层
    protected FrameLayout waitLayout;
    //注册安卓权限请求
    protected static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Both are set by getGameUrl: qudao holds the WANZI_GAME_ID meta-data integer as text, and
     * webUrl is the WEB_URL string resource with that value appended as the channel query
     * parameter.
     */
    protected static String webUrl = "";
    protected static String qudao = "";

    /**
     * Replaced by Utils.getAPP_gameDir at the start of every initialize call before it reaches the
     * engine config, so this default never reaches the engine from initialize.
     */
    private static String preloadPath = "/sdcard/egretGame/";
    private Button btn_login;
    private List<String> mPermissionList = new ArrayList<>();
    private final int mRequestCode = 100;//注册安卓权限请求权值
    /**
     * When true, the next enterGame sends reloadGame to JS and shows the login layout instead of
     * the game view; enterGame clears it again.
     */
    protected boolean isLogout = false;    //用户是否注销登录；
    /**
     * Reset to false at the start of each getGameUrl; subclasses set it once the game has loaded
     * and read it to decide how a logout is handled.
     */
    protected Boolean isLogon = false;     //是否可以进入游戏

    /**
     * Created on the thread that constructs the activity; it owns the delayed reconnect reveal
     * posted by addWaitLayer, so clearing its callbacks cancels that reveal.
     */
    protected Handler waitHandler = new Handler();

    /**
     * 检查安卓权限是否已经开启
     */
    private void checkPermission() {
        // Cleared first so repeated checks do not accumulate entries from earlier calls.
        mPermissionList.clear();
        //获取需要的权限
        for (int i = 0, k = permissions.length; i < k; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        //如果没有权限，就请求权限
        if (mPermissionList.size() > 0) {
            // Requests the whole permissions array, not only the missing ones; the list only
            // decides whether to ask at all.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }else {
            // With both storage permissions already granted, goes straight to fetching the game
            // address.
            getGameUrl();
        }
    }

    /**
     * Engine player, recreated by every initialize call; addWaitLayer, enterGame and the JS
     * interfaces all use the current instance, so they must run after initialize has assigned it.
     */
    public EgretNativeAndroid nativeAndroid;

    /**
     * Hook for subclasses to react to Message.what codes; this version handles none.
     */
    protected void checkUIMsg(Message msg) {
        switch (msg.what) {
        }
    }


    //添加等待层
    public void addWaitLayer() {
        // Creates a fresh overlay on each call and attaches it to the engine's root frame layout,
        // so it covers the game view that enterGame has just set as content.
        waitLayout = new FrameLayout(activity);
        nativeAndroid.getRootFrameLayout().addView(waitLayout);
        waitLayout.removeAllViews();

        ImageView bgImg = new ImageView(activity);
        bgImg.setImageResource(R.drawable.bg_loading_01);
        bgImg.setScaleType(ImageView.ScaleType.FIT_XY);
        waitLayout.addView(bgImg);

        ImageView loadingImg = new ImageView(activity);
        loadingImg.setImageResource(R.drawable.loading);
        waitLayout.addView(loadingImg);
        // getLayoutParams is non-null here only because addView has already attached the view with
        // FrameLayout default params; casting before addView would throw a NullPointerException.
        FrameLayout.LayoutParams rparams = (FrameLayout.LayoutParams) loadingImg.getLayoutParams();
        // Sizes are raw pixels, not dp, so the 140 by 140 image looks smaller on denser screens.
        rparams.height = 140;
        rparams.width = 140;
        rparams.gravity = Gravity.CENTER;
        loadingImg.setLayoutParams(rparams);
        // The animation from R.anim.img_animation gets a linear interpolator, so it runs at
        // constant speed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        loadingImg.startAnimation(animation);

        final Button waitBtn = new Button(activity);
        waitBtn.setBackgroundResource(R.drawable.reconnect);
        waitLayout.addView(waitBtn);
        rparams = (FrameLayout.LayoutParams) waitBtn.getLayoutParams();
        rparams.width = 252;
        rparams.height = 72;
        rparams.gravity = Gravity.CENTER;
        // Before layout getY returns just the translation (0), so this sets a 350-pixel downward
        // offset from the centred position while gravity stays centred.
        waitBtn.setY(waitBtn.getY() + 350);
        waitBtn.setLayoutParams(rparams);

        final ImageView waitReconnect = new ImageView(activity);
        waitReconnect.setImageResource(R.drawable.lab_reconnect);
        waitLayout.addView(waitReconnect);
        rparams = (FrameLayout.LayoutParams) waitReconnect.getLayoutParams();
        rparams.width = 984;
        rparams.height = 70;
        rparams.gravity = Gravity.CENTER;
        waitReconnect.setLayoutParams(rparams);
        // The button's getY is 350 at this point, so the label sits 200 pixels below centre, which
        // is 150 pixels above the button.
        waitReconnect.setY(waitBtn.getY() - 150);
        waitReconnect.setScaleType(ImageView.ScaleType.FIT_XY);

        // Button and label start hidden and appear only through the delayed runnable below, which
        // subclasses cancel through waitHandler once loading completes.
        waitBtn.setVisibility(View.INVISIBLE);
        waitReconnect.setVisibility(View.INVISIBLE);

        waitBtn.setOnClickListener(new View.OnClickListener() {  //button点击事件
            @Override
            public void onClick(View v) {
                waitBtn.setVisibility(View.INVISIBLE);
                waitReconnect.setVisibility(View.INVISIBLE);
                // Tears down the current engine before initialize builds a new one with the same
                // gameUrl; the address is not fetched again.
                nativeAndroid.exitGame();
                initialize();
            }
        });
        // Unless cancelled first, reveals the reconnect button and label after 10000 ms (10 s);
        // waitHandler.removeCallbacksAndMessages(null) stops this.
        waitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitBtn.setVisibility(View.VISIBLE);
                waitReconnect.setVisibility(View.VISIBLE);
            }
        }, 10000);
    }

    /**
     * 进入游戏页面
     */
    protected void enterGame() {
        // Logout path: tells the running game to reload, then swaps the content back to the login
        // layout and rebinds its button; the engine is not exited here.
        if (isLogout) {
            try {
                isLogout = false;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmd", "reloadGame");
                nativeAndroid.callExternalInterface("nativeToJs", jsonObject.toString());
                setContentView(R.layout.activity_main_yuanshen);
                initButton();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Normal path: keeps the screen awake, shows the engine's root layout as the whole
            // content, then adds the overlay, which needs that root layout.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(nativeAndroid.getRootFrameLayout());
            addWaitLayer();
        }
    }

    protected void getGameUrl() {
        try {
            // Reads the channel id from manifest meta-data; if the package lookup fails, qudao
            // keeps its previous value.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            qudao = String.valueOf(appInfo.metaData.getInt("WANZI_GAME_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared on every fetch, so logout handling treats the player as not yet in the game
        // until loading completes again.
        isLogon = false;
        webUrl = getString(R.string.WEB_URL) + "?channel=" + qudao;
        Log.i(TAG, webUrl);
        //请求游戏地址，失败时3秒后重试
        HttpManage.sendRequest(webUrl,activity, new HttpManage.HttpCallbackListener() {
            @Override
            public void onError(Exception e) {
                // On error, retries every 3000 ms with no limit, and each retry rereads the
                // meta-data and rebuilds webUrl.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getGameUrl();
                    }
                }, 3000);
            }

            @Override
            public void onFinish(String response) {
                // The response body is used verbatim as the game address and immediately starts a
                // fresh engine.
                gameUrl = response;
                initialize();
            }
        });
    }

    protected void initButton() {
        // Looks up login_button in the current content, so it must run after setContentView with
        // the login layout, as enterGame and MainActivity.onCreate do.
        btn_login = findViewById(R.id.login_button);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeApi.getInstance().login(activity);
            }
        });
    }


    /**
     * Hook that onCreate calls after setting the thread policy; empty here, and MainActivity
     * overrides it to start the SDK.
     */
    protected void initTanWan() {
    }

    protected void initialize() {
        preloadPath = Utils.getAPP_gameDir(this);
        // Builds a new engine player on each call; callers that replace a running game call
        // exitGame on the old one first.
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 this returns before configuring the engine, so enterGame is never
        // reached.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }


        /**
         * 引擎相关配置
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = -1;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        /**
         * 设置白鹭预加载页
         */
        nativeAndroid.config.preloadPath = preloadPath;

        /**
         * 初始化白鹭引擎
         */
        setExternalInterfaces();
        Log.e("initialize","initialize");
        // The JS bridge callbacks are registered just before initialize so they exist when the
        // page loads; a failed initialize also returns before enterGame.
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // This hook sits between engine start and showing the game; overrides must call through,
        // or enterGame never runs.
        onUpdateCompleted();
    }

    /**
     * 热更新处理流程编写地方
     */
    protected void onUpdateCompleted() {
        enterGame();
    }

    /**
     * Each lifecycle and result override below calls super first and then hands the same arguments
     * to the BeApi singleton.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BeApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BeApi.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // permitAll lifts every StrictMode thread check, so blocking disk or network work on the
        // main thread is not flagged by the policy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }

        // Runs after the thread policy is set, so SDK setup already runs under it.
        initTanWan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BeApi.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BeApi.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BeApi.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BeApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BeApi.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BeApi.getInstance().onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BeApi.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BeApi.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BeApi.getInstance().onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BeApi.getInstance().onWindowFocusChanged(hasFocus);
    }
    /**
     * 游戏提供API
     */
    protected void setExternalInterfaces() {
        //向JS页面暴露出一个供JS调用的函数，接收一个string类型参数
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            // Echo handler: logs the JS message and sends it straight back through sendToJS with a
            // prefix.
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        //接收到(JS)egret的Event.onState消息，message是erget详细信息
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            // The three @ handlers only log engine state and error events; none of them changes
            // app state.
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onState: " + message);
            }
        });

        //接收到来自(JS)egret的Event.onError，message是erget详细信息
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onError: " + message);
            }
        });

        //接收到来自(JS)egret的Event.onJSError，message是erget详细信息
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onJSError: " + message);
            }
        });
    }


}
