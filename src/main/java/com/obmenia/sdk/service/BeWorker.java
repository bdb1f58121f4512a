/*
 * Runs one background looper thread that re-queries unfinished payment orders and checks for
 * unclaimed game gifts, posting a notification when it finds one. The public methods only post
 * messages to the worker handler, which exists only after onLooperPrepared, so calls made before
 * the thread is running are dropped. Fixed message codes 1 to 5 handle counters, the cached order
 * file and the gift check. Any other code is the hash of an order ID, and its message carries the
 * order JSON to query. A pending order is cached in one file in the app cache directory, read
 * again at startup, and deleted once the order succeeds or reaches its query limit.
 */
package com.obmenia.sdk.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.logreport.LogReportUtils;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.receiver.NotificationBroadcast;
import com.obmenia.sdk.utils.FileIODriver;
import com.obmenia.sdk.utils.FileIOUtils;
import com.obmenia.sdk.utils.HardWareUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询与礼包通知的工作线程
 */
public final class BeWorker extends HandlerThread implements Handler.Callback {

    /**
     * 查询订单的限定时间单位, 单位: 毫秒，5s
     */
    public static final long LIMIT_CHECK_ORDER_UNIT_TIME = 5 * 1000L;

    /**
     * 是否已发送礼包通知
     */
    public volatile static boolean notifyNotification = false;

    /**
     * Handler on this thread's looper; it is null until onLooperPrepared, and each public method
     * checks it before posting.
     */
    private Handler worker;
    /**
     * Attempt counts keyed by the order hash as a string; only handleMessage and onLooperPrepared
     * touch it, both on the worker thread, so the plain HashMap needs no locking.
     */
    private HashMap<String, AtomicInteger> checkCounter;
    private final int MSG_REMOVE_COUNTER = 1;
    private final int MSG_SAVE_ORDER = 2;
    private final int MSG_CHECK_LOCAL_ORDER = 3;
    private final int MSG_REMOVE_ORDER = 4;
    private final int MSG_CHECK_GAME_GIFT = 5;

    /**
     * 订单最多查询5次
     */
    private final int LIMIT_CHECK_ORDER_TIME = 5;

    private Context context;
    /**
     * Set only after super.start returns, so a start that throws leaves it false.
     */
    private volatile boolean started = false;
    private final String ORDR_FILE = "buer_bucket.ini";
    /**
     * Held weakly so this long-lived thread does not keep a closed Activity alive; it is used only
     * to show toasts.
     */
    private WeakReference<Activity> activityReference;

    public BeWorker(String name) {
        super(name);
        this.context = BeSdk.getInstance().getApplication();
    }

    public void setActivityReference(WeakReference<Activity> activityReference) {
        this.activityReference = activityReference;
    }

    @Override
    public synchronized void start() {
        try {
            // A thread may be started only once; the flag and synchronized make repeat calls do
            // nothing, and any exception from starting is swallowed.
            if (!isStarted()) {
                super.start();
                started = true;
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Created here because the looper is ready on this thread at this point; the cached-order
        // check runs right away, so an order saved by an earlier run is queried again.
        if (worker == null) worker = new Handler(getLooper(), this);
        if (checkCounter == null) checkCounter = new HashMap<>();
        checkLocalOrder();
    }

    @Override
    public boolean quit() {
        // Returns false without stopping the looper, so the worker cannot be shut down through
        // quit or quitSafely.
        return false;
    }

    @Override
    public boolean quitSafely() {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REMOVE_COUNTER: {
                // arg1 holds the order's message code. Dropping its counter lets a later query of
                // the same order start again at 1, and the cached order file is deleted too.
                checkCounter.remove(String.valueOf(msg.arg1));
                removeLocalOrder();
                break;
            }
            case MSG_SAVE_ORDER: {
                if (msg.obj != null) {
                    FileIODriver fileIODriver = new FileIODriver.Builder()
                            .setFileParentPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                            .setFileName(ORDR_FILE)
                            .setFileContent((String) msg.obj)
                            .build();
                    FileIOUtils.getInstance().write(context, fileIODriver);
                }
                break;
            }
            case MSG_CHECK_LOCAL_ORDER: {
                FileIODriver fileIODriver = new FileIODriver.Builder()
                        .setFileParentPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                        .setFileName(ORDR_FILE)
                        .build();
                String order = FileIOUtils.getInstance().read(context, fileIODriver);
                if (!TextUtils.isEmpty(order)) {
                    PayParams payParams = new PayParams().fromJson(order);
                    // The hash of the order ID becomes the message code, so queries for this order
                    // replace each other in the queue; a delay of 0 queries at once.
                    checkOrderResult(payParams.getOrderID().hashCode(), order, 0);
                }
                break;
            }
            case MSG_REMOVE_ORDER: {
                FileIODriver fileIODriver = new FileIODriver.Builder()
                        .setFileParentPath(BeSdk.getInstance().getApplication().getCacheDir().getPath())
                        .setFileName(ORDR_FILE)
                        .build();
                FileIOUtils.getInstance().delete(context, fileIODriver);
                break;
            }
            case MSG_CHECK_GAME_GIFT: {
                checkGameGiftCode();
                break;
            }
            default: {
                // Any code other than 1 to 5 is an order query, and a message without a body is
                // ignored.
                if (msg.obj == null) break;
                String hashCode = String.valueOf(msg.what);
                String payParams = msg.obj.toString();
                // Worked example: the first message sets the count to 1 and queries. Messages 2 to
                // 5 raise it to 2 through 5 and query again. The sixth raises it to 6, above
                // LIMIT_CHECK_ORDER_TIME, and the order is dropped, so at most five queries go out
                // per order.
                AtomicInteger counter = checkCounter.get(hashCode);
                if (counter == null) {
                    checkCounter.put(hashCode, new AtomicInteger(1));
                    checkOrderResult(payParams, 1);
                } else {
                    if (counter.incrementAndGet() > LIMIT_CHECK_ORDER_TIME) {
                        removeCounter(msg.what);
                    } else {
                        checkOrderResult(payParams, counter.get());
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * 时间间隔, 单位: 毫秒
     *
     * @param msgWhat 消息ID
     * @param delay   间隔时间
     */
    public void checkOrderResult(int msgWhat, String paramsJson, long delay) {
        if (worker != null) {
            // Removing earlier messages with the same code first keeps at most one pending query
            // per order.
            worker.removeMessages(msgWhat);
            Message message = Message.obtain(worker);
            message.what = msgWhat;
            message.obj = paramsJson;
            worker.sendMessageDelayed(message, delay);
        }
    }

    /**
     * 移除消息
     *
     * @param msgWhat 消息ID
     */
    private void removeCounter(int msgWhat) {
        if (worker != null) {
            // Clears any queued query for the order before posting the removal message, so no
            // query runs after the order is given up.
            worker.removeMessages(msgWhat);
            Message message = Message.obtain(worker);
            message.what = MSG_REMOVE_COUNTER;
            message.arg1 = msgWhat;
            message.sendToTarget();
        }
    }

    /**
     * 保存订单
     *
     * @param orderParamsStr 需要保存的订单对象的JSON字符串
     */
    public void saveOrder(String orderParamsStr) {
        if (worker != null) {
            Message message = Message.obtain(worker);
            message.what = MSG_SAVE_ORDER;
            message.obj = orderParamsStr;
            // The write happens on the worker thread, always to the same single file in the cache
            // directory.
            worker.sendMessageDelayed(message, 0);
        }
    }

    /**
     * 检查本地订单
     */
    public void checkLocalOrder() {
        if (worker != null) {
            worker.sendEmptyMessage(MSG_CHECK_LOCAL_ORDER);
        }
    }

    /**
     * 移除本地缓存的订单文件
     */
    public void removeLocalOrder() {
        if (worker != null) {
            worker.sendEmptyMessage(MSG_REMOVE_ORDER);
        }
    }

    /**
     * 检查游戏礼包领取回调通知
     */
    public void checkGameGift() {
        if (worker != null)
            worker.sendEmptyMessage(MSG_CHECK_GAME_GIFT);
    }

    /**
     * 检查订单是否完成
     *
     * @param payParams 订单对象的JSON字符串
     */
    private void checkOrderResult(String payParams, int tempCount) {
        JSONObject jsonObject = null;
        try {
            // A body that is not valid JSON leaves jsonObject null, so nothing is queried or
            // rescheduled and the counter stays as it is.
            jsonObject = new JSONObject(payParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            final PayParams params = new PayParams().fromJson(jsonObject);
            final String paymentChannel = jsonObject.optString("paymentChannel");
            // The number in the log is tempCount plus one.
            Log.e("第" + (tempCount + 1) + " 次失败查询, 订单id: " + params.getOrderID());
            HttpUtils.getInstance()
                    .postPay_URL()
                    .addParams("op", "Payquery")
                    .addParams("oi", params.getOrderID())
                    .addParams("gmi", BaseInfo.gAppId)
                    .build()
                    .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                        @Override
                        protected void onNext(WebPayPayquery t) {
                            // Only an info.success equal to "1" counts as paid; that drops the
                            // counter, deletes the cached file and reports the payment as
                            // successful.
                            if (t.getInfo() != null && t.getInfo().getSuccess().equals("1")) {
                                // 订单成功
                                removeCounter(params.getOrderID().hashCode());
                                LogReportUtils.getDefault().onPayReport(params, paymentChannel, true);
                            } else {
                                // 继续发送由本地控制, 延期查询
                                checkOrderResult(params.getOrderID().hashCode(), payParams, LIMIT_CHECK_ORDER_UNIT_TIME);
                            }
                        }

                        @Override
                        protected void onError(int code, String msg, String localMsg) {
                            super.onError(code, msg, localMsg);
                            // 继续发送由本地控制, 延期查询
                            checkOrderResult(params.getOrderID().hashCode(), payParams, LIMIT_CHECK_ORDER_UNIT_TIME);
                        }

                    });
        }
    }

    private void checkGameGiftCode() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("gamecode")
                .build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean t) {
                        if (t.getData() != null) {
                            // Scans from the last item to the first and stops at the first
                            // reachable gift not yet marked as had, so one check posts at most one
                            // notification.
                            for (int i = t.getData().size() - 1; i >= 0; i--) {
                                if (t.getData().get(i).reachable() == 1
                                        && t.getData().get(i).getHad() != 1) {
                                    notifyNotification();
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 发送可领取礼包的通知，通知不可用时改为提示
     */
    @Deprecated
    private void notifyNotification() {
        String notificationStr = "您的账号中有可领取的礼包";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 24 the manager can report whether notifications are off. In that case a toast
        // is shown instead, if an Activity was set, and the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled()) {
            if (activityReference != null) {
                ToastUtils.toastShow(activityReference.get(), notificationStr);
            }
            return;
        }
        final String title = context.getResources().getString(RUtils.addRInfo("string", "app_name"));
        final String channelId = "Gift";
        int notificationIconRes = RUtils.addRInfo("drawable", "buer_account_gift2");
        // Falls back to the second icon when the first lookup yields 0.
        if (notificationIconRes == 0) {
            notificationIconRes = RUtils.addRInfo("drawable", "buer_account_gift");
        }
        Notification.Builder notification = new Notification.Builder(context);
        notification.setContentTitle(title)
                .setContentText(notificationStr)
                .setSmallIcon(notificationIconRes)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_MAX);
        // An explicit intent to NotificationBroadcast, carrying the action that the receiver
        // checks for.
        Intent clickIntent = new Intent(context, NotificationBroadcast.class);// 广播通知，必须加包名。
        clickIntent.setAction(context.getPackageName() + ".buer.notification");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each time instead of
        // creating new ones.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(broadcast);
        // From API 26 a notification needs a channel; creating the channel again with the same ID
        // is allowed on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId(channelId);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Gift");
            manager.createNotificationChannel(notificationChannel);
        }
        Notification giftNotification = notification.build();
        // Notification.extras exists only from API 19, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            giftNotification.extras.putBoolean("miui.enableFloat", true);
        }
        // The ID is fixed at 1, so a newer gift notification replaces the older one.
        manager.notify(1, giftNotification);
        notifyNotification = true;
        // 判断通知是否打开
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);
            // Reads back the channel's importance, which the user may have lowered since the
            // channel was created.
            int importance = notificationChannel.getImportance();
            // 通知重要性不足或为小米设备时，另行提示用户
            if ((importance <= NotificationManager.IMPORTANCE_DEFAULT || HardWareUtils.isMi())
                    && activityReference != null) {
                ToastUtils.toastShow(activityReference.get(), notificationStr);
            }
        }
    }
}
