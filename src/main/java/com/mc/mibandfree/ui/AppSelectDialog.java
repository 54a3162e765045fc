/*
 * Builds a dialog that lists the installed applications so one can be picked. A click goes to a
 * listener that opens the preference screen for the chosen application as a new entry.
 */
package com.mc.mibandfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import com.mc.mibandfree.R;

// Generates the list of applications available in the popup to add notifications for new applications
class AppSelectDialog extends AlertDialog {
    final MiOverviewActivity activity;

    protected AppSelectDialog(MiOverviewActivity activity, Context context ) {
        super(context);
        this.activity = activity;
        setTitle(activity.getString(R.string.title_select_app));
        // The list may already have been filled by the background loader. An empty list is treated
        // like a missing one and is loaded again here.
        if (activity.applications == null || activity.applications.isEmpty())
            activity.applications = activity.loadInstalledApps();
        final AppListAdapter adapter = new AppListAdapter(activity, R.layout.list_row_layout, activity.applications, true);
        ListView m_listView = new ListView(getContext());
        setView(m_listView);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AppSelectItemClickListener(this, activity, adapter));
    }
}
