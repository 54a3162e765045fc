/*
 * Profile form prefilled from UserPreferences with birth year, gender, height and weight; saving
 * is left to UserProfileSaveListener on the done button. An empty stored MAC only raises a toast,
 * and the form still loads.
 */
package com.mc.mibandfree.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.UserPreferences;

import java.util.Calendar;

public class UserProfileActivity extends ActionBarActivity {
    private View.OnClickListener doneListener = new UserProfileSaveListener(this);

    private String[] birthYears;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        UserPreferences preferences = UserPreferences.getInstance();
        if (preferences.getMiBandMAC().equals("")) {
            Toast.makeText(this, "Mi Band not setup correctly. Please uninstall and reinstall this app.", Toast.LENGTH_LONG).show();
        }
        int iBirthYearThisYear= Calendar.getInstance().get(Calendar.YEAR);
        // Index i holds the current year minus i as text, so index 0 is this year and index 149 is
        // 149 years earlier.
        birthYears = new String[150];
        for (int i=0; i<150; i++)
            birthYears[i] = "" + (iBirthYearThisYear - i);

        Spinner spinnerBirthYear = (Spinner) findViewById(R.id.spinnerBirthdayYear);
        ArrayAdapter<String> mAdapterYears = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, birthYears);
        spinnerBirthYear.setAdapter(mAdapterYears);

        // The stored year is matched as a string, and getPosition gives -1 when it falls outside
        // the 150 entries. A true gender selects index 1 and false selects index 0.
        spinnerBirthYear.setSelection(mAdapterYears.getPosition("" + preferences.getBirthdayYear()));
        ((Spinner) findViewById(R.id.spinnerGender)).setSelection(preferences.isGender()? 1 : 0);
        ((EditText) findViewById(R.id.editTextHeight)).setText(String.valueOf(preferences.getHeight()));
        ((EditText) findViewById(R.id.editTextWeight)).setText(String.valueOf(preferences.getWeight()));

        findViewById(R.id.doneButton).setOnClickListener(doneListener);
    }
}
