/*
 * Help screen for the band search: it shows its layout with the help string, keeps the screen on
 * and hands the close button to HelpBackClickListener.
 */
package com.mc.mibandfree.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.Button;

import com.mc.mibandfree.R;

public class SearchingMiFitHelpActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_mifit_help);
        getSupportActionBar().setTitle(getResources().getString(R.string.help));
        // FLAG_KEEP_SCREEN_ON holds only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button closeButton = (Button) findViewById(R.id.buttonHelpCloseApp);
        closeButton.setOnClickListener(new HelpBackClickListener(this));
    }
}
