package com.mc.mibandfree.ui;

import android.app.AlertDialog;
import android.view.View;

import com.mc.mibandfree.R;

// Deletes all application notifications settings
class EraseAllClickListener implements View.OnClickListener {
    EraseAllClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    /**
     * Asks for confirmation before anything is erased.
     */
    final SettingsActivity activity;
    @Override
    public void onClick(View v) {
        //Here I ask the user if the app should be erased and if so I delete the backup files, restore App defaults and return to overview, otherwise keep on the same page (button behaviour)
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.settings_erase_all_confirm))
                .setTitle(activity.getString(R.string.confirm))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new EraseConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new EraseCancelListener(this))
                .show();
    }
}
