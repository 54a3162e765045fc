/*
 * Robolectric tests that pin down the rules the band jobs depend on: how a NotificationTask trims
 * its action list for each vibrate and flash mode, and the allowed-time window of an Application.
 * They also cover the BleUtils byte helpers, the 20-byte user-info packet, and saving, reloading
 * and backing up UserPreferences. The last test checks the order of call events PhoneStateReceiver
 * reports. The preference tests share state through files in the app's storage and the instance
 * returned by UserPreferences.getInstance.
 */
package com.mc.mibandfree;

import static com.mc.mibandfree.FakeBand.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.receiver.PhoneStateReceiver;
import com.mc.mibandfree.task.BandAction;
import com.mc.mibandfree.task.FlashColorAction;
import com.mc.mibandfree.task.NormalDelayAction;
import com.mc.mibandfree.task.NotificationTask;
import com.mc.mibandfree.task.SleepAction;
import com.mc.mibandfree.task.VibrateAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a task whose actions are a leading delay, a vibration, two sleeps, a flash and a
     * trailing sleep; the list is copied into an ArrayList because Arrays.asList is fixed-size and
     * prepareActions must be able to shrink it.
     */
    private static NotificationTask task(int vibrateMode, int flashMode) {
        Application app = new Application("com.example.chat");
        app.setVibrateMode(vibrateMode);
        app.setFlashMode(flashMode);
        List<BandAction> actions = new ArrayList<>(Arrays.asList(new NormalDelayAction(1000), new VibrateAction(),
                new SleepAction(10), new SleepAction(10), new FlashColorAction(BleUuids.controlUuid, new byte[]{14}),
                new SleepAction(10)));
        return new NotificationTask(app, actions);
    }

    /**
     * Encodes the current actions one letter each: V for vibrate, F for flash and s for anything
     * else, so the leading NormalDelayAction also counts as s and a fresh task reads sVssFs.
     */
    private static String kinds(NotificationTask task) {
        StringBuilder kinds = new StringBuilder();
        for (BandAction action : task.getActions()) {
            kinds.append(action instanceof VibrateAction ? "V" : action instanceof FlashColorAction ? "F" : "s");
        }
        return kinds.toString();
    }

    @Test
    public void prepareActionsPerMode() {
        // Vibrate never with flash first-only leaves a single action that is neither vibration nor
        // flash, and the task completes after one round.
        NotificationTask never = task(Application.MODE_NEVER, Application.MODE_FIRST_ONLY);
        never.prepareActions();
        assertEquals("s", kinds(never));
        assertTrue(never.isCompleted());

        // With both modes always, only the leading delay goes: sVssFs becomes VssFs.
        NotificationTask always = task(Application.MODE_ALWAYS, Application.MODE_ALWAYS);
        always.prepareActions();
        assertEquals("VssFs", kinds(always));
        assertTrue(always.isCompleted());

        // Vibrate always with flash never keeps just the vibration, dropping the two sleeps after
        // it along with the flash and its sleep.
        NotificationTask flashOnly = task(Application.MODE_ALWAYS, Application.MODE_NEVER);
        flashOnly.prepareActions();
        assertEquals("without flashes the sleeps after the vibration go too", "V", kinds(flashOnly));

        // Fixed vibrate mode with two remaining: the first round keeps VssFs and leaves the task
        // open; the second drops the vibration and its sleeps, giving Fs, and the remaining count
        // reaches 0.
        NotificationTask fixed = task(Application.MODE_FIXED, Application.MODE_ALWAYS);
        fixed.setVibrateRemaining(2);
        fixed.prepareActions();
        assertEquals("VssFs", kinds(fixed));
        assertFalse(fixed.isCompleted());
        fixed.prepareActions();
        assertEquals("Fs", kinds(fixed));
        assertEquals(0, fixed.getVibrateRemaining());
    }

    @Test
    public void allowedPeriodAcrossMidnight() {
        // A new app is allowed at any time until setmRemindAlways(false) makes it check the start
        // and end calendars.
        Application app = new Application("com.example.chat");
        assertTrue(app.isAllowedNow());
        app.setmRemindAlways(false);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Start an hour ago and end two hours ago puts the end before the start, so the window
        // wraps past midnight, covers 23 of 24 hours and includes now.
        start.add(Calendar.HOUR_OF_DAY, -1);
        end.add(Calendar.HOUR_OF_DAY, -2);
        app.setmStartPeriod(start);
        app.setmEndPeriod(end);
        assertTrue("from an hour ago round the clock", app.isAllowedNow());
        // Moving start by +2 hours and end by +1 gives a window from an hour ahead round to an
        // hour ago, which leaves out the two hours around now.
        start.add(Calendar.HOUR_OF_DAY, 2);
        end.add(Calendar.HOUR_OF_DAY, 1);
        assertFalse("from in an hour to an hour ago", app.isAllowedNow());
    }

    @Test
    public void bleUtilsCrcLittleEndianAndColourScaling() {
        // The nine ASCII digits are the usual CRC check input and must give 0xA1; an empty array
        // gives 0.
        assertEquals(0xA1, BleUtils.computeCrc8("123456789".getBytes()));
        assertEquals(0, BleUtils.computeCrc8(new byte[0]));
        // readInt reads four bytes low byte first, so 4,3,2,1 becomes 0x01020304; readIntAt reads
        // two bytes from offset 1, so 0xFF,0xFF gives 0xFFFF.
        assertEquals(0x01020304, BleUtils.readInt(new byte[]{4, 3, 2, 1}, 0));
        assertEquals(0xFFFF, BleUtils.readIntAt(new byte[]{0, (byte) 0xFF, (byte) 0xFF}, 1, 2));
        // Red 0xFF, green 0x29 and blue 0x53 of the ARGB colour come out as 6, 0 and 1.
        assertArrayEquals(new byte[]{6, 0, 1}, BleUtils.colorToBytes(0xFFFF2953));
    }

    @Test
    public void userInfoPacketAndProfile() {
        // The object is not passed on, yet createUserInfoPacket picks up the UID set on it, as the
        // first four bytes show.
        UserPreferences preferences = new UserPreferences(context());
        preferences.setXiaomiUID(0x01020304);
        byte[] packet = com.mc.mibandfree.BleCommunicationManager.createUserInfoPacket("88:0F:10:12:34:56", true);
        assertEquals(20, packet.length);
        // UID 0x01020304 leads the packet in little-endian order.
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Arrays.copyOf(packet, 4));
        // The last byte is the CRC-8 of the first 19 bytes XORed with 0x56, the last octet of the
        // MAC given.
        assertEquals((byte) (BleUtils.computeCrc8(Arrays.copyOf(packet, 19)) ^ 0x56), packet[19]);

        preferences.setMiBandMAC("88:0F:10:12:34:56");
        preferences.setGender(false);
        preferences.setBirthdayYear(Calendar.getInstance().get(Calendar.YEAR) - 30);
        preferences.setHeight(160);
        preferences.setWeight(55);
        preferences.calcUserInfo();
        byte[] info = preferences.getUserInfo();
        // Bytes 4 to 7 hold gender false as 0, age 30 worked out from the birth year, height 160
        // (cast because it exceeds a signed byte) and weight 55.
        assertArrayEquals(new byte[]{0, 30, (byte) 160, 55}, Arrays.copyOfRange(info, 4, 8));
        assertEquals((byte) (BleUtils.computeCrc8(Arrays.copyOf(info, 19)) ^ 0x56), info[19]);
        // The bytes calcUserInfo stores must equal a packet built with the false flag for the same
        // MAC.
        assertArrayEquals("the stored packet is what the band gets", info,
                com.mc.mibandfree.BleCommunicationManager.createUserInfoPacket("88:0F:10:12:34:56", false));
    }

    @Test
    public void preferencesRoundTripAndBackupRestore() throws Exception {
        Context context = context();
        // Only the chat package is installed; the Gone entry added below names a package that is
        // not.
        FakeBand.install("com.example.chat", "Chat");
        UserPreferences preferences = new UserPreferences(context);
        preferences.setMiBandMAC("88:0F:10:12:34:56");
        preferences.setXiaomiUID(77);
        preferences.setmBandColourDefault(0xFF00FF00);
        preferences.setHeight(190);
        Application chat = new Application("com.example.chat", "Chat");
        chat.setmBandColour(0xFF0000FF);
        preferences.addOrUpdateAppEntry(chat);
        preferences.addOrUpdateAppEntry(new Application("com.example.gone", "Gone"));
        // Saves to prefs.json in the app's files directory, the same file loadPreferences reads
        // back at the end.
        preferences.savePreferences(context.openFileOutput("prefs.json", 0));

        UserPreferences loaded = FakeBand.reloaded();
        assertEquals("88:0F:10:12:34:56", loaded.getMiBandMAC());
        assertEquals(77, loaded.getXiaomiUID());
        assertEquals(0xFF00FF00, loaded.getmBandColourDefault());
        assertEquals(190, loaded.getHeight());
        assertEquals(0xFF0000FF, loaded.getApp("com.example.chat").getmBandColour());
        // An incoming-call entry exists after the reload without having been added.
        assertEquals("Incoming call", loaded.getAppCallIncoming().getmAppName());
        // Two app entries were added, but the list built against the context holds one.
        assertEquals(1, loaded.getAppArray(context).size());

        // An instance that already has settings gets false from checkBackupFile, and a backup file
        // exists on external storage afterwards.
        assertFalse(loaded.checkBackupFile(context));
        File backup = new File(Environment.getExternalStorageDirectory(), "miband/mibandnotify/settingsfree.bak");
        assertTrue(backup.exists());
        // A fresh instance finds that backup and returns true, and the instance from getInstance
        // then carries the saved MAC.
        UserPreferences fresh = new UserPreferences(context);
        assertTrue(fresh.checkBackupFile(context));
        assertEquals("88:0F:10:12:34:56", UserPreferences.getInstance().getMiBandMAC());
        // Loading the saved JSON stream brings the UID back as well.
        UserPreferences.loadPreferences(context, new FileInputStream(new File(context.getFilesDir(), "prefs.json")));
        assertEquals(77, UserPreferences.getInstance().getXiaomiUID());
    }

    /**
     * Records each callback as a word plus the number, so the test can compare the exact order
     * PhoneStateReceiver reports.
     */
    static class Calls extends PhoneStateReceiver {
        final List<String> seen = new ArrayList<>();
        @Override protected void onIncomingCallStarted(Context c, String n, Date s) { seen.add("ringing " + n); }
        @Override protected void onCallAnswered(Context c, String n, Date s) { seen.add("answered " + n); }
        @Override protected void onIncomingCallEnded(Context c, String n, Date s, Date e) { seen.add("ended " + n); }
        @Override protected void onMissedCall(Context c, String n, Date s) { seen.add("missed " + n); }
        @Override protected void onOutgoingCallStarted(Context c, String n, Date s) { seen.add("out " + n); }
        @Override protected void onOutgoingCallEnded(Context c, String n, Date s, Date e) { seen.add("out ended " + n); }
    }

    @Test
    public void phoneStateTransitions() {
        Calls calls = new Calls();
        // States follow TelephonyManager: 0 idle, 1 ringing, 2 off hook. A repeated ringing for
        // 123 adds nothing, and idle straight after ringing is reported as missed.
        calls.onCallStateChanged(context(), 1, "123");
        calls.onCallStateChanged(context(), 1, "123");
        calls.onCallStateChanged(context(), 0, null);
        // Ringing, then off hook, then idle gives ringing, answered and ended for 456.
        calls.onCallStateChanged(context(), 1, "456");
        calls.onCallStateChanged(context(), 2, null);
        calls.onCallStateChanged(context(), 0, null);
        // The outgoing-call intent supplies 789; the off-hook and idle states that follow carry a
        // null number, yet are reported as out and out ended for 789.
        calls.onReceive(context(), new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "789"));
        calls.onCallStateChanged(context(), 2, null);
        calls.onCallStateChanged(context(), 0, null);
        assertEquals(Arrays.asList("ringing 123", "missed 123", "ringing 456", "answered 456", "ended 456",
                "out 789", "out ended 789"), calls.seen);
    }
}
