/*
 * Shows the help layout with a translated title and a done button whose listener is given this
 * activity.
 */
package com.mc.mibandfree.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.Button;

import com.mc.mibandfree.R;

public class HelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getSupportActionBar().setTitle(
                this.getResources()
                        .getString(R.string.help));

        // The screen is kept on only while this window is visible.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Button btn = (Button) findViewById(R.id.buttonDone);

        btn.setOnClickListener(new HelpCloseListener(this));

    }
}
