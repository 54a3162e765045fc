package com.mc.mibandfree.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

// Try every 20 seconds to force setup, until the UID has been read
class ForceSetupRunnable implements Runnable {
    ForceSetupRunnable(SearchingMiFitActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitActivity activity;

    /**
     * Same self-rescheduling loop as the UID request, every 20000 ms, stopped by uidRead.
     */
    @Override
    public void run() {
        if (!activity.uidRead) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("forceSetup"));
            activity.timeoutHandler.postDelayed(this, 20000);
        }
    }
}
