package com.mc.mibandfree;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.mibandfree.model.UserPreferences;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

// onCharacteristicWrite - When providing data via BluetoothGatt.writeCharacteristic(BluetoothGattCharacteristic)
class BleGattCallback extends BluetoothGattCallback {
    final BleCommunicationManager manager;

    BleGattCallback(BleCommunicationManager parent) {
        this.manager = parent;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // This is called when a read is completed.
        byte[] value = characteristic.getValue();
        if (value != null && value.length > 0) {
            Log.d(manager.logTag, "Read successful: " + Arrays.toString(characteristic.getValue()));

            if (characteristic.getUuid().equals(BleUuids.batteryUuid)) {

                // Broadcast the battery level
                Intent batteryStatusIntent = new Intent("com.mc.miband.batteryStat");
                // The first byte is sent as a signed value; a byte above 127 would come out
                // negative.
                batteryStatusIntent.putExtra("value", (int) value[0]);
                LocalBroadcastManager.getInstance(manager.context.getApplicationContext()).sendBroadcast(batteryStatusIntent);

            } else if (characteristic.getUuid().equals(BleUuids.xiaomiUidUuid)) {
                // The value is only stored when it differs from the packet this app would compute,
                // so band data is kept over locally generated data.
                if (UserPreferences.getInstance() != null && !Arrays.equals(value, BleCommunicationManager.createUserInfoPacket(UserPreferences.getInstance().getMiBandMAC(), true))) { // only if not the same as calculated value
                    // Store the user info read from the band
                    UserPreferences.getInstance().setUserInfo(value);
                    LocalBroadcastManager.getInstance(manager.context.getApplicationContext()).sendBroadcast(new Intent("READ_XIAOMI_USERDATA_OK"));
                }

                // Reads the first four bytes little-endian, the same order createUserInfoPacket
                // writes them; a value shorter than 4 bytes throws.
                int readInt = BleUtils.readInt(value, 0);
                Intent intent = new Intent("READ_XIAOMI_UID_OK");
                intent.putExtra("value", readInt);
                LocalBroadcastManager.getInstance(manager.context.getApplicationContext()).sendBroadcast(intent);
            }

        } else if (characteristic.getUuid().equals(BleUuids.xiaomiUidUuid)) {
            // Received no data, request again after a delay

            Intent intent = new Intent("READ_XIAOMI_UID_REQUEST");
            intent.putExtra("delay", 600L);
            LocalBroadcastManager.getInstance(manager.getContext().getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        // This is called when writing data to a characteristic
        if (manager.writeLatch != null) {
            manager.writeLatch.countDown();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        // This is called when the BLE connection status changes (e.g. when the watch has been turned off, turned on or there has been any interference in the connection)
        manager.gatt = bluetoothGatt;

        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                Log.d(manager.logTag, "Gatt state: connected");
                // Discovery is started here so onServicesDiscovered provides the second latch
                // countdown.
                bluetoothGatt.discoverServices();
                manager.connected = true;
                if (manager.connectLatch != null) {
                    manager.connectLatch.countDown();
                }
                break;
            default:
                Log.d(manager.logTag, "Gatt state: not connected");
                // Any state other than connected, including connecting, marks the link down so the
                // next read or write reconnects.
                manager.connected = false;
                manager.servicesDiscovered = false;
                break;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        // A failed discovery leaves the latch alone, so connectGatt2 waits out its full 5 seconds.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Indicate that we're ready to proceed (set in connectGatt2())
            if (manager.connectLatch != null) {
                manager.connectLatch.countDown();
            }
            manager.connected = true;
            manager.servicesDiscovered = true;
            Log.d(manager.logTag, "GATT_SUCCESS");
            // A UID of 0 means no UID has been stored yet.
            if (UserPreferences.getInstance().getXiaomiUID() == 0) {
                // If XiaomiUID is not set, read it
                manager.readXiaomiUid();
            } else {
                // Read battery status
                // Run if it's been at least 2 hours since last battery read
                if (BleUtils.elapsedTime(manager.lastBatteryRead, new Date(), TimeUnit.HOURS) >= 2) {
                    Log.d(manager.logTag, "lastReadBattery ");
                    manager.lastBatteryRead = new Date();

                    manager.readBattery();
                }
            }
        } else {
            manager.servicesDiscovered = false;
        }
    }
}
