/*
 * Handles the band's UID read result on the Mi Fit search screen. On success it stores the UID,
 * saves prefs.json, stops the pairing handler's queued work and closes the screen. On error it
 * broadcasts "forceSetup" so setup runs again.
 */
package com.mc.mibandfree.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.mibandfree.model.UserPreferences;

import java.io.FileNotFoundException;

// Receive the result of reading the Xiaomi UID of the Mi Band
class WelcomeUidReceiver extends BroadcastReceiver {
    WelcomeUidReceiver(SearchingMiFitActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("MiBandTAG", "WelcomeMiFit - mReceiverAll " + action);
        if ("READ_XIAOMI_UID_OK".equals(action)) {
            // Setting this flag also stops the UID request and force-setup runnables from
            // rescheduling themselves the next time they run.
            activity.uidRead = true;

            // Store the UID that has been read
            int xiaomiUID = intent.getIntExtra("value", UserPreferences.DEFAULT_XIAOMI_UID);
            UserPreferences.getInstance().setXiaomiUID(xiaomiUID);
            try {
                UserPreferences.getInstance().savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Drops any UID request still queued on the pairing handler.
            activity.pairingHandler.removeCallbacksAndMessages(null);
            activity.finish();
        } else if ("READ_XIAOMI_UID_ERROR".equals(action)) {
            Log.d("MiBandTAG", "Welcome READ_XIAOMI_UID_ERROR");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("forceSetup"));
        }
    }
}
