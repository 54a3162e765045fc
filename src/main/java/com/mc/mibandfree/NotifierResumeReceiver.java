/*
 * Asks the BLE manager's worker to resend the last notification task, ignoring broadcasts while no
 * manager exists.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotifierResumeReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    NotifierResumeReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.service.bleManager != null) {
            this.service.bleManager.resumeNotifier();
        }
    }
}
