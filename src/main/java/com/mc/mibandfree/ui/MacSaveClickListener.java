package com.mc.mibandfree.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mc.mibandfree.R;

import java.io.FileNotFoundException;
import java.util.regex.Pattern;

// Save manually edited MAC address, input checking
class MacSaveClickListener implements View.OnClickListener {
    MacSaveClickListener(SettingsActivity activity) { this.activity = activity; }
    final SettingsActivity activity;

    @Override
    public void onClick(View v)
    {
        try {
            // Input is trimmed and upper-cased before it is checked.
            final String m = ((EditText) activity.findViewById(R.id.editTextMAC)).getText().toString().trim().toUpperCase();
            final Pattern pattern = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");
            // An empty value or a bare "88:0F:10" prefix clears the stored MAC.
            if (!m.equals("") && !m.equals("88:0F:10".toUpperCase())) {
                // matches() takes the whole text, so only an address of six hex pairs passes.
                if (pattern.matcher(m).matches()) {
                    activity.preferences.setMiBandMAC(m);
                } else {
                    // On bad input the previous MAC is kept and the screen stays open to correct it.
                    Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.set_MAC_address_error),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                activity.preferences.setMiBandMAC("");
                Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.set_MAC_address_removed),
                        Toast.LENGTH_SHORT).show();
            }
            // Saves and closes on every path that reaches this line.
            activity.preferences.savePreferences(activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            activity.finish();
        } catch (NumberFormatException | FileNotFoundException e) {
            Log.e(activity.className, e.toString());
        }
    }
}
