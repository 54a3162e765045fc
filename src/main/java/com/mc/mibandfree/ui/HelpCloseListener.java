/*
 * Closes the help screen when its button is clicked, by finishing the owning HelpActivity.
 */
package com.mc.mibandfree.ui;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {
    final HelpActivity activity;

    /**
     * package local constructor
     *
     * @param activity parent activity
     */
    HelpCloseListener(final HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
