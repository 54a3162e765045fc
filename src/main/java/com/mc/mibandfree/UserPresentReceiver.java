package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The phone was unlocked: pending reminders are dropped unless the user wants them to go on.
 */
class UserPresentReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    UserPresentReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.service.bleManager != null) {
            this.service.bleManager.clearPendingNotifications();
        }
    }
}
