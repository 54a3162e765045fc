/*
 * Checks the user profile form and saves it. Gender, birth year, height and weight are read, and
 * imperial units are converted to centimetres and kilograms. Only a nonzero height and weight are
 * stored in UserPreferences, after which the derived user info is recomputed and prefs.json
 * written. A failed check shows a toast and keeps the screen open.
 */
package com.mc.mibandfree.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.UserPreferences;

import java.io.FileOutputStream;

class UserProfileSaveListener implements View.OnClickListener {
    final UserProfileActivity activity;

    /**
     * Package-visible constructor
     *
     * @param userProfileActivity parent activity
     */
    UserProfileSaveListener(final UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }

    @Override
    public void onClick(final View view) {
        //get values
        final boolean isMale = ((Spinner) activity.findViewById(R.id.spinnerGender))
                .getSelectedItemPosition() == 1;
        // An unparsable year is saved as 0; the year is not checked the way height and weight are.
        int birthdayYear = 0;
        final Spinner birthdaySpinner = ((Spinner) activity.findViewById(R.id.spinnerBirthdayYear));
        try {
            birthdayYear = Integer.parseInt(birthdaySpinner.getSelectedItem().toString());
        } catch (Exception e) {
            // invalid input, keep 0
        }
        int height = 0;
        final EditText height_edit = ((EditText) activity.findViewById(R.id.editTextHeight));
        final Spinner heightSpinner = ((Spinner) activity.findViewById(R.id.spinnerHeightUnit));
        try {
            height = Integer.parseInt(height_edit.getText().toString());
            if (heightSpinner.getSelectedItemPosition() == 1) {
                // Converts inches to centimetres; the compound assignment truncates, so 70 in
                // gives 177.8 and is stored as 177.
                height *= 2.54;
            }
        } catch (Exception e) {
            // invalid input, keep 0
        }
        // A value of 0 stands for both unparsable input and an entered 0; a negative number passes
        // this check.
        if (height == 0) {
            Toast.makeText(activity
                    .getBaseContext(), activity.getString(R.string.userprofile_invalid_height), Toast.LENGTH_LONG).show();
        } else {
            int weight = 0;
            final EditText weight_edit = ((EditText) activity.findViewById(R.id.editTextWeight));
            final Spinner weightSpinner = ((Spinner) activity.findViewById(R.id.spinnerWeightUnit));
            try {
                weight = Integer.parseInt(weight_edit.getText().toString());
                if (weightSpinner.getSelectedItemPosition() == 1) {
                    // Converts pounds to kilograms, truncating: 150 lb gives 68.0388 and is stored
                    // as 68, while 1 lb gives 0.45, stored as 0, which fails the check below.
                    weight *= 0.453592;
                }
            } catch (Exception e) {
                weight = 0;
            }
            if (weight == 0) {
                Toast.makeText(activity
                        .getBaseContext(), activity.getString(R.string.userprofile_invalid_weight), Toast.LENGTH_LONG).show();
            } else {
                final UserPreferences userPreferences = UserPreferences.getInstance();
                userPreferences.setGender(isMale);
                userPreferences.setBirthdayYear(birthdayYear);
                userPreferences.setHeight(height);
                userPreferences.setWeight(weight);
                // Runs after all four setters, so the derived info is computed from the new
                // values.
                userPreferences.calcUserInfo();
                try {
                    final FileOutputStream fOut = activity.openFileOutput("prefs.json", Context.MODE_PRIVATE);
                    userPreferences.savePreferences(fOut);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not saved: the screen stays open.
                    return;
                }
                // Reached only after the preferences were written without an exception.
                activity.finish();
            }
        }
    }
}
