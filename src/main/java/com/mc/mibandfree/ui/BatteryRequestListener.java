/*
 * Handles the dialog button that asks the band for its battery level. It flags the overview
 * activity as waiting for a reading and sends a local "batteryStat" broadcast.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class BatteryRequestListener implements DialogInterface.OnClickListener {
    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     * @param miOverviewActivity parent activity
     */
    BatteryRequestListener(final MiOverviewActivity miOverviewActivity) {
        this.activity = miOverviewActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The flag is set before the broadcast goes out, so it is already true when any reply is
        // handled.
        activity.batteryRequested = true;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("batteryStat"));
    }
}
