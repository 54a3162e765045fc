/*
 * Passes adapter state changes to the service's bleManager: off calls resetConnectionState and on
 * calls reinitialize. The turning-on and turning-off states change nothing, and neither does a
 * missing state extra, which reads as ERROR.
 */
package com.mc.mibandfree;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adapter off drops the link state; adapter on opens the link again.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    BluetoothStateReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that arrives while the service has no manager is ignored.
        if (this.service.bleManager == null) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            this.service.bleManager.resetConnectionState();
        } else if (state == BluetoothAdapter.STATE_ON) {
            this.service.bleManager.reinitialize();
        }
    }
}
