/*
 * Simulates the band for Robolectric tests and holds helpers that the screen tests share. The
 * constructor switches on the shadow adapter, builds a device for MAC and hooks that device's GATT
 * connection. When the app connects, its own callback is saved in app and this object takes its
 * place, so each GATT event passes through here before reaching the app. On the way, outOfRange
 * can turn a connection into a disconnect, and each characteristic write is added to writes, which
 * awaitWrites polls while running the main looper. The static helpers write and load a set-up
 * prefs.json, clear the loaded preferences singleton, install launcher apps with icons and run the
 * main looper.
 */
package com.mc.mibandfree;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.mc.mibandfree.model.UserPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Plays the band on Robolectric's Bluetooth shadows: it offers the band's service, answers the
 * app's GATT calls through the app's own callback and records every write as "FF05:0802".
 */
final class FakeBand extends BluetoothGattCallback {
    /**
     * Address of the simulated device; setUpPreferences stores it as the band's MAC, so the app
     * connects to this device.
     */
    static final String MAC = "88:0F:10:12:34:56";

    /**
     * Filled on the GATT callback thread and read by the test thread; a synchronized list still
     * needs its own lock while it is copied, which awaitWrites takes.
     */
    final List<String> writes = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept as fields so tests can change what a read returns; the constructor starts uid as an
     * empty array and battery as the single byte 80.
     */
    final BluetoothGattCharacteristic uid = characteristic(BleUuids.xiaomiUidUuid);
    final BluetoothGattCharacteristic battery = characteristic(BleUuids.batteryUuid);
    final BluetoothDevice device;
    private final BluetoothGattService service =
            new BluetoothGattService(BleUuids.miliServiceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /**
     * The app's callback, captured in the connection interceptor; every override forwards to it,
     * so none of them can run before connectGatt has been called on device.
     */
    private volatile BluetoothGattCallback app;
    /** Out of range or switched off: every connect attempt ends disconnected. */
    volatile boolean outOfRange;

    FakeBand() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without this the app would find Bluetooth switched off.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        service.addCharacteristic(uid);
        service.addCharacteristic(characteristic(BleUuids.controlUuid));
        service.addCharacteristic(characteristic(BleUuids.setupUuid));
        service.addCharacteristic(battery);
        // Runs on each connectGatt: the callbacks are swapped so that shadow events reach this
        // object first, and the service is offered so that discoverServices finds it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            shadow.addDiscoverableService(service);
        });
        uid.setValue(new byte[0]);
        battery.setValue(new byte[]{80});
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        // Readable and writable, with permissions 0.
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    }

    /**
     * Preferences of a set-up band (its MAC and a UID stored, the disclaimer agreed, short delays
     * and the given fields), saved to prefs.json and loaded from it as the app does.
     */
    static UserPreferences setUpPreferences(Object... fields) throws Exception {
        // fields are name and value pairs, for example ("minDelay", 10) overrides the 50 set
        // below, because JsonObject.add replaces a member of the same name; an odd count runs past
        // the end of the array.
        Context context = context();
        UserPreferences preferences = new UserPreferences(context);
        preferences.setMiBandMAC(MAC);
        preferences.setXiaomiUID(UserPreferences.DEFAULT_XIAOMI_UID);
        preferences.setUserAgreement(true);
        // Gson serialises the preferences object's fields, and the file is built from that tree so
        // it matches what loadPreferences reads.
        JsonObject json = new Gson().toJsonTree(preferences).getAsJsonObject();
        json.addProperty("minDelay", 50);
        json.addProperty("normalDelay", 200);
        json.addProperty("repeatedVibrationsDelay", 50);
        for (int i = 0; i < fields.length; i += 2) {
            json.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
        }
        // Mode 0 is private and overwrites any earlier prefs.json.
        try (Writer out = new OutputStreamWriter(context.openFileOutput("prefs.json", 0), "UTF-8")) {
            out.write(json.toString());
        }
        // Loading from the file, rather than returning the object built above, makes the returned
        // instance the one loadPreferences creates.
        UserPreferences.loadPreferences(context, context.openFileInput("prefs.json"));
        return UserPreferences.getInstance();
    }

    /** The preferences as a new process would find them in prefs.json. */
    static UserPreferences reloaded() throws Exception {
        // Reads the file again, so values the screens have saved reach the test even if the
        // singleton in memory was changed.
        UserPreferences.loadPreferences(context(), context().openFileInput("prefs.json"));
        return UserPreferences.getInstance();
    }

    /** A new process: no preferences loaded yet. */
    static void forgetLoadedPreferences() throws Exception {
        // Clears the static instance field by reflection, so the next screen start has to load the
        // preferences again.
        Field instance = UserPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Installs an app with a bitmap icon, as the phone's launcher apps have. */
    static void install(String packageName, String label) {
        // The label goes into both name and nonLocalizedLabel.
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.name = label;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
        // An 8 by 8 green bitmap; tests that need an icon that is not a bitmap replace it
        // afterwards.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        shadowOf(context().getPackageManager())
                .setApplicationIcon(packageName, new BitmapDrawable(context().getResources(), icon));
    }

    /**
     * Runs tasks posted to the main looper, so work queued by clicks or callbacks is done before
     * the test checks it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (on the dispatcher thread's real time) until the band has seen that many writes. */
    List<String> awaitWrites(int count) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds; if count is never reached it returns what
        // it has and the caller's assertion fails on the content. Each round also runs the main
        // looper, so posted work can move on.
        for (int i = 0; i < 200 && writes.size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        synchronized (writes) {
            return new ArrayList<String>(writes);
        }
    }

    static String hex(UUID uuid, byte[] value) {
        // Characters 4 to 8 of the UUID string are the short id, for example "FF05" from
        // 0000ff05-…; each value byte follows as two lowercase hex digits, so {8, 2} gives
        // "FF05:0802" and the byte -1 gives "ff".
        StringBuilder text = new StringBuilder(uuid.toString().substring(4, 8).toUpperCase()).append(':');
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only the new state is replaced; status passes through unchanged, so the app sees a
        // disconnect after an attempt that would have succeeded.
        app.onConnectionStateChange(gatt, status, outOfRange ? BluetoothProfile.STATE_DISCONNECTED : newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicRead(gatt, c, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        // Recorded before forwarding, so the list follows the order in which the band received
        // writes, even when the app's callback starts the next write.
        writes.add(hex(c.getUuid(), c.getValue()));
        app.onCharacteristicWrite(gatt, c, status);
    }

    static Context context() {
        // The application Robolectric creates for the running test.
        return RuntimeEnvironment.getApplication();
    }
}
