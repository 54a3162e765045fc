/*
 * Rebuilds the BLE link from scratch. It creates the manager if the service has none, then calls
 * forceSetupBluetooth, which disconnects, waits 1.5 s, clears connection state and reinitializes
 * from the stored MAC.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ForceSetupReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    ForceSetupReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (this.service.bleManager == null) {
            try {
                // On a device with no Bluetooth adapter, getDefaultAdapter() returns null. The
                // constructor then throws, bleManager stays null, and the next check skips setup.
                this.service.bleManager = new BleCommunicationManager(this.service);
            } catch (NullPointerException ex) {
                Log.d(this.service.logTag, "No Bluetooth device available");
            }
        }

        if (this.service.bleManager != null) {
            this.service.bleManager.forceSetupBluetooth();
        }
    }
}
