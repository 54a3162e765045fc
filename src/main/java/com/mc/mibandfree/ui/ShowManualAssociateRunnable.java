package com.mc.mibandfree.ui;

import android.view.View;
import android.widget.TextView;

import com.mc.mibandfree.R;

// Timer to display the Manual associate button, when the device is not found
class ShowManualAssociateRunnable implements Runnable {
    /**
     * Meant to be posted after a delay so the manual option only shows if discovery finds nothing.
     */
    ShowManualAssociateRunnable(SearchingActivity activity) {
        this.activity = activity;
    }
    final SearchingActivity activity;

    @Override
    public void run() {
        // Shows both the button and the alert text together.
        activity.findViewById(R.id.buttonAssociateManual).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.textViewDeviceNotFoundAlert)).setVisibility(View.VISIBLE);

    }
}
