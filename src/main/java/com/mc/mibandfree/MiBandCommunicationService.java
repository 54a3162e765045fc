/*
 * Runs as an Android service that turns in-app broadcast requests into ordered lists of band
 * actions (vibrate, colour flash, sleep), wraps each list in a NotificationTask and hands it to
 * the BleCommunicationManager. onCreate loads the preferences if needed, builds the manager and
 * registers the receivers, and onDestroy unregisters the same receivers and disconnects GATT.
 * setBandColour and notifyApplication both end their lists by waiting and then writing the user's
 * default colour back to the band. When no manager could be built, each send raises a
 * NullPointerException, which is caught.
 */
package com.mc.mibandfree;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallIncoming;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.task.BandAction;
import com.mc.mibandfree.task.FlashColorAction;
import com.mc.mibandfree.task.NormalDelayAction;
import com.mc.mibandfree.task.NotificationTask;
import com.mc.mibandfree.task.SleepAction;
import com.mc.mibandfree.task.VibrateAction;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MiBandCommunicationService extends Service {

    /**
     * Set to the class's simple name and used as the tag for every Log.d call here.
     */
    final String logTag;
    /**
     * Stays null when its constructor threw NullPointerException in onCreate; every send site
     * below catches the resulting exception.
     */
    BleCommunicationManager bleManager;
    private BroadcastReceiver uidRequestReceiver;
    private BroadcastReceiver testReceiver;
    private BroadcastReceiver remindReceiver;
    private BroadcastReceiver userPresentReceiver;
    private BroadcastReceiver forceSetupReceiver;
    private BroadcastReceiver cancelQueueReceiver;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver vibrateReceiver;
    private BroadcastReceiver colourReceiver;
    private BroadcastReceiver notifyBandReceiver;
    /**
     * bluetoothStateReceiver receives the Bluetooth adapter broadcast ACTION_STATE_CHANGED.
     */
    private final BroadcastReceiver bluetoothStateReceiver;

    /**
     * Each receiver gets a reference to this service, but none is registered until onCreate, so
     * none of them receives anything before then.
     */
    public MiBandCommunicationService() {
        logTag = getClass().getSimpleName();
        uidRequestReceiver = new DelayedReadReceiver(this);
        testReceiver = new SetupReceiver(this);
        remindReceiver = new NotifierResumeReceiver(this);
        userPresentReceiver = new UserPresentReceiver(this);
        forceSetupReceiver = new ForceSetupReceiver(this);
        cancelQueueReceiver = new AppSelectionReceiver(this);
        batteryReceiver = new BatteryReadReceiver(this);
        vibrateReceiver = new DurationReceiver(this);
        colourReceiver = new ColorReceiver(this);
        notifyBandReceiver = new AppNotificationReceiver(this);
        bluetoothStateReceiver = new BluetoothStateReceiver(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; they reach the service only through the
        // broadcasts registered in onCreate.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "MiBandCommunicationService - onCreate");

        // Started at boot no activity has loaded the preferences yet.
        if (UserPreferences.getInstance() == null) {
            try {
                // Reads prefs.json from the app's private files; if the file does not exist, a new
                // UserPreferences is built from this context instead.
                UserPreferences.loadPreferences(this, openFileInput("prefs.json"));
            } catch (FileNotFoundException e) {
                new UserPreferences(this);
            }
        }

        try {
            // A NullPointerException from construction is taken to mean there is no Bluetooth
            // device, and bleManager is left null.
            this.bleManager = new BleCommunicationManager(getApplicationContext());
        } catch (NullPointerException e) {
            Log.d(logTag, "No Bluetooth device available");
        }

        // These nine actions go through LocalBroadcastManager, so only senders inside this process
        // reach them, and the action strings must match what those senders use.
        LocalBroadcastManager.getInstance(this).registerReceiver(forceSetupReceiver, new IntentFilter("forceSetup"));
        LocalBroadcastManager.getInstance(this).registerReceiver(batteryReceiver, new IntentFilter("batteryStat"));
        LocalBroadcastManager.getInstance(this).registerReceiver(vibrateReceiver, new IntentFilter("vibrate"));
        LocalBroadcastManager.getInstance(this).registerReceiver(colourReceiver, new IntentFilter("colour"));
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyBandReceiver, new IntentFilter("notifyBand"));
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelQueueReceiver, new IntentFilter("cancelLastQueue"));
        LocalBroadcastManager.getInstance(this).registerReceiver(remindReceiver, new IntentFilter("remind"));
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver, new IntentFilter("test"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uidRequestReceiver, new IntentFilter("READ_XIAOMI_UID_REQUEST"));
        IntentFilter intentFilter;

        // Bluetooth state changes and user-present are system broadcasts, so they are registered
        // on the Context rather than on the local manager.
        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        registerReceiver(bluetoothStateReceiver, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        registerReceiver(userPresentReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each registration in onCreate has a matching unregister here; a receiver added there
        // must also be removed here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forceSetupReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(batteryReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vibrateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(colourReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyBandReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelQueueReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remindReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uidRequestReceiver);
        unregisterReceiver(bluetoothStateReceiver);
        unregisterReceiver(userPresentReceiver);
        // The manager is missing when no Bluetooth device was available in onCreate
        if (this.bleManager != null) {
            this.bleManager.disconnectGatt();
        }
    }

    /**
     * Sets a colour to the Smart Band, given RGB format.
     *
     * @param R         amount of Red within the color
     * @param G         amount of Green within the color
     * @param B         amount of Blue within the color
     * @param resetLast value sent as the last byte of the colour command
     */
    final void setBandColour(byte R, byte G, byte B, boolean resetLast) {
        // Custom colour notification
        List<BandAction> actionList = new ArrayList<>();
        // The colour command is 0x0e followed by R, G, B and a flag byte. For example, R=0x10,
        // G=0x00, B=0x20 with resetLast true sends {0x0e, 0x10, 0x00, 0x20, 0x01}.
        actionList.add(new FlashColorAction(BleUuids.controlUuid, new byte[]{0x0e, R, G, B, resetLast ? (byte) 1 : (byte) 0}));

        // After sending the custom colour, go back to the default colour
        byte[] defaultColor = BleUtils.colorToBytes(UserPreferences.getInstance().getmBandColourDefault());
        // Waiting the normal delay before writing the default colour (flag 0) keeps the custom
        // colour on the band for that long.
        actionList.add(new SleepAction(UserPreferences.getInstance().getNormalDelay()));
        actionList.add(new FlashColorAction(BleUuids.controlUuid, new byte[]{0x0e, defaultColor[0], defaultColor[1], defaultColor[2], 0}));

        // A placeholder Application lets a plain colour go through the same NotificationTask path,
        // with vibrate mode MODE_NEVER.
        Application dummy = new Application();
        dummy.setmPackageName("color");
        dummy.setmAppName("Color");
        dummy.setVibrateMode(Application.MODE_NEVER);
        NotificationTask notificationTask = new NotificationTask(dummy, actionList);
        try {
            // A null bleManager ends up here as a short toast instead of crashing the service.
            bleManager.sendNotification(notificationTask);
        } catch (NullPointerException ignored) {
            Toast.makeText(this.getApplicationContext(), "SetColor: Xiaomi MiBand not paired", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a single vibration to the Smart Band.
     *
     * @param delay not used
     */
    void vibrate(long delay) {
        // Single vibration notification
        List<BandAction> actionList = new ArrayList<>();
        // The delay argument is ignored: the list holds one VibrateAction and, unlike the colour
        // path, no default-colour restore.
        actionList.add(new VibrateAction());

        Application dummy = new Application();
        dummy.setmPackageName("vibrate");
        dummy.setmAppName("Vibrate");
        // Vibrate mode MODE_FIRST_ONLY on the placeholder, unlike the colour path's MODE_NEVER.
        dummy.setVibrateMode(Application.MODE_FIRST_ONLY);
        NotificationTask notificationTask = new NotificationTask(dummy, actionList);
        try {
            // Same null-manager handling as setBandColour: a toast is shown and nothing is sent.
            bleManager.sendNotification(notificationTask);
        } catch (NullPointerException ignored) {
            Toast.makeText(this.getApplicationContext(), "Vibrate: Xiaomi MiBand not paired", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Notifies the band with the given application's custom color.
     *
     * @param app application to get notification parameters from
     */
    synchronized void notifyApplication(Application app) {

        // The method is synchronized, so calls build and send one task at a time. When
        // UserPreferences has no instance, nothing is built or sent.
        byte[] bColor;
        boolean hasNoWriteActions;
        // Acquire notification parameters
        if (UserPreferences.getInstance() != null) {

            long minDelay = UserPreferences.getInstance().getMinDelay();
            long normalDelay = UserPreferences.getInstance().getNormalDelay();
            long repeatedVibrationsDelay = UserPreferences.getInstance().getRepeatedVibrationsDelay();
            List<BandAction> actionList = new ArrayList<>();
            // The task is created around the list that the steps below fill.
            NotificationTask notificationTask = new NotificationTask(app, actionList);
            // Remaining counts start from the app's repeat settings and are read below when
            // MODE_FIXED is checked.
            notificationTask.setVibrateRemaining(app.getVibrateRepeat());
            notificationTask.setFlashRemaining(app.getRepeat());

            // The first three bytes from colorToBytes are used as R, G and B in every flash
            // command below.
            bColor = BleUtils.colorToBytes(app.getmBandColour());
            // Incoming calls ignore the initial delay, vibrate count and flash settings and use a
            // fixed pattern instead.
            if (app.getmPackageName().equals(ApplicationCallIncoming.PACKAGE_NAME)) {
                // Incoming calls: repeat the pattern 120 times
                for (int i = 0; i < 120; i++) {
                    if (app.getVibrateMode() != Application.MODE_NEVER) { // Vibration still needed
                        actionList.add(new VibrateAction());
                        actionList.add(new SleepAction(minDelay));
                    }
                    // Flag byte 1 on each flash, unlike the flag 0 on the final default-colour
                    // write.
                    actionList.add(new FlashColorAction(BleUuids.controlUuid, new byte[]{0x0e, bColor[0], bColor[1], bColor[2], 1}));
                    actionList.add(new SleepAction(minDelay));
                }
            } else {

                // Add intial delay
                if (app.getInitialDelay() > 0)
                    actionList.add(new NormalDelayAction(app.getInitialDelay() * 1000));

                // Add vibrations sequence unless MODE_FIXED has no vibrations remaining
                boolean doVibrate = true;
                // MODE_NEVER adds no vibration actions at all, not even the trailing minDelay
                // sleep.
                if (app.getVibrateMode() != Application.MODE_NEVER) {
                    // Only MODE_FIXED with nothing remaining is skipped; every other mode but
                    // MODE_NEVER vibrates.
                    if (app.getVibrateMode() == Application.MODE_FIXED && notificationTask.getVibrateRemaining() == 0)
                        doVibrate = false;

                    if (doVibrate) {
                        // Sleeps go only between vibrations. With vibrateNumber 3 the list gains
                        // V, S, V, S, V and then the minDelay sleep; with 0 it gains only that
                        // sleep.
                        for (int i = 0; i < app.getVibrateNumber(); i++) {
                            actionList.add(new VibrateAction());
                            if (i < app.getVibrateNumber() - 1)
                                actionList.add(new SleepAction(repeatedVibrationsDelay)); // Sleep between vibrations
                        }

                        actionList.add(new SleepAction(minDelay)); // Minimum duration after the vibrations
                    }
                }

                // Add flash sequence unless MODE_FIXED has no flashes remaining
                boolean doLights = true;
                // Flashes follow the same rule as vibrations: MODE_NEVER adds nothing, and
                // MODE_FIXED adds nothing once flashRemaining is 0.
                if (app.getFlashMode() != Application.MODE_NEVER) {
                    if (app.getFlashMode() == Application.MODE_FIXED && notificationTask.getFlashRemaining() == 0)
                        doLights = false;

                    if (doLights) {
                        // The gap between flashes is flashOFFDelay plus 600. With flashNumber 2
                        // and flashOFFDelay 400, the list gains F, Sleep(1000), F and then
                        // Sleep(minDelay).
                        for (int i = 0; i < app.getFlashNumber(); i++) {
                            actionList.add(new FlashColorAction(BleUuids.controlUuid, new byte[]{0x0e, bColor[0], bColor[1], bColor[2], 1}));

                            if (i < app.getFlashNumber() - 1)
                                actionList.add(new SleepAction(app.getFlashOFFDelay() + 600));
                        }

                        actionList.add(new SleepAction(minDelay)); // Minimum duration after the flashes
                    }
                }
            }

            // Only when hasNoWriteActions reports false are the default-colour restore appended
            // and the task sent; otherwise the built list is dropped.
            hasNoWriteActions = notificationTask.hasNoWriteActions();
            if (!hasNoWriteActions) {

                byte[] defaultColor = BleUtils.colorToBytes(UserPreferences.getInstance().getmBandColourDefault());
                // The restore mirrors setBandColour: wait normalDelay, then write the default
                // colour with flag 0.
                actionList.add(new SleepAction(normalDelay));
                actionList.add(new FlashColorAction(BleUuids.controlUuid, new byte[]{0x0e, defaultColor[0], defaultColor[1], defaultColor[2], 0}));

                try {
                    // A null bleManager is swallowed silently here, with no toast, unlike the
                    // colour and vibrate paths.
                    bleManager.sendNotification(notificationTask);
                } catch (NullPointerException ignored) {
                }
            }
        }
    }
}
