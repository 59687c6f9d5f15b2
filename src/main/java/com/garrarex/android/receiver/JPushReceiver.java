/*
 * Routes JPush broadcasts by action. A notification-received intent goes to
 * NotificationDispatcher.handleReceive and a notification-opened intent goes to handleOpen, each
 * with the intent's extras bundle. Any other action is only logged.
 */
package com.garrarex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush 推送接收: a received notification updates counters and badges, an opened one opens its
 * screen; NotificationDispatcher does both.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = JPushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras there is nothing to dispatch, so the broadcast is dropped before it is
        // even logged.
        if (bundle == null) {
            return;
        }
        Log.d(TAG, "onReceive: " + intent.getAction());
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            NotificationDispatcher.handleReceive(bundle, context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            NotificationDispatcher.handleOpen(bundle, context);
        }
    }
}
