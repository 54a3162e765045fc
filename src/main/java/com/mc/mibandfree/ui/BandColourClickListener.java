/*
 * Opens a colour picker that starts at the current default band colour. The chosen colour comes
 * back through a callback that stores it and refreshes the preview.
 */
package com.mc.mibandfree.ui;

import android.view.View;

class BandColourClickListener implements View.OnClickListener {
    BandColourClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    final SettingsActivity activity;

    @Override
    public void onClick(View v) {
        BandColourPickedListener callback = new BandColourPickedListener(this);
        ColorPickerDialog.showColorPicker(activity, activity.preferences.getmBandColourDefault(), callback);
    }
}
