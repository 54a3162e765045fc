/*
 * Tracks phone call state from system broadcasts and turns each change into one start, answer,
 * miss or end callback for subclasses to override. An outgoing-call broadcast only records the
 * dialled number. A phone-state broadcast is mapped to one of three states and passed to
 * onCallStateChanged, which compares it with the previous state. That state is kept in static
 * fields shared by every instance, so the order of broadcasts decides which callback fires.
 */
package com.mc.mibandfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhoneStateReceiver extends BroadcastReceiver {

    // Broadcast action sent when an outgoing call is placed
    private static final String CALL_OUTGOING = "android.intent.action.NEW_OUTGOING_CALL";
    private static final String CALL_RINGING = TelephonyManager.EXTRA_STATE_RINGING;
    private static final String EXTRA_PHONE_NUMBER_RINGING = TelephonyManager.EXTRA_INCOMING_NUMBER;
    private static final String EXTRA_PHONE_NUMBER_OUTGOING = Intent.EXTRA_PHONE_NUMBER;
    private static final String OFFHOOK = TelephonyManager.EXTRA_STATE_OFFHOOK;
    private static final String IDLE = TelephonyManager.EXTRA_STATE_IDLE;

    private static final int STATE_IDLE = 0;
    private static final int STATE_RINGING = 1;
    private static final int STATE_OFFHOOK = 2;

    /**
     * Static so the state carries over between broadcasts, which may each be handled by a new
     * receiver object; it starts as idle.
     */
    private static int lastState = STATE_IDLE;
    /**
     * Time of the last ring or outgoing off-hook, reported as the start of the later missed or
     * ended call.
     */
    private static Date stateChangeTime;

    private static String phoneNumber;

    private static boolean incoming;

    /**
     * Set on every onReceive so that subclass callbacks can reach a context.
     */
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals(CALL_OUTGOING)) { // seting phone number
            // for outgoing call
            phoneNumber = intent.getExtras().getString(EXTRA_PHONE_NUMBER_OUTGOING);
        } else {
            String stateStr = intent.getExtras().getString(
                    TelephonyManager.EXTRA_STATE);
            String incomingNumber = intent.getExtras().getString(
                    EXTRA_PHONE_NUMBER_RINGING);
            // A state string matching none of the three constants is treated as idle.
            int state = STATE_IDLE;
            if (stateStr.equals(IDLE))
                state = STATE_IDLE;
            else if (stateStr.equals(OFFHOOK))
                state = STATE_OFFHOOK;
            else if (stateStr.equals(CALL_RINGING))
                state = STATE_RINGING;
            onCallStateChanged(context, state, incomingNumber);
        }
    }

    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts for the same state are ignored, so each transition fires its
        // callback once.
        if (lastState == state)
            return;
        switch (state) {
            case STATE_RINGING:
                incoming = true;
                stateChangeTime = new Date();
                phoneNumber = number;
                onIncomingCallStarted(context, number, stateChangeTime);
                break;
            case STATE_OFFHOOK:

                // Off-hook straight after ringing is an answer, while off-hook from idle is a call
                // being placed. For example, ringing, then off-hook, then idle gives incoming
                // started, answered and then incoming ended. The ended call reports the ring time
                // as its start, because answering leaves stateChangeTime unchanged.
                if (lastState != STATE_RINGING) {
                    incoming = false;
                    stateChangeTime = new Date();
                    onOutgoingCallStarted(context, phoneNumber, stateChangeTime);
                } else {
                    onCallAnswered(context, phoneNumber, new Date());
                }
                break;
            case STATE_IDLE:
                // Idle right after ringing, with no off-hook between, counts as a missed call;
                // otherwise the incoming flag picks which end callback runs.
                if (lastState == STATE_RINGING) {
                    onMissedCall(context, phoneNumber, stateChangeTime);
                } else if (incoming) {
                    onIncomingCallEnded(context, phoneNumber, stateChangeTime, new Date());
                } else {
                    onOutgoingCallEnded(context, phoneNumber, stateChangeTime, new Date());
                }
                break;
        }
        lastState = state;
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
    }

    protected void onCallAnswered(Context ctx, String number, Date start) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, Date start) {
    }

}
