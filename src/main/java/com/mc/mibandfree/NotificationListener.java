package com.mc.mibandfree;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.receiver.CallReceiver;

/**
 * Sees the phone's notifications once the user grants notification access. A chosen app's
 * notification goes to the band service as "notifyBand"; its removal cancels that app's alert and
 * reminders with "cancelLastQueue".
 */
public class NotificationListener extends NotificationListenerService {

    private Application chosenApp(StatusBarNotification sbn) {
        UserPreferences preferences = UserPreferences.getInstance();
        return preferences == null ? null : preferences.getApp(sbn.getPackageName());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The same checks as a call alert: paid version absent, Bluetooth on, allowed, enabled.
        CallReceiver.notifyBand(this, chosenApp(sbn));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Application app = chosenApp(sbn);
        if (app != null) {
            Intent intent = new Intent("cancelLastQueue");
            intent.putExtra("app", app);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }
}
