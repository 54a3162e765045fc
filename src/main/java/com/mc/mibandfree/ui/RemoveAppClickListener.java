/*
 * Handles the Remove button of the remove-application dialog. It looks up the package at the
 * remembered list position, drops it from the preferences, saves them and redraws the list.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;
import android.widget.ListView;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;

// Remove application dialog, listens to click on Remove button
class RemoveAppClickListener implements DialogInterface.OnClickListener {
    RemoveAppClickListener(final AppDeleteLongClickListener owner, final int position) {
        this.owner = owner;
        this.position = position;
    }
    final AppDeleteLongClickListener owner;
    final int position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListView listView = (ListView)owner.activity.findViewById(R.id.listView);
        // The position was captured when the dialog opened, so this relies on the list not having
        // changed since then.
        String mPackageName = ((Application)listView.getItemAtPosition(position)).getmPackageName();
        owner.activity.preferences.removeApp(mPackageName);
        owner.activity.preferences.savePreferences(owner.activity.openPreferencesStream());
        owner.activity.refreshAppList(); // force a redraw
    }
}
