/*
 * Opens the colour picker dialog when its view is clicked, starting from the activity's current
 * band colour. The picked colour comes back through an AppColorCallback, which writes it into the
 * same activity.
 */
package com.mc.mibandfree.ui;

import android.view.View;

class AppColorPickerListener implements View.OnClickListener {
    final AppPreferenceActivity activity;

    /**
     * Package-local constructor
     *
     * @param appPreferenceActivity parent activity
     */
    AppColorPickerListener(final AppPreferenceActivity appPreferenceActivity) {
        this.activity = appPreferenceActivity;
    }

    @Override
    public void onClick(final View v) {
        final ColorSelectedCallback callback = new AppColorCallback(this);
        ColorPickerDialog.showColorPicker(activity, activity.bandColor, callback);
    }
}
