/*
 * Forwards the Application carried in a broadcast's "app" extra to the owning service's
 * notifyApplication.
 */
package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.mibandfree.model.Application;

class AppNotificationReceiver extends BroadcastReceiver {

    final MiBandCommunicationService service;

    AppNotificationReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Precondition: the intent carries extras holding a serialized Application under "app".
        Application app = (Application) intent.getExtras().getSerializable("app");
        this.service.notifyApplication(app);
    }
}
