/*
 * Starts a battery read on any broadcast. The level comes back later in
 * BleGattCallback.onCharacteristicRead, which rebroadcasts it as "com.mc.miband.batteryStat".
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReadReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    BatteryReadReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored while there is no manager; readBattery itself does nothing unless connected.
        if (this.service.bleManager != null) {
            this.service.bleManager.readBattery();
        }
    }
}
