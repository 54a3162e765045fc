package com.mc.mibandfree.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

// Request the Xiaomi UID every 4 seconds until it has been read
class ReadUidRequestRunnable implements Runnable {
    ReadUidRequestRunnable(SearchingMiFitActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitActivity activity;

    /**
     * Reposts itself every 4000 ms until uidRead is set, which stops the loop.
     */
    @Override
    public void run() {
        // if not already found, request it
        if (!activity.uidRead) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("READ_XIAOMI_UID_REQUEST"));
            activity.pairingHandler.postDelayed(this, 4000);
        }
    }
}
