package com.mc.mibandfree.ui;

class AppColorCallback implements ColorSelectedCallback {

    final AppColorPickerListener owner;

    /**
     * Package-local constructor
     *
     * @param appColorPickerListener owner
     */
    AppColorCallback(final AppColorPickerListener appColorPickerListener) {
        this.owner = appColorPickerListener;
    }

    /**
     * Called when the color dialog is closed and the color picked.
     * Stores the color, so it can be used later
     *
     * @param color new color as int
     */
    @Override
    public void onColorSelected(final int color) {
        // The colour is kept only on the activity until its save listener copies it into the
        // entry.
        owner.activity.bandColor = color;
        owner.activity.drawColorPreview();
    }
}
