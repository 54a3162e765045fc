/*
 * Relays any broadcast it gets as a synchronous local remind broadcast for in-app receivers, but
 * only when the other package it checks for is not installed.
 */
package com.mc.mibandfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.mibandfree.BleUtils;

public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BleUtils.isPackageInstalled(context, "com.mc.miband")) {
            final Intent rem = new Intent("remind");
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(rem);
        }
    }

}
