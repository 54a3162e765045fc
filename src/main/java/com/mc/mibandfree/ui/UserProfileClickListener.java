/*
 * Dialog button handler that opens UserProfileActivity on top of the overview. It is started
 * without asking for a result, so no result comes back to the overview when the profile screen
 * closes.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;
import android.content.Intent;

// Show user profile activity
class UserProfileClickListener implements DialogInterface.OnClickListener {
    UserProfileClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Call the user profile activity
        final Intent intent = new Intent(activity.getApplicationContext(), UserProfileActivity.class);
        activity.startActivity(intent);
    }
}
