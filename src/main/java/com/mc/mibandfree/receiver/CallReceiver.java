/*
 * Turns call-state callbacks from the phone-state base class into local broadcasts to the band
 * service. A ringing call sends the stored incoming-call entry and a missed call sends the
 * missed-call entry. Answering, ending or missing an incoming call first cancels the last queued
 * notification. The static notifyBand holds the checks made before any notification broadcast is
 * sent.
 */
package com.mc.mibandfree.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.UserPreferences;

import java.util.Date;

public class CallReceiver extends PhoneStateReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        UserPreferences pref = UserPreferences.getInstance();

        if (pref != null && pref.getAppCallIncoming() != null)
            notifyBand(context, pref.getAppCallIncoming());
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        clearQueue();
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        clearQueue();

        // The half-second pause puts time between the cancel broadcast and the missed-call
        // notification; an interruption is only printed, and the notification still goes out.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        UserPreferences pref = UserPreferences.getInstance();

        if (pref != null) {
            // A null missed-call entry is passed straight through, and notifyBand ignores it.
            notifyBand(context, pref.getAppCallMissed());
        }
    }

    @Override
    protected void onCallAnswered(Context ctx, String number, Date start) {
        clearQueue();
    }

    /**
     * Asks the band service to cancel the last queued notification.
     */
    private void clearQueue() {
        // sendBroadcastSync runs the matching local receivers before it returns, so the cancel is
        // handled before any later broadcast from this receiver.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcastSync(new Intent(
                "cancelLastQueue"));
    }

    /**
     * Also used by the notification listener for a chosen app's notification.
     */
    public static void notifyBand(Context context, Application app) {
        if (app != null) {
            final LocalBroadcastManager manager = LocalBroadcastManager
                    .getInstance(context.getApplicationContext());
            // A notification goes out only when the other package checked for is not installed and
            // the default Bluetooth adapter is on. The entry must also be allowed at this time and
            // not disabled, and any exception from these steps is logged instead of thrown.
            if (!BleUtils.isPackageInstalled(context, "com.mc.miband") && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (app != null) {
                    try {
                        if (app.isAllowedNow() && !app.isDisabled()) {
                            final Intent pending = new Intent("notifyBand");
                            pending.putExtra("app", app);
                            manager.sendBroadcastSync(pending);
                        }
                    } catch (Exception e) {
                        Log.e("MiBandTAG", e.toString());
                    }
                }
            }
        }
    }

}
