package com.mc.mibandfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mc.mibandfree.model.Application;

/**
 * Receiver for when user changes application to use notifications for.
 */
class AppSelectionReceiver extends BroadcastReceiver {
    final MiBandCommunicationService service;

    AppSelectionReceiver(MiBandCommunicationService service) {
        this.service = service;
    }

    /**
     * A missing app extra passes null, which resets the dispatcher with no application.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.service.bleManager != null) {
            Application app = null;

            if (intent.getExtras() != null && intent.getExtras().getSerializable("app") != null) {
                app = (Application) intent.getExtras().getSerializable("app");
            }

            // Reset to the app the user selected
            this.service.bleManager.setApplication(app);
        }
    }
}
