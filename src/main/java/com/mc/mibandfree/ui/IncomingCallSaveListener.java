/*
 * Saves the incoming-call notification settings. It copies the chosen band colour and the disabled
 * checkbox onto the activity's call entry, writes the preferences to prefs.json and finishes with
 * result code 10002. Unlike the app save listener, it does not add the entry to UserPreferences
 * itself and leaves every vibration setting as it was.
 */
package com.mc.mibandfree.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.UserPreferences;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

class IncomingCallSaveListener implements View.OnClickListener {
    final IncomingCallPreferenceActivity activity;

    /**
     * Package-visible constructor
     *
     * @param incomingCallPreferenceActivity parent activity
     */
    IncomingCallSaveListener(final IncomingCallPreferenceActivity incomingCallPreferenceActivity) {
        this.activity = incomingCallPreferenceActivity;
    }

    @Override
    public void onClick(final View view) {
        try {
            final CheckBox cbDisabled = (CheckBox) activity.findViewById(R.id.disabledCheckBox);
            boolean disabled = cbDisabled.isChecked();
            final UserPreferences userPreferences = UserPreferences.getInstance();
            activity.app.setmBandColour(activity.bandColor);
            activity.app.setDisabled(disabled);
            // Flash mode is forced to MODE_ALWAYS on every save regardless of what was loaded.
            activity.app.setFlashMode(Application.MODE_ALWAYS);
            // If the file cannot be opened, the error is logged and the screen stays open with
            // nothing saved.
            final FileOutputStream fOut = activity.openFileOutput("prefs.json", Context.MODE_PRIVATE);
            userPreferences.savePreferences(fOut);
            Intent outIntent = new Intent("10002");
            activity.setResult(10002, outIntent);
            activity.finish();
        } catch (NumberFormatException e) {
            Log.e(activity.simpleName, e.toString());
        } catch (FileNotFoundException e) {
            Log.e(activity.simpleName, e.toString());
        }
    }
}
