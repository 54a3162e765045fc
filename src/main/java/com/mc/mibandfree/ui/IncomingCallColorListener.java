/*
 * Opens the colour picker on the incoming-call screen, starting from the current band colour. Each
 * click creates a new IncomingCallColorCallback, which writes the result back into this listener's
 * activity.
 */
package com.mc.mibandfree.ui;

import android.view.View;

class IncomingCallColorListener implements View.OnClickListener {
    final IncomingCallPreferenceActivity activity;

    /**
     * Package-local constructor
     *
     * @param incomingCallPreferenceActivity parent activity
     */
    IncomingCallColorListener(final IncomingCallPreferenceActivity incomingCallPreferenceActivity) {
        this.activity = incomingCallPreferenceActivity;
    }

    @Override
    public void onClick(final View v) {
        final ColorSelectedCallback callback = new IncomingCallColorCallback(this);
        ColorPickerDialog.showColorPicker(activity, activity.bandColor, callback);
    }
}
