/*
 * Holds the band, profile and per-app alert settings in one static instance, which both
 * constructing and loading replace, and moves them to and from JSON with Gson. loadPreferences
 * parses a stream into a new object, falls back to a fresh default object, and installs the
 * result. savePreferences writes an object back out. checkBackupFile moves settings between
 * prefs.json and an external-storage copy, depending on whether a band MAC is set. calcUserInfo
 * turns the profile and MAC into the packet kept in userInfo, and the apps list is keyed by
 * package name.
 */
package com.mc.mibandfree.model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.mc.mibandfree.BleCommunicationManager;
import com.mc.mibandfree.BleUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The app's settings, kept as one shared instance and stored as JSON in the private file
 * prefs.json. The last instance built or loaded is the one getInstance returns.
 */
public class UserPreferences {
    private static final String TAG = "UserPreferences";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int DEFAULT_XIAOMI_UID = 170420175;

    /**
     * Static, so Gson neither writes nor reads it. Only the constructor and loadPreferences assign
     * it.
     */
    private static UserPreferences instance;

    private String miBandMAC = "";
    /**
     * 0 is both the default and the value removeXiaomiUID sets.
     */
    private int xiaomiUID = 0;
    private byte[] userInfo;
    private boolean userAgreement = false;
    private int mBandColourDefault = -14917889;
    private long minDelay = 500;
    private long normalDelay = 2000;
    private long repeatedVibrationsDelay = 1000;
    /** 0 normal, 1 no vibrations, 2 no flashes, 3 silent. */
    private int mode = 0;
    private boolean remindScreenOn = true;
    private boolean continueRemindAfterUnlock = false;
    private int birthdayYear = 1990;
    /** true = male */
    private boolean gender = true;
    private int height = 175;
    private int weight = 70;
    private ArrayList<Application> apps = new ArrayList<Application>();
    private ApplicationCallIncoming appCallIncoming;
    private ApplicationCallMissed appCallMissed;

    public UserPreferences(Context context) {
        appCallIncoming = new ApplicationCallIncoming(context);
        appCallMissed = new ApplicationCallMissed(context);
        // Every construction makes the new object the shared instance, so even a discarded new
        // UserPreferences(context) changes what getInstance returns.
        instance = this;
    }

    public static UserPreferences getInstance() {
        return instance;
    }

    /**
     * Reads the stream into the shared instance and refreshes the call entries' names; an empty
     * file gives the defaults.
     */
    public static void loadPreferences(Context context, FileInputStream stream) {
        UserPreferences loaded = null;
        try {
            // A parse exception still reaches the caller after the finally block closes the
            // stream. Only a null result, as from an empty stream, falls back to defaults.
            loaded = read(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        if (loaded == null) {
            // The result is not stored here because its constructor has already made it the shared
            // instance.
            new UserPreferences(context);
            return;
        }
        loaded.appCallIncoming.checkAppName(context);
        loaded.appCallMissed.checkAppName(context);
        // Gson filled the object without running this class's constructor, so the instance has to
        // be assigned explicitly.
        instance = loaded;
    }

    private static UserPreferences read(FileInputStream stream) {
        Reader reader = new InputStreamReader(stream, UTF8);
        // With no no-argument constructor, Gson allocates the object without running the
        // constructor or field initializers. A field absent from the JSON therefore stays zero,
        // false or null instead of taking the default written above.
        return new Gson().fromJson(reader, UserPreferences.class);
    }

    /**
     * Writes these preferences as JSON and closes the stream; a null stream writes nothing.
     */
    public void savePreferences(FileOutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            Writer writer = new OutputStreamWriter(stream, UTF8);
            // Gson skips static fields, so the JSON holds only the instance fields, userInfo and
            // apps included.
            new Gson().toJson(this, writer);
            // Closing the writer also closes the stream it wraps.
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "savePreferences failed", e);
        }
    }

    /**
     * With no band MAC loaded and a free-version backup on external storage, the backup becomes
     * the instance and is saved to prefs.json (true). Otherwise, once a band MAC is stored, the
     * current preferences are written to that backup (false).
     */
    public boolean checkBackupFile(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), "miband/mibandnotify");
        File backup = new File(folder, "settingsfree.bak");
        try {
            // The restore runs only while no MAC is set. The loaded object, not this one, is
            // saved, which is why instance is used.
            if (miBandMAC.equals("") && backup.exists()) {
                loadPreferences(context, new FileInputStream(backup));
                instance.savePreferences(context.openFileOutput("prefs.json", Context.MODE_PRIVATE));
                return true;
            }
            // With a MAC set, the folder is created if needed and the backup is overwritten on
            // every call.
            if (!miBandMAC.equals("")) {
                folder.mkdirs();
                savePreferences(new FileOutputStream(backup));
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "backup not written: " + e);
        }
        return false;
    }

    /**
     * Puts the stored profile into the user-info packet for the stored band and keeps it; without
     * a band MAC no packet can be made.
     */
    public void calcUserInfo() {
        if (miBandMAC.equals("")) {
            return;
        }
        // Bytes 4 to 7 of the packet built for this MAC are overwritten and byte 19 is recomputed,
        // so the packet must be at least 20 bytes long.
        byte[] packet = BleCommunicationManager.createUserInfoPacket(miBandMAC, true);
        packet[4] = (byte) (gender ? 1 : 0);
        // Each cast keeps only the low eight bits, so a height of 200 is stored as the byte -56.
        packet[5] = (byte) (Calendar.getInstance().get(Calendar.YEAR) - birthdayYear);
        packet[6] = (byte) height;
        packet[7] = (byte) weight;
        // The last two characters are read as hex, so a MAC ending in 3F gives 63. Non-hex
        // characters there throw NumberFormatException.
        int macEnd = Integer.decode("0x" + miBandMAC.substring(miBandMAC.length() - 2));
        // The checksum covers bytes 0 to 18 after the profile bytes are set, and is XORed with
        // that MAC byte.
        packet[19] = (byte) (BleUtils.computeCrc8(Arrays.copyOf(packet, 19)) ^ macEnd);
        setUserInfo(packet);
    }

    /**
     * Linear scan that returns the first entry with a matching package name, or null.
     */
    public Application getApp(String packageName) {
        for (Application app : apps) {
            if (app.getmPackageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    public void addOrUpdateAppEntry(Application app) {
        // Removing first keeps a single entry per package, and an updated entry moves to the end
        // of the list.
        removeApp(app.getmPackageName());
        apps.add(app);
    }

    public void removeApp(String packageName) {
        Application app = getApp(packageName);
        if (app != null) {
            apps.remove(app);
        }
    }

    /**
     * The chosen apps whose package is still installed.
     */
    public ArrayList<Application> getAppArray(Context context) {
        // A new list is returned; uninstalled entries stay in apps and are still saved.
        ArrayList<Application> installed = new ArrayList<Application>();
        for (Application app : apps) {
            if (BleUtils.isPackageInstalled(context, app.getmPackageName())) {
                installed.add(app);
            }
        }
        return installed;
    }

    public ApplicationCallIncoming getAppCallIncoming() { return appCallIncoming; }
    public ApplicationCallMissed getAppCallMissed() { return appCallMissed; }

    public String getMiBandMAC() { return miBandMAC; }
    public void setMiBandMAC(String miBandMAC) { this.miBandMAC = miBandMAC; }

    public int getXiaomiUID() { return xiaomiUID; }
    public void setXiaomiUID(int xiaomiUID) { this.xiaomiUID = xiaomiUID; }
    public void removeXiaomiUID() { this.xiaomiUID = 0; }
    public void setDefaultXiaomiUID() { this.xiaomiUID = DEFAULT_XIAOMI_UID; }

    public byte[] getUserInfo() { return userInfo; }
    public void setUserInfo(byte[] userInfo) { this.userInfo = userInfo; }

    public boolean isUserAgreement() { return userAgreement; }
    public void setUserAgreement(boolean userAgreement) { this.userAgreement = userAgreement; }

    public int getmBandColourDefault() { return mBandColourDefault; }
    public void setmBandColourDefault(int colour) { this.mBandColourDefault = colour; }

    public long getMinDelay() { return minDelay; }
    public long getNormalDelay() { return normalDelay; }
    public long getRepeatedVibrationsDelay() { return repeatedVibrationsDelay; }
    public int getMode() { return mode; }
    public boolean isRemindScreenOn() { return remindScreenOn; }
    public boolean isContinueRemindAfterUnlock() { return continueRemindAfterUnlock; }

    public int getBirthdayYear() { return birthdayYear; }
    public void setBirthdayYear(int birthdayYear) { this.birthdayYear = birthdayYear; }
    public boolean isGender() { return gender; }
    public void setGender(boolean gender) { this.gender = gender; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
}
