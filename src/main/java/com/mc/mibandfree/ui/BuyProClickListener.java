package com.mc.mibandfree.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Opens the store page of the paid version; nothing is bought or unlocked here
class BuyProClickListener implements View.OnClickListener {
    BuyProClickListener(AppPreferenceActivity activity) {
        this.activity = activity;
    }
    final AppPreferenceActivity activity;

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mc.miband")));
    }
}
