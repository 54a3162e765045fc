package com.mc.mibandfree.ui;

import android.content.Intent;
import android.view.View;

// go back onto the overview activity
class HelpBackClickListener implements View.OnClickListener {
    HelpBackClickListener(SearchingMiFitHelpActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitHelpActivity activity;

    @Override
    public void onClick(View v) {
        // CLEAR_TOP clears the activities stacked above the overview and re-creates it.
        Intent intent = new Intent(activity, MiOverviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "Exit me" extra is passed to the overview.
        intent.putExtra("Exit me", true);
        activity.startActivity(intent);
        activity.finish();
    }
}
