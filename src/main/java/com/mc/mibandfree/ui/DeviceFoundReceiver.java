package com.mc.mibandfree.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileNotFoundException;

// Discovery mode, try to discover the MiBand device by its address prefix
class DeviceFoundReceiver extends BroadcastReceiver {
    DeviceFoundReceiver(SearchingActivity activity) {
        this.activity = activity;
    }
    final SearchingActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only discovery results are handled; any other action is ignored.
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Discovery has found a device. Get the BluetoothDevice
            // object and its info from the Intent.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // If the address has the Mi Band prefix, let's connect and configure it
            if (device.getAddress().startsWith("88:0F:10")) {
                // Any device whose address starts with "88:0F:10" is taken, so the first one found
                // nearby wins.
                activity.preferences.setMiBandMAC(device.getAddress());
                try {
                    // If saving fails the MAC stays in memory only, and setup still goes ahead.
                    activity.preferences.savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Can run once for every matching device the discovery reports.
                activity.onMiBandFound();
            }
        }
    }
}
