/*
 * Posts a DelayedReadTask on a Handler after the "delay" extra, given in milliseconds.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Reads Xiaomi UID after the requested delay.
 */
class DelayedReadReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    DelayedReadReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 1 ms, so the read runs almost at once.
        long delayMillis = intent.getLongExtra("delay", 1L);

        // new Handler() binds to the looper of the thread running onReceive, so the task runs on
        // that thread.
        new Handler().postDelayed(new DelayedReadTask(this), delayMillis);
    }
}
