package com.mc.mibandfree.ui;

import android.view.View;
import android.widget.AdapterView;

// First vibration spinner select listener: update flash fields
class AppPreferenceFirstSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Keeps the owning activity so each selection on the first spinner can refresh its flash
     * fields.
     */
    AppPreferenceFirstSpinnerListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }
    final AppPreferenceActivity activity;

    /**
     * Runs on every selection, including the first one the spinner reports when it is shown.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // updates the display of fields related to selected option
        activity.updateFlashFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
