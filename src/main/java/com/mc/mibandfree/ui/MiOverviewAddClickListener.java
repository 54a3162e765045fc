/*
 * Shows the app selection dialog from the overview screen. Any dialog still held in pendingDialog
 * is dismissed first, so repeated clicks do not stack dialogs and the field refers to the one now
 * showing.
 */
package com.mc.mibandfree.ui;

import android.view.View;

class MiOverviewAddClickListener implements View.OnClickListener {
    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     *
     * @param miOverview parent activity
     */
    MiOverviewAddClickListener(MiOverviewActivity miOverview) {
        this.activity = miOverview;
    }

    @Override
    public void onClick(View view) {
        if (activity.pendingDialog != null) {
            activity.pendingDialog.dismiss();
        }
        activity.pendingDialog = new AppSelectDialog(activity, activity);
        activity.pendingDialog.show();
    }
}
