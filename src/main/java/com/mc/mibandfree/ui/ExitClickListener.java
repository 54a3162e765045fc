package com.mc.mibandfree.ui;

import android.content.DialogInterface;

// Exit the application on button click
class ExitClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity reference is kept, but onClick never uses it.
     */
    ExitClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    /**
     * Ends the whole process with status -2 straight away, without finishing activities in the
     * usual way.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // exit the application
        System.exit(-2);
    }
}
