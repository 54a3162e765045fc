package com.mc.mibandfree.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;

// Simple overview activity, start the appropriate preferences activity on item click
class OverviewAppItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Opens the per-app preferences for an item chosen in the main application list.
     */
    OverviewAppItemClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the item from the main list by id, so the position must index that list.
        ListView listView = (ListView)activity.findViewById(R.id.listView);

        // get packageName for the selected application
        String mPackageName = ((Application)listView.getItemAtPosition(position)).getmPackageName();

        // starts the preference activity for selected application
        Intent intent = new Intent(activity.getApplicationContext(), AppPreferenceActivity.class);
        // The target activity reads the package under the "packageName" key.
        intent.putExtra("packageName",mPackageName);

        // call the activity and wait for result
        activity.startActivityForResult(intent, 10001, null);
    }
}
