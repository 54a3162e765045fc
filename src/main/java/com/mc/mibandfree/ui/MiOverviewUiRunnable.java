/*
 * Performs a UI update on the overview screen, chosen by an action string. A battery refresh
 * rebuilds the battery dialog and sets the toolbar battery icon, while "10001" and "10002" reload
 * the app list and the call list. Any other action does nothing.
 */
package com.mc.mibandfree.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.util.Log;

import com.mc.mibandfree.R;

class MiOverviewUiRunnable implements Runnable {
    final MiOverviewActivity activity;
    final String action;

    /**
     * Package local
     *
     * @param miOverviewActivity parent activity
     * @param intendAction       action identifier
     */
    MiOverviewUiRunnable(final MiOverviewActivity miOverviewActivity, final String intendAction) {
        this.activity = miOverviewActivity;
        this.action = intendAction;
    }

    @Override
    public void run() {
        if (action.equals("com.mc.miband.UIrefreshBattery")) {
            // The reading is taken once, so the log line and the icon choice use the same value.
            final int battery = activity.band.getBattery();
            // An open battery dialog is rebuilt with the new reading.
            activity.showBatteryLevel();
            final ActionMenuItemView batteryItem =
                (ActionMenuItemView) activity.findViewById(R.id.action_battery);
            // The menu item is null when no such view is present; only the dialog is refreshed
            // then.
            if (batteryItem != null) {
                Drawable icon = activity.getResources().getDrawable(R.drawable.batteryno);
                Log.d(activity.className, "UI_REFRESHBATTERY " + battery);
                // The ranges include their upper bound: 1 to 15 gives battery10, 16 to 30
                // battery25, 31 to 60 battery50, 61 to 80 battery75 and anything above 80
                // battery100, while 0 or a negative reading keeps batteryno.
                if (battery > 0 && battery <= 15) {
                    icon = activity.getResources().getDrawable(R.drawable.battery10);
                } else if (battery > 15 && battery <= 30) {
                    icon = activity.getResources().getDrawable(R.drawable.battery25);
                } else if (battery > 30 && battery <= 60) {
                    icon = activity.getResources().getDrawable(R.drawable.battery50);
                } else if (battery > 60 && battery <= 80) {
                    icon = activity.getResources().getDrawable(R.drawable.battery75);
                } else if (battery > 80) {
                    icon = activity.getResources().getDrawable(R.drawable.battery100);
                }
                batteryItem.setIcon(icon);
                batteryItem.refreshDrawableState();
                batteryItem.invalidate();
            }
        } else if (action.equals("10001")) {
            activity.refreshAppList();
        } else if (action.equals("10002")) {
            activity.refreshCallList();
        }
    }
}
