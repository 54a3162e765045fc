package com.google.android.gms.dynamic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The error view's button: a disabled Play services opens its settings page, a missing one its
 * store page.
 */
class a$5 implements View.OnClickListener {
    final Context a;
    final int b;

    a$5(Context context, int code) {
        this.a = context;
        this.b = code;
    }

    @Override
    public void onClick(View v) {
        Uri page = Uri.parse("package:" + GooglePlayServicesUtil.PACKAGE);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page);
        if (b != GooglePlayServicesUtil.SERVICE_DISABLED) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GooglePlayServicesUtil.PACKAGE));
        }
        a.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
