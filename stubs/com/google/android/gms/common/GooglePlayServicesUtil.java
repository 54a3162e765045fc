/*
 * Stand-in for the Play-services availability check that DeferredLifecycleHelper calls; the real one ships only
 * inside Google's closed client library. The code comes from whether the Play-services package is
 * installed and enabled on this phone.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
    public static final String PACKAGE = "com.google.android.gms";
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;

    private GooglePlayServicesUtil() {
    }

    /** The availability code of Play services on this phone. */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
            return info.enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /** The message shown for a code. */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case SUCCESS:
                return "Google Play services is available.";
            case SERVICE_MISSING:
                return "This app needs Google Play services, which is missing from your phone.";
            case SERVICE_DISABLED:
                return "This app needs Google Play services, which is disabled.";
            default:
                return "Google Play services is not available.";
        }
    }

    /** The label of the button that resolves a code; null when there is nothing to resolve. */
    public static String getResolutionLabel(Context context, int code) {
        switch (code) {
            case SERVICE_MISSING:
                return "Get Google Play services";
            case SERVICE_DISABLED:
                return "Enable Google Play services";
            default:
                return null;
        }
    }
}
