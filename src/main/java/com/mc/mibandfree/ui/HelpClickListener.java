/*
 * Click handler on the Mi Fit search screen that opens the help screen. That screen's back button
 * clears the stack back to the overview rather than returning here.
 */
package com.mc.mibandfree.ui;

import android.content.Intent;
import android.view.View;

// Start the help activity
class HelpClickListener implements View.OnClickListener {
    HelpClickListener(SearchingMiFitActivity activity) {
        this.activity = activity;
    }

    final SearchingMiFitActivity activity;

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getApplicationContext(), SearchingMiFitHelpActivity.class));
    }
}
