/*
 * Dialog button handler that opens the system notification-listener settings screen, where
 * notification access is granted, by starting an activity for that settings action.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;
import android.content.Intent;

class NotificationSettingsListener implements DialogInterface.OnClickListener {

    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     *
     * @param miOverviewActivity parent activity
     */
    NotificationSettingsListener(final MiOverviewActivity miOverviewActivity) {
        this.activity = miOverviewActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
