/*
 * Sends an in-process "batteryStat" broadcast. Only receivers registered with this app's
 * LocalBroadcastManager get it.
 */
package com.mc.mibandfree.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

// Battery stat request
class BatteryStatRunnable implements Runnable {
    BatteryStatRunnable(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    @Override
    public void run() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("batteryStat"));
    }
}
