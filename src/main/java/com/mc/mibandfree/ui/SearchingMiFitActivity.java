/*
 * Waits for the band and records its address. Bonded devices can be scanned, system Bluetooth
 * connection events arrive on connectionReceiver, and three local result actions arrive on
 * gattReceiver. Addresses are fed into handleDeviceFound, which saves the MAC, sends "forceSetup"
 * and schedules a UID read and a forced setup on separate handlers. Receivers are added in
 * onCreate and onResume and removed in onPause. Retry and help buttons appear only after a long
 * delay. Registering again first removes the earlier registration.
 */
package com.mc.mibandfree.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.UserPreferences;

import java.io.FileNotFoundException;
import java.util.Set;

public class SearchingMiFitActivity extends ActionBarActivity {
    boolean pairingInProgress = false;
    /** Set once the UID has been read; stops the repeating UID and setup requests. */
    boolean uidRead = false;

    final Handler pairingHandler = new Handler();
    final Handler timeoutHandler = new Handler();
    final Handler startHandler = new Handler();

    private final BroadcastReceiver connectionReceiver = new ConnectionStateReceiver(this);
    private final BroadcastReceiver gattReceiver = new WelcomeUidReceiver(this);

    // lets the receivers reach the private handleDeviceFound
    static void onDeviceFound(SearchingMiFitActivity activity, String address) {
        activity.handleDeviceFound(address);
    }

    /**
     * Ignores any address without the 88:0F:10 prefix. On a match, connectionReceiver is dropped
     * first so that it stops delivering connection events, and the error is ignored if it is not
     * registered. The MAC is saved to prefs.json before "forceSetup" is sent.
     */
    private void handleDeviceFound(String address) {
        Log.d("SearchingMiFitActiivty", "deviceFound");
        if (address.startsWith("88:0F:10")) {
            try {
                unregisterReceiver(connectionReceiver);
            } catch (Exception e) {
            }
            UserPreferences.getInstance().setMiBandMAC(address);
            try {
                UserPreferences.getInstance().savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            pairingInProgress = false;
            Intent broadcastIntent = new Intent("forceSetup");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

            SearchingMiFitActivity.this.runOnUiThread(new FoundToastRunnable(this));
            ReadUidRequestRunnable readUid = new ReadUidRequestRunnable(this);
            // Both delays start from the same moment: ReadUidRequestRunnable runs after 5000 ms on
            // pairingHandler, and ForceSetupRunnable after 30000 ms on timeoutHandler.
            pairingHandler.postDelayed(readUid, 5000);
            ForceSetupRunnable forceSetup = new ForceSetupRunnable(this);
            timeoutHandler.postDelayed(forceSetup, 30000);
        }
    }

    private void registerReceivers() { // listen for bluetooth connection changes and GATT / UID results
        // onCreate and then onResume both get here; the earlier registration is removed first so
        // each broadcast is handled once.
        unregisterReceivers();
        IntentFilter intentFilter =	new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        IntentFilter intentFilter2 =	new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
        IntentFilter intentFilter3 =	new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        IntentFilter intentFilter4 =	new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        // One receiver is registered once per filter, four times in all. It is registered on the
        // platform rather than the local manager because these are system broadcasts, which
        // LocalBroadcastManager does not deliver.
        registerReceiver(connectionReceiver, intentFilter);
        registerReceiver(connectionReceiver, intentFilter2);
        registerReceiver(connectionReceiver, intentFilter3);
        registerReceiver(connectionReceiver, intentFilter4);
        IntentFilter gattFilter = new IntentFilter();
        gattFilter.addAction("GATT_SUCCESS");
        gattFilter.addAction("READ_XIAOMI_UID_OK");
        gattFilter.addAction("READ_XIAOMI_UID_ERROR");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(gattReceiver, gattFilter);
    }
    private void unregisterReceivers() {
        // Each unregister has its own try, so a failure in the first still runs the second.
        // unregisterReceiver throws once handleDeviceFound has already removed connectionReceiver,
        // and that exception is ignored.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(gattReceiver);
        } catch (Exception e) { }
        try {
            unregisterReceiver(connectionReceiver);
        } catch (Exception e) { }
    }

    /**
     * Every matching bonded device calls handleDeviceFound, so two matches cause two saves and two
     * sets of delayed runnables. Null devices, names or addresses are skipped before equals and
     * startsWith are called.
     */
    final void scanBondedDevices() {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (device!=null && device.getName()!=null && device.getAddress()!=null
                    && device.getName().equals("MI") && device.getAddress().startsWith("88:0F:10"))
                handleDeviceFound(device.getAddress());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_mifit);
        getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Loads the singleton if this process has none and writes defaults to prefs.json when the
        // file is missing; a failed write only shows a toast.
        if (UserPreferences.getInstance() == null) {
            try {
                UserPreferences.loadPreferences(this, openFileInput("prefs.json"));
            } catch (FileNotFoundException e) {
                try {
                    UserPreferences prefs = new UserPreferences(this);
                    prefs.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
                } catch (FileNotFoundException e1) {
                    Toast.makeText(getBaseContext(), "Error: Unable to save preferences",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        DisableBluetoothRunnable disableBluetooth = new DisableBluetoothRunnable(this);

        registerReceivers();
        // Receivers are in place before DisableBluetoothRunnable is posted to run 500 ms later on
        // startHandler.
        startHandler.postDelayed(disableBluetooth, 500);

        Button helpButton = (Button) findViewById(R.id.buttonSearchingMiFitHelp);
        helpButton.setVisibility(View.GONE);
        helpButton.setOnClickListener(new HelpClickListener(this));
        Button opt = (Button) findViewById(R.id.buttonRetry);
        opt.setVisibility(View.GONE);
        // Retry reuses the same DisableBluetoothRunnable instance that onCreate scheduled.
        opt.setOnClickListener(new SetupClickListener(this, disableBluetooth));

        //show the option after a while
        Handler optionHandler = new Handler();
        // After 80000 ms, ShowRetryRunnable runs with the help button handed to it.
        optionHandler.postDelayed( new ShowRetryRunnable(this, helpButton),80000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the task to the background instead of finishing this screen.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // back is ignored while searching
        return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are removed while paused and added back in onResume.
        unregisterReceivers();
    }
    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }
}
