/*
 * Dialog button handler that closes its dialog and does nothing else.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;

class MiOverviewDismissListener implements DialogInterface.OnClickListener {
    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     *
     * @param miOverviewActivity parent activity
     */
    MiOverviewDismissListener(final MiOverviewActivity miOverviewActivity) {
        this.activity = miOverviewActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
