/*
 * Marks the user agreement as accepted and writes the preferences out through the overview's
 * preferences stream, so the consent is kept. Then it closes the dialog.
 */
package com.mc.mibandfree.ui;

import android.content.DialogInterface;

// Called by the user agreement dialog, store user consent
class UserAgreementClickListener implements DialogInterface.OnClickListener {
    UserAgreementClickListener(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.preferences.setUserAgreement(true);
        activity.preferences.savePreferences(activity.openPreferencesStream());
        dialog.dismiss();
    }
}
