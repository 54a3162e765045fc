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
        // Dismissing first keeps at most one selection dialog open.
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        activity.dialog = new AppSelectDialog(activity, activity);
        activity.dialog.show();
    }
}
