/*
 * Pairing screen that checks bonded devices and otherwise runs Bluetooth discovery, with
 * DeviceFoundReceiver registered for ACTION_FOUND. startSearch runs from both onCreate and
 * onResume, and the receiverRegistered flag keeps the receiver from being registered twice.
 * onMiBandFound ends the search: it cancels discovery, sends a "forceSetup" Intent, unregisters
 * the receiver and finishes. Back moves the task away instead of closing the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mc.mibandfree.R;
import com.mc.mibandfree.model.UserPreferences;

public class SearchingActivity extends ActionBarActivity {
    UserPreferences preferences;
    private boolean receiverRegistered;

    private final BroadcastReceiver deviceReceiver = new DeviceFoundReceiver(this);

    /**
     * Does nothing while Bluetooth is off. If a bonded device named "MI" has an address starting
     * with 88:0F:10, or a MAC is already stored, the activity finishes. Discovery runs only when
     * both are absent, and it is cancelled first so that any running scan restarts.
     */
    private void startSearch() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            boolean miBandMissing = true;
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if ("MI".equals(device.getName()) && device.getAddress().startsWith("88:0F:10")) {
                    miBandMissing = false;
                }
            }
            if (miBandMissing && preferences.getMiBandMAC().equals("")) {
                if (!receiverRegistered) {
                    IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    registerReceiver(deviceReceiver, mIntentFilter);
                    receiverRegistered = true;
                    Log.d("MiBandTAG", "Bluetooth ACTION_FOUND registered");
                }
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                Toast.makeText(getBaseContext(), "Searching", Toast.LENGTH_SHORT).show();
            }
            else {
                finish();
            }
        }
    }

    final void onMiBandFound() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        Intent broadcastIntent = new Intent("forceSetup");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        Toast.makeText(getBaseContext(), getResources().getString(R.string.alert_MIBand_found), Toast.LENGTH_SHORT).show();
        // The flag is cleared before unregistering, so the onPause that follows finish() does not
        // unregister a second time.
        receiverRegistered = false;
        unregisterReceiver(deviceReceiver);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_searching);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferences = UserPreferences.getInstance();
        receiverRegistered = false;

        TextView deviceNotFound = (TextView) findViewById(R.id.textViewDeviceNotFoundAlert);
        deviceNotFound.setVisibility(View.GONE);

        Button manualAssociate = (Button) findViewById(R.id.buttonAssociateManual);
        manualAssociate.setVisibility(View.GONE);
        // The button stays hidden until ShowManualAssociateRunnable runs, and its listener is
        // given this activity.
        manualAssociate.setOnClickListener(new AssociateManualClickListener( this));

        new Handler().postDelayed(new ShowManualAssociateRunnable(this), 10000); // show button after 10 seconds
        startSearch();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the search
            // keeps its state.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only unregisters when the flag says the receiver is in place; any exception from the
            // call is ignored.
            if (receiverRegistered)
                unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
        }
        // Cleared so that startSearch in onResume registers the receiver again.
        receiverRegistered = false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        startSearch();
    }
}
