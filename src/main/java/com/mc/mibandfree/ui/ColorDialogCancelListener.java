/*
 * Closes the colour dialog by cancelling it, so the colour callback is never called and the
 * caller's colour stays unchanged.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;

final class ColorDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //simply cancel the dialog
        dialog.cancel();
    }
}
