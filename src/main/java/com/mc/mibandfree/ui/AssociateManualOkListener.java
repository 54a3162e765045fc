package com.mc.mibandfree.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.mc.mibandfree.R;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// if corrected MAC restart the activity, otherwise show a toast
class AssociateManualOkListener implements DialogInterface.OnClickListener {
    AssociateManualOkListener(AssociateManualClickListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }
    final AssociateManualClickListener owner;
    final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // User clicked OK button
        String m = input.getText().toString().trim().toUpperCase();
        // Expects six colon-separated hex pairs, for example "88:0F:10:12:34:56".
        final Pattern pattern = Pattern.compile("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}");

        // verify that MAC address has correct format and save it, otherwise display a toast
        final Matcher matcher = pattern.matcher(m);
        // matches() takes the whole text, so extra characters around an address are refused.
        if (matcher.matches()) {
            owner.activity.preferences.setMiBandMAC(m);
            try {
                // Writes prefs.json in private mode, replacing the whole file.
                owner.activity.preferences.savePreferences(owner.activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The success toast and setup still run even when saving the file failed.
            Toast.makeText(owner.activity.getBaseContext(), owner.activity.getResources().getString(R.string.set_MAC_address_ok),
                    Toast.LENGTH_SHORT).show();
            // start the setup procedure and connect to the band
            owner.activity.onMiBandFound();
        } else {
            Toast.makeText(owner.activity.getBaseContext(), owner.activity.getResources().getString(R.string.set_MAC_address_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
