/*
 * Asks for confirmation before an app row is removed from the overview list on a long press. The
 * yes button hands the pressed position to a RemoveAppClickListener, and the no button only closes
 * the dialog.
 */
package com.mc.mibandfree.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mc.mibandfree.R;

class AppDeleteLongClickListener implements AdapterView.OnItemLongClickListener {
    final MiOverviewActivity activity;

    /**
     * package local constructor
     *
     * @param miOverviewActivity parent activity
     */
    AppDeleteLongClickListener(final MiOverviewActivity miOverviewActivity) {
        this.activity = miOverviewActivity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(activity.getString(R.string.delete_confirm))
            .setPositiveButton(activity.getString(R.string.yes), new RemoveAppClickListener(this, position))
            .setNegativeButton(activity.getString(R.string.no), null)
            .show();
        // Returning true marks the long press as consumed by this listener.
        return true;
    }
}
