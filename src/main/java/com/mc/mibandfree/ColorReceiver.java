/*
 * Stops any running notification, then passes the red, green and blue extras to the service's
 * setBandColour.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ColorReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    ColorReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a manager, only the stop is skipped; the colour is still sent.
        if (this.service.bleManager != null) {
            // Stop running notifications
            this.service.bleManager.stopNotifier();
        }

        // Each missing channel defaults to 6. The cast to byte wraps values above 127, so 200
        // becomes -56.
        int red = intent.getIntExtra("red", 6);
        int green = intent.getIntExtra("green", 6);
        int blue = intent.getIntExtra("blue", 6);
        this.service.setBandColour((byte) red, (byte) green, (byte) blue, true);
    }
}
