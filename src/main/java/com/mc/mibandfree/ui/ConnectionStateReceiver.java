/*
 * Receives device connection broadcasts for SearchingMiFitActivity and passes the device's
 * address, together with the activity, to its static onDeviceFound.
 */
package com.mc.mibandfree.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A device connected or disconnected: hand its address to the search
class ConnectionStateReceiver extends BroadcastReceiver {
    ConnectionStateReceiver(SearchingMiFitActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A broadcast without a device extra is dropped.
        if (device != null) {
            SearchingMiFitActivity.onDeviceFound(activity, device.getAddress());
        }
    }
}
