/*
 * Cancel button handler of the erase-all confirmation. Dismissing it leaves the backups and
 * preferences untouched and keeps the settings screen open.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;

class EraseCancelListener implements DialogInterface.OnClickListener {
    EraseCancelListener(final EraseAllClickListener owner) { this.owner = owner; }
    final EraseAllClickListener owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
