package com.mc.mibandfree.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mc.mibandfree.model.Application;

// Generates the list of applications available in the popup to add notifications for new applications
class AppSelectItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Both the dialog and the activity are kept, but the launch below goes through the dialog's
     * activity.
     */
    AppSelectItemClickListener(AppSelectDialog dialog, MiOverviewActivity activity, AppListAdapter adapter) {
        this.dialog= dialog;
        this.activity = activity;
        this.adapter = adapter;
    }
    final AppSelectDialog dialog;
    final MiOverviewActivity activity;
    final AppListAdapter adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the app from the adapter rather than the list view, so position indexes the
        // adapter's data.
        final Application app = adapter.getApplicationAt(position);
        Intent intent = new Intent(dialog.activity.getApplicationContext(), AppPreferenceActivity.class);
        intent.putExtra("packageName",app.getmPackageName());
        // The "isNew" flag tells the preference screen this app has no saved settings yet.
        intent.putExtra("isNew",true);

        // call the activity and wait for result
        dialog.activity.startActivityForResult(intent, 10001, null);
    }
}
