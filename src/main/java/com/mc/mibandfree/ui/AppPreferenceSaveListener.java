/*
 * Saves the per-app notification settings from the preference screen into the activity's app
 * model, writes the preferences to prefs.json and closes the screen with a result code. Flash and
 * vibration counts come from two text fields, with 1 as the fallback; colour and modes come from
 * the activity. Only a non-call entry is added or updated in UserPreferences. A call entry is only
 * changed on the activity's object before the save.
 */
package com.mc.mibandfree.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.ApplicationCall;
import com.mc.mibandfree.model.UserPreferences;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

class AppPreferenceSaveListener implements View.OnClickListener {
    final AppPreferenceActivity activity;

    /**
     * Package-local constructor
     *
     * @param appPreferenceActivity parent activity
     */
    AppPreferenceSaveListener(final AppPreferenceActivity appPreferenceActivity) {
        this.activity = appPreferenceActivity;
    }

    @Override
    public void onClick(final View view) {
        try {
            int iVibrations;
            try {
                String editTextVibration = ((EditText) activity.findViewById(R.id.editTextNumberVibrations)).getText().toString();
                // An empty or non-numeric field makes parseInt throw, so the count falls back to
                // 1; for example "" gives 1 and "3" gives 3.
                iVibrations = Integer.parseInt(editTextVibration);
            } catch (Exception ex) {
                iVibrations = 1;
            }
            int iFlashes;
            try {
                String editTextFlash = ((EditText) activity.findViewById(R.id.editTextNumberFlash)).getText().toString();
                iFlashes = Integer.parseInt(editTextFlash);
            } catch (Exception ex) {
                iFlashes = 1;
            }
            final CheckBox cbDisabled = (CheckBox) activity.findViewById(R.id.disabledCheckBox);
            boolean disabled = cbDisabled.isChecked();
            final UserPreferences userPreferences = UserPreferences.getInstance();
            // Fields that this screen does not show are reset to fixed values on every save: no
            // remind interval, always remind, single repeats, no initial delay, and repeated
            // notifications not ignored.
            activity.app.setmRemindInterval(0);
            activity.app.setmRemindAlways(true);
            activity.app.setmBandColour(activity.bandColor);
            activity.app.setVibrateNumber(iVibrations);
            activity.app.setVibrateRepeat(1);
            activity.app.setVibrateMode(activity.getVibrationModeIndex());
            activity.app.setFlashMode(activity.getFlashModeIndex());
            activity.app.setFlashNumber(iFlashes);
            activity.app.setRepeat(1);
            activity.app.setDisabled(disabled);
            activity.app.setInitialDelay(0);
            activity.app.setIgnoreRepeatedNotification(false);
            if (!(activity.app instanceof ApplicationCall)) {
                userPreferences.addOrUpdateAppEntry(activity.app);
            }
            // MODE_PRIVATE replaces any existing prefs.json instead of appending to it.
            final FileOutputStream fOut = activity.openFileOutput("prefs.json", Context.MODE_PRIVATE);
            userPreferences.savePreferences(fOut);
            // The result code tells the two cases apart: 10002 for a call entry and 10001 for any
            // other app.
            Intent outIntent = new Intent("10001");
            if (activity.app instanceof ApplicationCall) {
                activity.setResult(10002, outIntent);
            } else {
                activity.setResult(10001, outIntent);
            }
            // Reached only when the file could be opened; a FileNotFoundException is logged and
            // leaves the screen open.
            activity.finish();
        } catch (NumberFormatException e) {
            Log.e(activity.simpleName, e.toString());
        } catch (FileNotFoundException e) {
            Log.e(activity.simpleName, e.toString());
        }
    }
}
