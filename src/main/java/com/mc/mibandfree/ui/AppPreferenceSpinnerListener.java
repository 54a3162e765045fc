package com.mc.mibandfree.ui;

import android.view.View;
import android.widget.AdapterView;

// Second vibration spinner select listener: update vibration fields
class AppPreferenceSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Keeps the activity so each selection on the second spinner can refresh its vibration fields.
     */
    AppPreferenceSpinnerListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }
    final AppPreferenceActivity activity;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // updates the display of fields related to selected option
        activity.updateVibrationFields();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
