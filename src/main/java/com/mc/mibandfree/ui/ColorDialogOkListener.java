package com.mc.mibandfree.ui;

import android.content.DialogInterface;

import com.larswerkman.holocolorpicker.ColorPicker;

final class ColorDialogOkListener implements DialogInterface.OnClickListener {
    final ColorSelectedCallback callback;
    final ColorPicker picker;

    /**
     * Package-local constructor
     * <p>
     * Stores the given function and the color picker
     *
     * @param callbackFct called, when the picker is ready
     * @param picker      valued color picker
     */
    ColorDialogOkListener(final ColorSelectedCallback callbackFct, final ColorPicker picker) {
        this.callback = callbackFct;
        this.picker = picker;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        //notify callback
        callback.onColorSelected(picker.getColor());
        //set old color to new color, in case the dialog is shown
        picker.setOldCenterColor(picker.getColor());
    }
}
