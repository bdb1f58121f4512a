/*
 * Shows a draggable floating icon in a PopupWindow over an activity, and a tap on it opens a
 * UserCenterDialog. The start position comes from the config string read under
 * BUER_FLOATVIEWSTATE. A drag moves the popup, and on release it snaps to the nearer side. A Timer
 * running in the background then slides half the icon off that edge after 3 s of no touch.
 * mScreenX, mScreenY, dx, dy and isPopInRight hold the position that the touch, snap and timer
 * code all read and write. startFloatView has to run first, because it binds the activity and
 * builds the views that everything else uses.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends PopupWindow implements View.OnTouchListener {
    private Activity mContext;
    private ImageButton mFloatView;

    // 屏幕的realHeight/mScreenY
    private int mScreenY = 0;
    // 屏幕的realWidth/mScreenX
    private int mScreenX = 0;
    /**
     * The popup's latest drag position, in screen pixels. dy also carries a start y from showPop,
     * and on release it is copied into mScreenY.
     */
    private int dx;
    private int dy;
    private static FloatView mInstance;
    /**
     * Raw screen coordinates recorded at ACTION_DOWN. Each MOVE is computed as an offset from
     * them.
     */
    private int lastX, lastY;
    private View mFloatLayout;
    /**
     * While true, onClick does not open the user center. ACTION_DOWN resets it to false when the
     * icon is half-shown.
     */
    private boolean mIsFloatViewSmall;

    /**
     * This is one lazily created shared instance. startFloatView rebinds it to the given activity,
     * and onDestroyFloatView lets it go.
     */
    public static FloatView getInstance() {
        if (mInstance == null) {
            mInstance = new FloatView();
        }
        return mInstance;
    }

    /**
     * mContext, the views and mParentView are only assigned through this method, so other public
     * methods do nothing useful, or fail, before it has run.
     */
    public void startFloatView(Activity context) {
        // A popup still showing keeps its old content, so it is taken down to show the new one.
        if (isShowing()) {
            dismiss();
        }
        this.mContext = context;
        initView();
        startTimer();
    }


    private void initView() {
        // The layout, id and drawable are looked up by name through RUtils rather than through
        // compile-time R constants.
        mFloatLayout = LayoutInflater.from(mContext).inflate(RUtils.addRInfo("layout", "buer_service_floatwindow"), null, false);
        mFloatView = mFloatLayout.findViewById(RUtils.addRInfo("id", "img_floatwindows"));
        mFloatView.setBackgroundResource(RUtils.addRInfo("drawable", "buer_toolbar_normalbtn"));
        ViewGroup layout = (ViewGroup) mContext.getWindow().getDecorView();
        // The first child of the activity's decor view serves as the anchor for showAtLocation. If
        // it is null, showPop returns without showing anything.
        mParentView = layout.getChildAt(0);
        mFloatView.setOnTouchListener(this);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsFloatViewSmall) {
                    LogReportUtils.getDefault().onReportInterval("150");
                    UserCenterDialog userCenterDialog = new UserCenterDialog();
                    userCenterDialog.show(mContext.getFragmentManager(), "userCenterDialog");
                }
            }
        });
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mFloatLayout);
        // Has the popup positioned in full-screen coordinates, so the y values taken from the
        // screen height line up with raw touch coordinates.
        setLayoutInScreenEnable(true);
        // From Android P on, if the activity draws into the display cutout, clipping is turned off
        // so the popup can move into that area too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = mContext.getWindow().getAttributes();
            if (attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    || attributes.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                setClippingEnabled(false);
            }
        }
        showPop();
    }


    /**
     * Writes PopupWindow's private mLayoutInScreen field by reflection. Below Lollipop it returns
     * at once. Any reflection failure is printed and leaves the popup unchanged.
     */
    public void setLayoutInScreenEnable(boolean layoutInScreenEnable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            field.setAccessible(layoutInScreenEnable);
            field.set(this, layoutInScreenEnable);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    // 浮标是否成左右半圆状态
    private boolean mIsFloatSmall = false;
    // 计时
    private Timer mTimer;
    /**
     * Counts timer ticks since the last start. startTimer and cancelTimer both reset it to 0.
     */
    private int mCnt;
    // 计时任务
    private TimerTask mTimerTask;
    // 是否在右边
    private boolean isPopInRight = false;

    /**
     * Cancels any earlier Timer first, so only one countdown runs at a time. It also clears the
     * half-state mark so the new countdown starts from a full icon.
     */
    private void startTimer() {
        mIsFloatSmall = false;
        mCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                // 沉寂3s后变半状态
                if (mCnt >= 30) {
                    // The task runs off the UI thread, so the popup move, the animation and the
                    // half-state mark are posted to the view. cancelTimer below stops further
                    // ticks once the icon shrinks.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPopInRight) {
                                getContentView().measure(0, 0);
                                // On the right side, x is recomputed as the real width minus the
                                // measured content width before shrinking. For a width of 1080 and
                                // a content width of 120, x is 960, which puts the right edge at
                                // the screen edge.
                                update(RUtils.getRealScreenWidth(mContext) - getContentView().getWidth(), mScreenY, -1, -1);
                            }
                            toHalfIcon();
                            // 标记为半状态
                            mIsFloatSmall = true;
                        }
                    });
                    // Called from the timer thread itself. The posted Runnable still runs
                    // afterwards, because cancelling only stops future ticks.
                    cancelTimer();
                }

            }
        };
        // Ticks every 100 ms from now on the Timer's own thread, so mCnt counts tenths of a
        // second: 30 is 3 s.
        mTimer.schedule(mTimerTask, 0, 100);
    }


    /**
     * Each field is nulled after it is cancelled, so a second call finds nothing to cancel and
     * only resets mCnt.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }

    public void onDestroyFloatView() {
        // With no activity bound, nothing happens here, and mInstance is kept.
        if (mContext != null) {
            if (isShowing()) {
                // dismiss is run on the UI thread, and any exception from it is only printed. The
                // timer is cancelled whether or not the popup is showing, and the shared instance
                // with its activity and views is dropped.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            cancelTimer();
            mInstance = null;
        }
    }


    private View mParentView;

    /**
     * Returns without showing if there is no anchor or the popup is already showing.
     */
    public void showPop() {
        Log.i("showPop");
        if (mParentView == null) {
            return;
        }
        if (isShowing()) {
            return;
        }
        String floatViewState = CommonUtils.getStringFromMateData(mContext, "BUER_FLOATVIEWSTATE");
        // "top" is checked before "bottom", so a value with both places the icon at y 0. For a
        // value with neither and a screen height of 1920, y is 960. dy gets the same y so that a
        // release with no move keeps it.
        if (floatViewState.contains("top")) {
            mScreenY = 0;
            dy = 0;
        } else if (floatViewState.contains("bottom")) {
            mScreenY = RUtils.getScreenHeight(mContext);
            dy = mScreenY;
        } else {
            mScreenY = RUtils.getScreenHeight(mContext) / 2;
            dy = mScreenY;
        }

        // For the right side, mScreenX is the full real width, not the left edge. The MOVE and
        // snap code subtract the content width from it.
        if (floatViewState.contains("right")) {
            mScreenX = RUtils.getRealScreenWidth(mContext);
            isPopInRight = true;
        } else {
            mScreenX = 0;
        }
        showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP, mScreenX, mScreenY);
        // The popup is shown even when BaseInfo.isShowFloatView is false, but with the icon gone,
        // so showFloatView can reveal it later.
        if (!BaseInfo.isShowFloatView) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    public void showFloatView() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloatView() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the update if the icon's view reports no context.
     */
    public void onResume() {
        if (mFloatView != null) {
            if (mFloatView.getContext() == null) {
                return;
            }
            mFloatView.setVisibility(View.VISIBLE);
        }

    }

    public void onDismiss() {
        if (mFloatView != null) {
            // INVISIBLE hides the icon but keeps its space in the layout, unlike hideFloatView's
            // GONE.
            mFloatView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A touch stops the idle countdown. If the icon is half-shown, the DOWN only slides it
            // back and is consumed, so the view's own click handling never starts for this
            // gesture.
            case MotionEvent.ACTION_DOWN:
                cancelTimer();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                if (mIsFloatSmall) {
                    mIsFloatViewSmall = false;
                    toNormalIcon();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Commits the dragged y as the new base, then restarts the 3 s countdown.
                mScreenY = dy;
                startTimer();
                // 移动距离较小时视为点击
                if (Math.abs((int) event.getRawX() - lastX) >= 10 || Math.abs((int) event.getRawY() - lastY) >= 10) {
                    // Consumed after a drag of 10 px or more on either axis, so onClick does not
                    // open the user center. The view never sees this UP, so its pressed state is
                    // cleared here, or the next touch would click.
                    v.setPressed(false);
                    floatViewToGo();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Offset from the DOWN point plus the base x. On the right, the content width is
                // subtracted because mScreenX is the full width. For lastX 1000, raw x 900,
                // mScreenX 1080 and width 120, dx is -100 + 1080 - 120 = 860.
                dx = (int) event.getRawX() - lastX + mScreenX;
                if (isPopInRight) {
                    int width = getContentView().getWidth();
                    dx -= width;
                }
                // The y offset is added to the y at drag start, since mScreenY only changes on UP.
                dy = (int) event.getRawY() - lastY + mScreenY;
                update(dx, dy, -1, -1);
                break;
            default:
                break;
        }
        // Returning false lets the view's own handling run, so a short tap reaches onClick.
        return false;
    }

    /**
     * Does nothing once the activity is finishing. It also returns when the activity is destroyed,
     * which is checked only above JELLY_BEAN_MR1, where isDestroyed exists.
     */
    public void floatViewToGo() {
        if (mFloatLayout == null || mContext == null || mContext.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && mContext.isDestroyed()) {
            return;
        }
        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        // The icon's left edge is compared with half the real width. For a width of 1080, x below
        // 540 snaps left.
        if (location[0] < RUtils.getRealScreenWidth(mContext) >> 1) {
            mScreenX = 0;
            update(0, mScreenY, -1, -1);
            isPopInRight = false;
        } else {
            // measure(0, 0) measures with unspecified size, so the width is known before the popup
            // is placed flush right. For a real width of 1080 and a content width of 120, the
            // popup goes to x 960.
            getContentView().measure(0, 0);
            mScreenX = RUtils.getRealScreenWidth(mContext);
            update(mScreenX - getContentView().getWidth(), mScreenY, -1, -1);
            isPopInRight = true;
        }
    }

    /**
     * Slides the icon half its own width outward over 1000 ms: left on the left side, right on the
     * right side. For a 100 px icon on the left, it moves to -50. fillAfter keeps the shifted
     * drawing, while the popup's own position stays unchanged.
     */
    private void toHalfIcon() {
        // 开启平移动画
        float fromX = 0;
        float toX = 0;
        if (!isPopInRight) {
            fromX = 0;
            toX = -mFloatView.getWidth() / 2f;
        } else {
            fromX = 0;
            toX = mFloatView.getWidth() / 2f;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(1000);
        animationSet.setRepeatCount(0);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        mFloatView.startAnimation(animationSet);
    }

    /**
     * Reverses toHalfIcon from the half-width offset back to 0 in 250 ms. The side comes from the
     * same isPopInRight flag, so the icon returns along the same edge.
     */
    private void toNormalIcon() {
        float fromX = 0;
        float toX = 0;
        if (!isPopInRight) {
            fromX = -mFloatView.getWidth() / 2f;
            toX = 0;
        } else {
            fromX = mFloatView.getWidth() / 2f;
            toX = 0;
        }
        // 开启平移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(250);
        animationSet.setRepeatCount(0);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        mFloatView.startAnimation(animationSet);
    }
}
