package com.mc.mibandfree.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallIncoming;

// Simple overview activity, start the appropriate preferences activity on item click
class OverviewCallItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Items come from the calls list view, not the view passed to the callback.
     */
    OverviewCallItemClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the calls list by id, so it must be the same list the click came from.
        ListView listView = (ListView)activity.findViewById(R.id.listViewCalls);

        // get packageName for the selected item
        String mPackageName = ((Application)listView.getItemAtPosition(position)).getmPackageName();

        // detect if the selected item is a regular application or an option for incoming call
        if (listView.getItemAtPosition(position) instanceof ApplicationCallIncoming) {
            // call the activity and wait for result
            Intent intent = new Intent(activity.getApplicationContext(), IncomingCallPreferenceActivity.class);
            // Both branches pass the package name under the same "packageName" key and the same
            // request code 10001.
            intent.putExtra("packageName",mPackageName);
            // Request code 10001 is shared with the other preference launches, so the result
            // handler cannot tell them apart by code.
            activity.startActivityForResult(intent, 10001, null);
        } else {
            // starts the preference activity for selected application
            Intent intent = new Intent(activity.getApplicationContext(), AppPreferenceActivity.class);
            intent.putExtra("packageName",mPackageName);

            // call the activity and wait for result
            activity.startActivityForResult(intent, 10001, null);
        }
    }
}
