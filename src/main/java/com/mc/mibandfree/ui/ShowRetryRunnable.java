/*
 * Runnable meant for a handler. It only switches both buttons to visible, so running it again
 * changes nothing, and it never hides them.
 */
package com.mc.mibandfree.ui;

import android.view.View;
import android.widget.Button;

import com.mc.mibandfree.R;

// Show the retry button together with the given button
class ShowRetryRunnable implements Runnable {
    ShowRetryRunnable(SearchingMiFitActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }
    final SearchingMiFitActivity activity;
    final Button button;

    @Override
    public void run() {
        activity.findViewById(R.id.buttonRetry).setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
    }
}
