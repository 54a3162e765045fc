package com.mc.mibandfree;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallIncoming;
import com.mc.mibandfree.model.ApplicationCallMissed;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.task.NotificationTask;
import com.mc.mibandfree.task.TaskDispatcher;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Owns one GATT connection to the band, a TaskDispatcher thread started in the constructor, and
 * latches that turn GATT callbacks into blocking waits.
 */
public class BleCommunicationManager {
    String logTag = getClass().getSimpleName();

    private BluetoothDevice device;
    private String macAddress = null;
    BluetoothGatt gatt;

    private int retryCount;
    boolean connected = false;
    public boolean active = false;
    public boolean ready = false;
    Date lastBatteryRead = new Date(0L);
    private Date lastRead = new Date(0L);
    private Date lastReset = new Date(0L);
    private BluetoothGattCallback gattCallback = new BleGattCallback(this);
    private TaskDispatcher worker;
    final Context context;

    /**
     * Replaced before each write and counted down by onCharacteristicWrite; a late callback may
     * count down a newer latch.
     */
    CountDownLatch writeLatch;
    /**
     * Set to 2 because both the connected callback and a successful service discovery count it
     * down before the wait ends.
     */
    CountDownLatch connectLatch;

    boolean servicesDiscovered = false;

    public BleCommunicationManager(Context context) {
        Log.d(this.logTag, "BLECommunicationManager - create");
        this.lastBatteryRead = new Date(0L);
        this.ready = false;
        this.context = context;
        this.initBluetooth();
        this.worker = new TaskDispatcher(this);
        new Thread(this.worker).start();
    }

    /**
     * Builds the 20-byte user info packet; mac must be a MAC ending in two hex digits. With
     * recalculate false, a non-empty stored packet is returned as is.
     */
    public static byte[] createUserInfoPacket(String mac, boolean recalculate) {
        byte[] userInfo;
        if (!recalculate) {
            userInfo = UserPreferences.getInstance().getUserInfo();
            if (!(userInfo == null || userInfo.length <= 0)) {
                return userInfo;
            }
        }
        int xiaomiUID = UserPreferences.getInstance().getXiaomiUID();
        byte[] bytes = "mc".getBytes();
        userInfo = new byte[20];
        // Bytes 0-3 hold the UID little-endian, e.g. UID 0x01020304 gives 04 03 02 01.
        userInfo[0] = (byte) (xiaomiUID & 255);
        userInfo[1] = (byte) ((xiaomiUID >> 8) & 255);
        userInfo[2] = (byte) ((xiaomiUID >> 16) & 255);
        userInfo[3] = (byte) ((xiaomiUID >> 24) & 255);
        userInfo[4] = 1;
        userInfo[5] = 18;
        userInfo[6] = -45;
        userInfo[7] = 50;
        userInfo[8] = 0;
        // Copies the ASCII bytes of "mc" into bytes 9 and 10; the remaining bytes up to 18 stay
        // zero.
        for (int i = 0; i < bytes.length; i++) {
            userInfo[i + 9] = bytes[i];
        }
        byte[] crcBytes = new byte[19];
        int i = 0;
        while (i < 19) {
            crcBytes[i] = userInfo[i];
            i++;
        }
        // Last byte: CRC8 of the first 19 bytes, XORed with the last byte of the MAC address
        userInfo[19] = (byte) (BleUtils.computeCrc8(crcBytes) ^ Integer.decode("0x" + mac.substring(mac.length() - 2)));
        return userInfo;
    }

    /**
     * Blocks until the band is connected with services discovered, or for up to 5 seconds; a
     * timeout is not reported and the method returns normally.
     */
    private synchronized void connectGatt2() throws BleException {
        // Note: gattCallback holds the callbacks that will run once the BLE connection has been established and/or data has been received
        if (this.device == null || !this.ready) {
            // initBluetooth calls back into this method, and the lock is reentrant, so this can
            // nest one level. That nested call has opened the client; without a stored band or
            // with Bluetooth off there is no device, and the connection fails.
            initBluetooth();
            if (this.device == null || !this.ready) {
                throw new BleException("Failed to connect");
            }
            return;
        }

        Log.d(this.logTag, "connectGatt() - Establishing connection to gatt");
        // A client still open is closed first, so it is not replaced and left holding a slot.
        disconnectGatt();
        gatt = device.connectGatt(this.context, true, this.gattCallback);
        // Attempt to establish a connection with the remote device. This method returns a BluetoothGatt instance you can use to perform GATT client operations.
        // If connect== true, system will attempt to connect to the device automatically as soon as it is available
        // Callbacks are set up by gattCallback:
        // - When connection is established we run gatt.discoverServices();
        // - onServicesDiscovered - start communication

        if (gatt == null) {
            throw new BleException("Failed to connect");
        }

        // Open connection
        try {
            // The latch must exist before connect() so the callback counting it down cannot run
            // first and be missed.
            connectLatch = new CountDownLatch(2);
            gatt.connect();
            // (blocks this thread until connection is established, or timeout reached)
            connectLatch.await(5, TimeUnit.SECONDS);
            Log.d(this.logTag, "Established connection to gatt");
        } catch (InterruptedException e) {
            connected = false;
            Log.i(this.logTag, "Failed to connect to gatt, timeout");
            throw new BleException("Failed to connect");
        }
    }

    /**
     * Returns the FEE0 service or null; when missing it starts discovery and sleeps 3 seconds on
     * the calling thread before one more lookup.
     */
    private BluetoothGattService getMiliService() {
        Log.d(this.logTag, "getMiliService");

        if (!this.ready) {
            this.initBluetooth();
        }


            BluetoothGattService s = gatt != null ? gatt.getService(BleUuids.miliServiceUuid) : null;
            if (s == null) {
            // Discover services and wait a bit, then try to get the service again
                if (gatt != null ) gatt.discoverServices();

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d(this.logTag, "getMiliService NULL 1");
                s = gatt != null ? gatt.getService(BleUuids.miliServiceUuid) : null;
            }

            if (s == null) {
                Log.d(this.logTag, "getMiliService NULL");
            }

        return s;
    }

    /**
     * Closes the old GATT first so connectGatt2 opens a fresh one; the 1 second pause comes before
     * the new connect. A link still down afterwards is reported, so callers retry only once.
     */
    private void reconnect() throws BleException {
        disconnectGatt();
        servicesDiscovered = false;
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connectGatt2();
        if (!this.connected) {
            throw new BleException("Failed to connect");
        }
    }

    /**
     * Returns null when the service is not found, so callers must check before use.
     */
    public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        BluetoothGattService miliService = getMiliService();
        return miliService == null ? null : miliService.getCharacteristic(uuid);
    }

    /**
     * Only drops queued and current notifications when the user has not asked for reminders to
     * continue after unlock.
     */
    public void clearPendingNotifications() {
        if (UserPreferences.getInstance() != null && !UserPreferences.getInstance().isContinueRemindAfterUnlock()) {
            this.worker.resetForApplication(null);
            this.worker.clearQueue();
        }
    }

    /**
     * Sends data to connected device.
     *
     * @param bluetoothGattCharacteristic The characteristic containing the data to send
     * @throws BleException Since calls connectGatt2() in case of connection problems, might throw BleException
     */
    public synchronized void writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) throws BleException {
        // Throws NullPointerException on a device without a Bluetooth adapter.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (this.connected) {
                try {
                    // A timeout is not reported: await returns false and the method returns as if
                    // written.
                    writeLatch = new CountDownLatch(1);
                    this.gatt.writeCharacteristic(bluetoothGattCharacteristic);
                    // onCharacteristicWrite is supposed to be called at this point; wait an reasonable amount of time for this to happen
                    writeLatch.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) { // Halt called, write aborted
                    Log.i(logTag, "Failed to write, timeout");
                }
            } else {
                Log.d(this.logTag, "Device not connected, connecting");
                // Recursion retries after reconnecting; a link that stays down is reported.
                reconnect();
                // Try writing again
                writeCharacteristic(bluetoothGattCharacteristic);
            }
        } else {
            Log.d(this.logTag, "Bluetooth not enabled, write failed");
        }
    }

    public void setApplication(Application application) {
        this.worker.resetForApplication(application);
    }

    public boolean sendNotification(NotificationTask notificationTask) {
        if (!notificationTask.getPackageName().equals(ApplicationCallIncoming.PACKAGE_NAME) && !notificationTask.getPackageName().equals(ApplicationCallMissed.PACKAGE_NAME)) {
            NotificationTask lastTask = this.worker.getCurrentTask();
            if (lastTask == null) {
                lastTask = this.worker.getRunningTask();
            }
            // Calls and missed calls always go through. Others are dropped when the same package
            // was queued or sent within the app's repeat window in seconds.
            if (lastTask != null && lastTask.getPackageName().equals(notificationTask.getPackageName()) && notificationTask.getApplication().isIgnoreRepeatedNotification() && BleUtils.elapsedTime(lastTask.getCreatedAt(), new Date(), TimeUnit.SECONDS) <= notificationTask.getApplication().getIgnoreRepeatedNotificationTime()) {
                Log.d(this.logTag, "skipped IgnoreRepeatedNotification");
                return false;
            }
        }
        this.worker.enqueue(notificationTask);
        return true;
    }

    public void stopNotifier() {
        this.worker.expireLastTask();
    }

    /**
     * Reads data from connected device.
     *
     * @param bluetoothGattCharacteristic Characteristic containing the data to read
     * @return true on success, otherwise false
     * @throws BleException
     */
    public synchronized boolean readCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) throws BleException {
        // Returns whether the read was started; the value arrives later in onCharacteristicRead.
        boolean started = false;
        if (bluetoothGattCharacteristic != null) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (this.connected) {
                    if (this.gatt != null) {
                        started = this.gatt.readCharacteristic(bluetoothGattCharacteristic);
                    }
                } else {
                    Log.d(this.logTag, "Device not connected, connecting");

                    reconnect();
                    // Try reading again
                    started = readCharacteristic(bluetoothGattCharacteristic);
                }
            } else {
                Log.d(this.logTag, "Bluetooth not enabled, read failed");
            }
        }
        return started;
    }

    public void resumeNotifier() {
        this.worker.resendLastTask();
    }

    /**
     * Does nothing unless preferences exist, Bluetooth is on and a non-empty MAC is stored; an
     * empty string is treated as unset.
     */
    public synchronized void initBluetooth() {
        Log.d(this.logTag, "Initialising Bluetooth connection");

        if (UserPreferences.getInstance() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            this.macAddress = UserPreferences.getInstance().getMiBandMAC();

            if (this.macAddress == null || this.macAddress.equals("")) {

                Log.d(logTag, "MAC address not found. Please set it.");
                this.macAddress = null;
            }

            if (this.macAddress != null) {
                this.device = bluetoothAdapter.getRemoteDevice(macAddress);

                if (device != null) {
                    this.ready = true;
                    this.active = true;
                    this.servicesDiscovered = false;

                    try {
                        connectGatt2();
                    } catch (BleException ex) {
                        // On connect failure both flags drop so the next connectGatt2 calls this
                        // method again.
                        this.ready = false;
                        this.active = false;
                        Log.w(this.logTag, "Could not connect to Mi Band");
                    }
                    Log.d(this.logTag, "Initialising Bluetooth connection complete");
                }
            }
        }
    }

    /**
     * Disconnect and close are each guarded so a failure in one does not skip the other, and gatt
     * is always cleared.
     */
    public synchronized void disconnectGatt() {
        Log.d(logTag, "disconnectGatt");
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            gatt = null;
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Writes the user info packet built from the stored one or freshly computed; any failure,
     * including a missing characteristic, is only logged.
     */
    public void initDevice() {
        try {
            BluetoothGattCharacteristic findCharacteristic = findCharacteristic(BleUuids.xiaomiUidUuid);
            // device is set by initBluetooth; if it is still null this throws and is caught below.
            findCharacteristic.setValue(createUserInfoPacket(this.device.getAddress(), false));
            writeCharacteristic(findCharacteristic);
        } catch (Exception e) {
            Log.i(this.logTag, "initDevice failed");
            e.printStackTrace();
        }
    }

    public void readBattery() {
        if (this.connected) {
            try {
                readCharacteristic(findCharacteristic(BleUuids.batteryUuid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void readXiaomiUid() {
        Log.d(this.logTag, "readXiaomiUID");
        if (this.connected) {
            Log.d(this.logTag, "readXiaomiUID - passed");
            try {
                readCharacteristic(findCharacteristic(BleUuids.xiaomiUidUuid));
            } catch (Exception e) {
                e.printStackTrace();
                // Tells listeners the UID read failed so they can react.
                Intent intent = new Intent("READ_XIAOMI_UID_ERROR");
                LocalBroadcastManager.getInstance(this.context.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Sends three control writes in order with pauses between them; the pauses give the band time
     * to act before the next command.
     */
    public void sendSetupSequence() {
        // Each channel of the colour is reduced by colorToBytes to a 0-6 range.
        byte[] colorBytes = BleUtils.colorToBytes(-14917889);
        BluetoothGattCharacteristic setupChar = findCharacteristic(BleUuids.setupUuid);
        BluetoothGattCharacteristic setupCtrl = findCharacteristic(BleUuids.controlUuid);
        try {
            setupCtrl.setValue(new byte[]{8, 1});
            writeCharacteristic(setupCtrl);
            Thread.sleep(50);
            setupCtrl.setValue(new byte[]{19});
            writeCharacteristic(setupCtrl);
            Thread.sleep(500);
            setupCtrl.setValue(new byte[]{14, colorBytes[0], colorBytes[1], colorBytes[2], 1});
            writeCharacteristic(setupCtrl);
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down everything and reads the MAC again, so a changed band address takes effect.
     */
    public void forceSetupBluetooth() {
        Log.d(this.logTag, "forceSetupBluetooth");
        this.disconnectGatt();

        try {
            // Waits 1.5 seconds after closing before connecting again; an interrupt only shortens
            // the wait.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }

        this.macAddress = null;
        this.connected = false;
        this.active = false;
        this.gatt = null;
        this.device = null;
        this.servicesDiscovered = false;
        this.ready = false;
        this.initBluetooth();
    }

    /**
     * Clears flags only; the GATT object is left open.
     */
    public void resetConnectionState() {
        this.active = false;
        this.ready = false;
        this.connected = false;
        this.servicesDiscovered = false;
    }

    /**
     * Resets timestamps and retry state, then reconnects with the stored MAC.
     */
    public void reinitialize() {
        this.lastRead = new Date(0L);
        this.lastReset = new Date();
        this.retryCount = 0;
        this.active = true;
        this.servicesDiscovered = false;
        this.initBluetooth();
    }
}
