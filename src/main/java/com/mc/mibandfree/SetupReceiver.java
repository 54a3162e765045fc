/*
 * Sends the band's setup sequence: three control writes with 50, 500 and 500 ms pauses.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SetupReceiver extends BroadcastReceiver {

    final MiBandCommunicationService service;

    SetupReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Blocks the receiver thread for those pauses. bleManager must already exist.
        this.service.bleManager.sendSetupSequence();
    }
}
