/*
 * Shows a full-screen, non-focusable loading popup that greets the account by name and offers a
 * switch-account button, and runs a short countdown while it is up. showPop displays it and starts
 * a Timer whose task only posts message 1 to mHandler, so the countdown and any dismissal run on
 * the handler's thread rather than on the timer thread. When the countdown runs out, the popup
 * closes and the callback's timeOutLogin fires. Pressing the button instead stops the countdown,
 * fires swiAccount and closes the popup.
 */
package com.obmenia.sdk.popwindows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.dialog.callback.SwiAccountCallBack;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.DisplayUtil;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class SwiAccountLoadingPop extends PopupWindow implements View.OnClickListener {
    private View mFloatLayout;
    private Activity context;
    private Button buer_btn_swi_account;
    private SwiAccountCallBack swiAccountCallBack;
    private TextView buer_tv_loading_text;
    private String name = "";
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Milliseconds left in the countdown; startTimer resets it to 2000 and each tick lowers it by
     * 1000.
     */
    private long duration = 2000;

    public SwiAccountLoadingPop(Activity context) {
        super(context);
        this.context = context;

        // 绑定布局
        initView();
    }

    /**
     * 绑定弹窗回调
     *
     */
    public void setswiAccountCallBack(SwiAccountCallBack swiAccountCallBack) {
        this.swiAccountCallBack = swiAccountCallBack;
    }

    private boolean isShowing = true;
    // 使用一个handler来进行连续的及时循环
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ticks arrive at 0, 1000 and 2000 ms and take duration to 1000, 0 and then -1000, so
            // the timeout fires on the third tick, about two seconds after showing.
            duration -= 1000;
            Log.i("startTimer", "startTimer" + duration);
            if (duration < 0) {
                stopTimer();
                if (context != null && isShowing) {
                    SwiAccountLoadingPop.this.dismiss();
                }
                if (swiAccountCallBack != null) {
                    swiAccountCallBack.timeOutLogin();
                }
            }
        }
    };

    /**
     * Both fields are nulled after cancelling, so a repeated call does nothing. A tick already
     * posted to the handler is dropped as well.
     */
    private void stopTimer() {
        mHandler.removeMessages(1);
        try {
            if (null != mTask) {
                mTask.cancel();
                mTask = null;
            }
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("stopTimer:" + e.getMessage());
        }
    }

    private void initView() {
        // 初始化视图
        mFloatLayout = LayoutInflater.from(context).inflate(RUtils.addRInfo("layout", "buer_pop_swiaccountloading"), null, false);
        name = RUtils.getStringKeyForValue(context, "buer_account");
        buer_btn_swi_account = (Button) mFloatLayout.findViewById(RUtils.addRInfo("id", "buer_btn_swi_account"));
        buer_btn_swi_account.setVisibility(View.VISIBLE);
        buer_btn_swi_account.setOnClickListener(this);
        buer_tv_loading_text = (TextView) mFloatLayout.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"));
        buer_tv_loading_text.setText("亲爱的" + name + "，登录中");
        setFocusable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mFloatLayout);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x0000));
    }

    public void showPop() {
        // Blocks a second show, which would start a second timer, and blocks showing over a
        // finishing Activity.
        if (!isShowing() && !context.isFinishing()) {
            try {
                showAtLocation(mFloatLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        0, DisplayUtil.dip2px(context, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if showAtLocation threw, so the timeout callback can still follow a failed
            // show.
            startTimer();
        }
    }

    public void startTimer() {
        duration = 2000;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // A zero delay makes the first tick immediate; ticks then repeat every second until
        // stopTimer cancels them.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * However the popup goes, its countdown goes with it, so no timeout follows.
     */
    @Override
    public void dismiss() {
        stopTimer();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Stopping first keeps a queued tick from also reporting a timeout after the user chose to
        // switch.
        stopTimer();
        if (swiAccountCallBack != null) {
            swiAccountCallBack.swiAccount();
        }
        this.dismiss();
    }
}
