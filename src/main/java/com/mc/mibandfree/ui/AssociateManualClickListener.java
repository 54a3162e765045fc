/*
 * Opens a dialog with a text field that holds the stored band MAC, or a bare address prefix when
 * none is stored. OK goes to a listener that checks and saves the entry, and Cancel goes to one
 * that only closes the dialog.
 */
package com.mc.mibandfree.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

// Manual MAC address association
class AssociateManualClickListener implements View.OnClickListener {
    AssociateManualClickListener(SearchingActivity activity) {
        this.activity = activity;
    }
    final SearchingActivity activity;

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Associate manual");

        final EditText input = new EditText(activity);
        // Specify the type of input expected: plain text
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        String currentMAC = activity.preferences.getMiBandMAC();
        // An empty stored MAC means no band is set. The prefix gives the user the first three
        // pairs to complete.
        if (currentMAC.equals(""))
            currentMAC = "88:0F:10";
        input.setText(currentMAC);

        // Add the buttons
        builder.setView(input);
        builder.setPositiveButton("OK", new AssociateManualOkListener(this,input));
        builder.setNegativeButton("Cancel", new AssociateManualCancelListener(this));

        // Create the AlertDialog
        builder.show();
    }
}
