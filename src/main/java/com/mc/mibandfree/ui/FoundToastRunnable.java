/*
 * Shows a long toast telling the user the band was found. As a Runnable it can be posted to a
 * handler.
 */
package com.mc.mibandfree.ui;

import android.widget.Toast;

import com.mc.mibandfree.R;

class FoundToastRunnable implements Runnable {
    FoundToastRunnable(SearchingMiFitActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitActivity activity;

    @Override
    public void run() {
        Toast.makeText(activity.getBaseContext(),
                activity.getResources().getString(R.string.alert_MIBand_found), Toast.LENGTH_LONG).show();
    }
}
