/*
 * Blocking sequence, run on its own thread: turns the Bluetooth adapter off, waits six seconds,
 * turns it back on, waits two more seconds, then has the searching activity scan bonded devices
 * again.
 */
package com.mc.mibandfree.ui;

import android.bluetooth.BluetoothAdapter;

class BluetoothToggleRunnable implements Runnable {
    BluetoothToggleRunnable(DisableBluetoothRunnable owner) {
        this.owner = owner;
    }
    final DisableBluetoothRunnable owner;

    @Override
    public void run() {
        BluetoothAdapter.getDefaultAdapter().disable();
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BluetoothAdapter.getDefaultAdapter().enable();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.activity.scanBondedDevices();
    }
}
