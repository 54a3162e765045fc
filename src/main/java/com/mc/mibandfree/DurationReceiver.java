/*
 * Stops any running notification, then asks the service to vibrate for the broadcast's duration.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DurationReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    DurationReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.service.bleManager != null) {
            // Stop running notifications
            this.service.bleManager.stopNotifier();
        }

        // Without a "duration" extra, 100 is used. vibrate is called even when no manager exists.
        long duration = intent.getLongExtra("duration", 100L);
        this.service.vibrate(duration);
    }
}
