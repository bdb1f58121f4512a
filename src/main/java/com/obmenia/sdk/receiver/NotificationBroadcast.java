/*
 * Receives the click broadcast from the gift notification and passes the intent to ConnectSDK only
 * when its action is the package name plus ".buer.notification".
 */
package com.obmenia.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmenia.connect.ConnectSDK;

/**
 * 通知栏点击事件的广播接收器
 */

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            if ((context.getPackageName() + ".buer.notification").equals(intent.getAction())) {
                // 通知栏的广播事件
                ConnectSDK.getInstance().registerNotification(intent);
            }
        }
    }
}
