/*
 * Cancel button handler of the manual MAC address dialog: it cancels the dialog, so nothing typed
 * is saved.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;

class AssociateManualCancelListener implements DialogInterface.OnClickListener {
    AssociateManualCancelListener(AssociateManualClickListener owner) { this.owner = owner; }
    final AssociateManualClickListener owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
