/*
 * Receives broadcasts for the overview screen and routes them by action. A battery reading is
 * stored on the band model and then announced again as a UI refresh. The refresh action is passed
 * to showMessage. A user-data confirmation saves the preferences and shows a toast.
 */
package com.mc.mibandfree.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.mc.mibandfree.R;

import java.io.FileOutputStream;

class MiOverviewReceiver extends BroadcastReceiver {
    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     *
     * @param miOverviewActivity parent activity
     */
    MiOverviewReceiver(final MiOverviewActivity miOverviewActivity) {
        super();
        this.activity = miOverviewActivity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mc.miband.batteryStat".equals(action)) {
            // A missing value extra reads as 0, which MiOverviewUiRunnable draws with the
            // no-battery icon.
            final int value = intent.getIntExtra("value", 0);
            activity.band.setBattery(value);
            // The UI is not updated directly; the refresh goes out as a second local broadcast,
            // which reaches this receiver again wherever it is registered for that action.
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(
                "com.mc.miband.UIrefreshBattery"));
        } else if ("com.mc.miband.UIrefreshBattery".equals(action)) {
            activity.showMessage("com.mc.miband.UIrefreshBattery");
        } else if ("READ_XIAOMI_USERDATA_OK".equals(action)) {
            final FileOutputStream stream = activity.openPreferencesStream();
            activity.preferences.savePreferences(stream);
            Toast.makeText(activity
                .getBaseContext(), activity.getString(R.string.fix_refresh_userinfo_ok), Toast.LENGTH_LONG).show();
            Log.d(activity.className, "UserInfo saved");
        }
    }
}
