/*
 * Setup button handler. An empty stored MAC means no band is known yet, so the runnable passed in
 * is posted on the start handler with a one millisecond delay. With a MAC stored, a local
 * "forceSetup" broadcast is sent instead.
 */
package com.mc.mibandfree.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.mc.mibandfree.model.UserPreferences;

class SetupClickListener implements View.OnClickListener {
    SetupClickListener(SearchingMiFitActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    final SearchingMiFitActivity activity;
    final Runnable runnable;

    @Override
    public void onClick(View v) {
        if (UserPreferences.getInstance().getMiBandMAC().equals(""))
            activity.startHandler.postDelayed(runnable, 1);
        else
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("forceSetup"));
    }
}
