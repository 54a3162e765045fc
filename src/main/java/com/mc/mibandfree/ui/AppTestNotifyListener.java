/*
 * Sends a one-off test notification to the band using the unsaved values on the preference screen,
 * so colour, flash and vibration can be tried before saving. It builds a throwaway Application and
 * posts it in a local "notifyBand" broadcast; nothing is stored.
 */
package com.mc.mibandfree.ui;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;

import java.util.Date;

class AppTestNotifyListener implements View.OnClickListener {
    final AppPreferenceActivity activity;

    /**
     * Package-local constructor
     *
     * @param appPreferenceActivity parent activity
     */
    AppTestNotifyListener(final AppPreferenceActivity appPreferenceActivity) {
        this.activity = appPreferenceActivity;
    }

    @Override
    public void onClick(final View view) {
        // The default of 1 stays in place when the field is empty or not a number.
        int iFlashes = 1;
        try {
            String editTextFlash = ((EditText) activity.findViewById(R.id.editTextNumberFlash)).getText().toString();
            iFlashes = Integer.parseInt(editTextFlash);
        } catch (Exception ex) {
            //assume 1;
        }
        int iVibrations = 1;
        try {
            String editTextVibration = ((EditText) activity.findViewById(R.id.editTextNumberVibrations)).getText().toString();
            iVibrations = Integer.parseInt(editTextVibration);
        } catch (Exception ex) {
            //assume 1;
        }
        Application app = new Application();
        // The millisecond timestamp gives each test its own package name; for example, a click at
        // millisecond 1000 gives "test1000".
        app.setmPackageName("test" + new Date().getTime());
        app.setmAppName("Test");
        app.setmBandColour(activity.bandColor);
        app.setFlashMode(activity.getFlashModeIndex());
        app.setFlashNumber(iFlashes);
        app.setRepeat(1);
        app.setVibrateMode(activity.getVibrationModeIndex());
        app.setVibrateNumber(iVibrations);
        app.setInitialDelay(0);
        app.setVibrateRepeat(1);
        final Intent intent = new Intent("notifyBand");
        intent.putExtra("app", app);
        // Only receivers registered with this LocalBroadcastManager in the same process get the
        // intent.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
