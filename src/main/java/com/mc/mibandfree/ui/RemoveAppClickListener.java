package com.mc.mibandfree.ui;

import android.content.DialogInterface;
import android.widget.ListView;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;

// Remove application dialog, listens to click on Remove button
class RemoveAppClickListener implements DialogInterface.OnClickListener {
    /**
     * The position is captured when the dialog opens and is read again only when Remove is
     * clicked.
     */
    RemoveAppClickListener(final AppLongClickListener owner, final int position) {
        this.owner = owner;
        this.position = position;
    }
    final AppLongClickListener owner;
    final int position;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Reads the item back from the list at click time, so the list must still hold the same
        // entry at that position.
        ListView listView = (ListView)owner.activity.findViewById(R.id.listView);
        String mPackageName = ((Application)listView.getItemAtPosition(position)).getmPackageName();
        owner.activity.userPreferences.removeApp(mPackageName);
        // Saves straight after removing, so the deletion survives even if the activity is closed
        // before the list refreshes.
        owner.activity.userPreferences.savePreferences(owner.activity.openPreferencesOutput());
        owner.activity.refreshAppList(); // force a redraw
    }
}
