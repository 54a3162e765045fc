/*
 * Carries out the erase-all confirmation. It deletes the pro and free settings backups from the
 * miband folder on external storage, overwrites prefs.json with a newly constructed
 * UserPreferences, then returns to the overview.
 */
package com.mc.mibandfree.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.mc.mibandfree.model.UserPreferences;

import java.io.File;
import java.io.FileNotFoundException;

class EraseConfirmListener implements DialogInterface.OnClickListener {
    EraseConfirmListener(final EraseAllClickListener owner) { this.owner = owner; }
    final EraseAllClickListener owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File sd = Environment.getExternalStorageDirectory();
        String miPath = sd.getAbsolutePath() + "/miband/mibandnotify";
        File folder = new File(miPath);
        // Deleting a file that does not exist just returns false, so absent backups raise no
        // error.
        folder.mkdirs();
        File proBackup = new File(folder, "settingspro.bak");
        proBackup.delete();
        File freeBackup = new File(folder, "settingsfree.bak");
        freeBackup.delete();

        try {
            // A new UserPreferences is written instead of the current one, so the stored settings
            // are replaced by whatever its constructor sets.
            new UserPreferences(owner.activity.getBaseContext()).savePreferences(owner.activity.openFileOutput("prefs.json", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Clears the activities above the overview, which is re-created and, told "Exit me", finishes.
        Intent intent = new Intent(owner.activity, MiOverviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Exit me", true);
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
