/*
 * Starts the band communication service on any broadcast it receives, unless the other package it
 * checks for is installed, in which case it does nothing.
 */
package com.mc.mibandfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.MiBandCommunicationService;

public class StartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BleUtils.isPackageInstalled(context, "com.mc.miband")) {
            final Intent start = new Intent(context, MiBandCommunicationService.class);
            context.startService(start);
        }
    }

}
