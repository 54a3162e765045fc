/*
 * Robolectric tests that drive MiBandCommunicationService, its receivers, the notification
 * listener and the overview and app screens, and check the strings FakeBand records in
 * band.writes. Most tests store preferences with FakeBand.setUpPreferences, sometimes overriding
 * one field, and then call startService, which keeps each service for the @After method to
 * destroy. local and system send on the local or system bus and then run the main looper. Writes
 * can land after the triggering call returns, so tests wait with awaitWrites or sleep before
 * counting.
 */
package com.mc.mibandfree;

import static com.mc.mibandfree.FakeBand.context;
import static com.mc.mibandfree.FakeBand.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.telephony.TelephonyManager;

import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.task.NotificationTask;
import com.mc.mibandfree.task.VibrateAction;
import com.mc.mibandfree.ui.AppPreferenceActivity;
import com.mc.mibandfree.ui.MiOverviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The band link and every path that ends in GATT writes, with the band played by FakeBand. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {
    /**
     * Expected entries of band.writes. DEFAULT_COLOUR must be the last write once a colour alert
     * ends.
     */
    static final String VIBRATE = "FF05:0802";
    static final String DEFAULT_COLOUR = "FF05:0e00020600";
    static final String CHAT = "com.example.chat";

    private FakeBand band;

    @Before
    public void setUp() {
        band = new FakeBand();
    }

    /**
     * Holds every service started through startService, so stopServices destroys all of them,
     * including the several that dispatcherModes starts.
     */
    private final List<MiBandCommunicationService> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (MiBandCommunicationService service : services) {
            service.onDestroy();
        }
    }

    private MiBandCommunicationService startService() {
        MiBandCommunicationService service = Robolectric.buildService(MiBandCommunicationService.class).create().get();
        services.add(service);
        // Running the looper lets the link set-up begun in onCreate proceed before the caller
        // checks bleManager.
        idle();
        return service;
    }

    private static void local(Intent intent) {
        // Only receivers registered with LocalBroadcastManager hear this. System receivers need
        // system below.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(intent);
        idle();
    }

    private static void system(Intent intent) {
        context().sendBroadcast(intent);
        idle();
    }

    private static int count(List<String> writes, String write) {
        return Collections.frequency(writes, write);
    }

    private static Application chat(int vibrateMode, int flashMode) {
        // Builds a fresh CHAT entry in blue with the given modes, so one test's changes never
        // reach another copy.
        Application app = new Application(CHAT, "Chat");
        app.setmBandColour(Color.BLUE);
        app.setVibrateMode(vibrateMode);
        app.setFlashMode(flashMode);
        return app;
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void linkConnectsByStoredMacAndWritesUserInfoBeforeTheVibration() throws Exception {
        FakeBand.setUpPreferences();
        MiBandCommunicationService service = startService();
        assertTrue(service.bleManager.connected);

        MiOverviewActivity overview = Robolectric.buildActivity(MiOverviewActivity.class).setup().get();
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.action_vibrate));
        idle();
        // Waits for at least two writes. The first must be the user-info packet for FakeBand.MAC
        // on the UID characteristic, and the vibration must appear exactly once.
        List<String> writes = band.awaitWrites(2);
        byte[] userInfo = BleCommunicationManager.createUserInfoPacket(FakeBand.MAC, false);
        assertEquals(FakeBand.hex(BleUuids.xiaomiUidUuid, userInfo), writes.get(0));
        assertEquals(1, count(writes, VIBRATE));
    }

    @Test
    public void linkWithoutUidReadsItFromTheBand() throws Exception {
        FakeBand.setUpPreferences("xiaomiUID", 0);
        byte[] packet = new byte[20];
        // With xiaomiUID 0, the service reads the UID from the band. The bytes 04 03 02 01 must
        // arrive as 0x01020304, so the first four bytes are taken lowest first, and the whole
        // packet must become userInfo.
        packet[0] = 0x04; packet[1] = 0x03; packet[2] = 0x02; packet[3] = 0x01;
        band.uid.setValue(packet);
        List<Integer> uids = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { uids.add(i.getIntExtra("value", -1)); }
        }, new android.content.IntentFilter("READ_XIAOMI_UID_OK"));
        startService();
        assertEquals(Collections.singletonList(0x01020304), uids);
        assertTrue(java.util.Arrays.equals(packet, UserPreferences.getInstance().getUserInfo()));
    }

    @Test
    public void testForceSetupAndBluetoothOffOnActOnTheLink() throws Exception {
        FakeBand.setUpPreferences();
        MiBandCommunicationService service = startService();
        local(new Intent("test"));
        // The test broadcast must give exactly three writes, with the first two in this order.
        assertEquals(3, band.writes.size());
        assertEquals("FF05:0801", band.writes.get(0));
        assertEquals("FF05:13", band.writes.get(1));

        int gatts = shadowOf(band.device).getBluetoothGatts().size();
        local(new Intent("forceSetup"));
        // forceSetup must open exactly one new GATT client.
        assertEquals(gatts + 1, shadowOf(band.device).getBluetoothGatts().size());

        system(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertFalse(service.bleManager.connected);
        system(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(service.bleManager.connected);
        List<BluetoothGatt> opened = shadowOf(band.device).getBluetoothGatts();
        // Adapter on must open another client, and the one forceSetup opened, at index gatts, must
        // be closed.
        assertEquals(gatts + 2, opened.size());
        assertTrue("the client open before Bluetooth went off is closed", shadowOf(opened.get(gatts)).isClosed());
    }

    @Test
    public void lostLinkReconnectsOnceAndAnUnreachableBandFails() throws Exception {
        FakeBand.setUpPreferences();
        BleCommunicationManager manager = startService().bleManager;
        BluetoothGattCharacteristic control = manager.findCharacteristic(BleUuids.controlUuid);
        control.setValue(new byte[]{8, 2});
        int gatts = shadowOf(band.device).getBluetoothGatts().size();
        // After a reset, the write reconnects by itself: one new client and a single vibration.
        manager.resetConnectionState();
        manager.writeCharacteristic(control);
        assertEquals("one new client", gatts + 1, shadowOf(band.device).getBluetoothGatts().size());
        assertEquals(1, count(band.writes, VIBRATE));

        // Out of range, both a write and a read must end in BleException instead of returning.
        band.outOfRange = true;
        manager.resetConnectionState();
        assertFailsToConnect(() -> { manager.writeCharacteristic(control); return null; });
        assertFailsToConnect(() -> manager.readCharacteristic(band.battery));
    }

    private static void assertFailsToConnect(Callable<?> call) throws Exception {
        FutureTask<?> task = new FutureTask<>(call);
        // A daemon thread cannot keep the JVM alive if the call hangs. get waits at most 30
        // seconds, and a timeout's exception escapes and fails the test. On a normal return,
        // fail() throws an AssertionError that this catch does not take.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        try {
            task.get(30, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof BleException);
        }
    }

    @Test
    public void menuBatteryAsksTheBandAndShowsTheLevel() throws Exception {
        FakeBand.setUpPreferences();
        // A reading of 0 must show the waiting text and the batteryno icon. Each positive tap asks
        // again: 80 must map to battery75 and 12 to battery10.
        band.battery.setValue(new byte[]{0});
        startService();
        MiOverviewActivity overview = Robolectric.buildActivity(MiOverviewActivity.class).setup().get();
        idle();
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.action_battery));
        assertBattery(overview, "Retrieving the battery level…", R.drawable.batteryno);
        band.battery.setValue(new byte[]{80});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertBattery(overview, "Current battery level: 80%", R.drawable.battery75);
        band.battery.setValue(new byte[]{12});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertBattery(overview, "Current battery level: 12%", R.drawable.battery10);
    }

    /** Waits for the band's reading to bring a new dialog, then checks its text and the bar's icon. */
    private static void assertBattery(MiOverviewActivity overview, String text, int icon)
            throws InterruptedException {
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // Polls up to 100 times at 50 ms, about 5 seconds, for a new dialog. If none comes, the
        // checks run on the old dialog and fail.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == asked; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
        assertEquals(text, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ActionMenuItemView item = (ActionMenuItemView) overview.findViewById(R.id.action_battery);
        // The icon is the item's first compound drawable, compared by the resource it was created
        // from.
        assertEquals(icon, shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void menuColourWritesThePickedColourThenTheDefault() throws Exception {
        FakeBand.setUpPreferences();
        startService();
        MiOverviewActivity overview = Robolectric.buildActivity(MiOverviewActivity.class).setup().get();
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.action_ledcolor));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((com.larswerkman.holocolorpicker.ColorPicker) picker.findViewById(R.id.picker)).setColor(Color.RED);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<String> writes = band.awaitWrites(3);
        // Of the three writes awaited, the second must be the picked red and the third the
        // default. The first is not checked.
        assertEquals("FF05:0e06000001", writes.get(1));
        assertEquals(DEFAULT_COLOUR, writes.get(2));
    }

    @Test
    public void appScreenTestButtonNotifiesTheBand() throws Exception {
        UserPreferences preferences = FakeBand.setUpPreferences();
        preferences.addOrUpdateAppEntry(chat(Application.MODE_FIRST_ONLY, Application.MODE_FIRST_ONLY));
        startService();
        Intent edit = new Intent(context(), AppPreferenceActivity.class).putExtra("packageName", CHAT);
        FakeBand.install(CHAT, "Chat");
        AppPreferenceActivity screen = Robolectric.buildActivity(AppPreferenceActivity.class, edit).setup().get();
        screen.findViewById(R.id.testButton).performClick();
        idle();
        List<String> writes = band.awaitWrites(4);
        // Both modes are FIRST_ONLY, so there must be one vibration and one of the write that mode
        // 2 suppresses in dispatcherModes, with the default colour last.
        assertEquals(1, count(writes, VIBRATE));
        assertEquals(1, count(writes, "FF05:0e00000601"));
        assertEquals(DEFAULT_COLOUR, writes.get(writes.size() - 1));
    }

    @Test
    public void ringingAlertsMissedCancelsThenAlertsMissed() throws Exception {
        FakeBand.setUpPreferences();
        startService();
        system(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // Ringing must bring at least five writes, including a vibration and the incoming-call
        // write.
        List<String> ringing = band.awaitWrites(5);
        assertTrue(ringing.contains(VIBRATE));
        assertTrue(ringing.contains("FF05:0e00060601"));

        system(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // Up to 100 rounds, each waiting for one more write, until the missed-call write appears.
        for (int i = 0; i < 100 && !band.writes.contains("FF05:0e06000001"); i++) {
            band.awaitWrites(band.writes.size() + 1);
        }
        int cyan = count(band.awaitWrites(0), "FF05:0e00060601");
        Thread.sleep(500);
        // The incoming-call write count must not grow during the next 500 ms.
        assertEquals("the incoming-call alert stops", cyan, count(band.awaitWrites(0), "FF05:0e00060601"));
        assertTrue(band.writes.contains("FF05:0e06000001"));
    }

    @Test
    public void answeredCallCancelsTheAlert() throws Exception {
        FakeBand.setUpPreferences();
        startService();
        system(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        band.awaitWrites(3);
        system(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // After 300 ms to settle, no write may arrive in the following 500 ms. The final IDLE is
        // sent without a check.
        Thread.sleep(300);
        int written = band.writes.size();
        Thread.sleep(500);
        assertEquals(written, band.writes.size());
        system(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
    }

    @Test
    public void chosenAppNotificationAlertsRemindsAndUnlockClearsTheReminder() throws Exception {
        UserPreferences preferences = FakeBand.setUpPreferences();
        // MODE_ALWAYS on both, so the first notification vibrates once and a repeating reminder
        // alarm is scheduled.
        preferences.addOrUpdateAppEntry(chat(Application.MODE_ALWAYS, Application.MODE_ALWAYS));
        startService();
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        StatusBarNotification posted = new StatusBarNotification(CHAT, CHAT, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(posted);
        idle();
        assertEquals(1, count(band.awaitWrites(4), VIBRATE));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        // Polls up to 40 times at 50 ms, since the alarm can be set after the writes.
        for (int i = 0; i < 40 && reminder == null; i++) {
            Thread.sleep(50);
            reminder = alarms.getNextScheduledAlarm();
        }
        assertNotNull(reminder);
        // Expected interval: DEFAULT_REMIND times 1000, so that value counts seconds and the alarm
        // uses milliseconds.
        assertEquals(Application.DEFAULT_REMIND * 1000L, reminder.interval);
        // Firing the alarm's own intent as a system broadcast must bring a second vibration.
        system(shadowOf(reminder.operation).getSavedIntent());
        assertEquals(2, count(band.awaitWrites(7), VIBRATE));
        Thread.sleep(200);

        system(new Intent(Intent.ACTION_USER_PRESENT));
        // After an unlock, no alarm may remain scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void removedNotificationStopsThatAppsAlert() throws Exception {
        UserPreferences preferences = FakeBand.setUpPreferences();
        Application app = chat(Application.MODE_FIRST_ONLY, Application.MODE_FIRST_ONLY);
        // Twenty vibrations leave time to remove the notification mid-alert. Fewer than 20 must be
        // written, and the count must then hold still for 500 ms.
        app.setVibrateNumber(20);
        preferences.addOrUpdateAppEntry(app);
        startService();
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        StatusBarNotification sbn = new StatusBarNotification(CHAT, CHAT, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
        listener.onNotificationPosted(sbn);
        idle();
        band.awaitWrites(3);
        listener.onNotificationRemoved(sbn);
        idle();
        Thread.sleep(300);
        int vibrations = count(band.awaitWrites(0), VIBRATE);
        assertTrue(vibrations < 20);
        Thread.sleep(500);
        assertEquals(vibrations, count(band.awaitWrites(0), VIBRATE));
    }

    @Test
    public void bootStartsTheServiceWhichLoadsPrefsAndReachesTheBand() throws Exception {
        FakeBand.setUpPreferences();
        FakeBand.forgetLoadedPreferences();
        system(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf((android.app.Application) context()).getNextStartedService();
        assertEquals(MiBandCommunicationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started service, so it is created here from the recorded
        // intent and kept for destruction.
        services.add(Robolectric.buildService(MiBandCommunicationService.class, started).create().get());
        idle();
        assertEquals(FakeBand.MAC, UserPreferences.getInstance().getMiBandMAC());
        local(new Intent("vibrate"));
        assertEquals(1, count(band.awaitWrites(2), VIBRATE));
    }

    // The rules the alerts rest on

    @Test
    public void dispatcherModes() throws Exception {
        // Mode 1 must write no vibration and one flash write, mode 2 one vibration and no flash
        // write, and mode 3 neither. Writes are cleared each round, while earlier services run on
        // until @After.
        for (int mode = 1; mode <= 3; mode++) {
            band.writes.clear();
            FakeBand.setUpPreferences("mode", mode);
            MiBandCommunicationService service = startService();
            service.notifyApplication(chat(Application.MODE_FIRST_ONLY, Application.MODE_FIRST_ONLY));
            if (mode == 3) {
                // Mode 3 awaits no writes, so the sleep gives any stray write 800 ms to show up
                // before counting.
                Thread.sleep(800);
            }
            List<String> writes = band.awaitWrites(mode == 3 ? 0 : 3);
            assertEquals("mode " + mode, mode == 1 || mode == 3 ? 0 : 1, count(writes, VIBRATE));
            assertEquals("mode " + mode, mode >= 2 ? 0 : 1, count(writes, "FF05:0e00000601"));
        }
    }

    @Test
    public void sameAppWithinTwoSecondsIsSkipped() throws Exception {
        FakeBand.setUpPreferences();
        MiBandCommunicationService service = startService();
        service.notifyApplication(chat(Application.MODE_FIRST_ONLY, Application.MODE_NEVER));
        service.notifyApplication(chat(Application.MODE_FIRST_ONLY, Application.MODE_NEVER));
        band.awaitWrites(3);
        Thread.sleep(1000);
        // Two identical notifications sent back to back must give one vibration, checked after a
        // second.
        assertEquals(1, count(band.awaitWrites(0), VIBRATE));
    }

    @Test
    public void repeatWindowRefusesTheSameAppButNeverCalls() throws Exception {
        FakeBand.setUpPreferences();
        MiBandCommunicationService service = startService();
        Application app = chat(Application.MODE_FIRST_ONLY, Application.MODE_NEVER);
        app.setIgnoreRepeatedNotification(true);
        app.setIgnoreRepeatedNotificationTime(60);
        List<com.mc.mibandfree.task.BandAction> actions = new ArrayList<>();
        actions.add(new VibrateAction());
        // The first task is accepted, and a repeat inside the 60 window is refused. The
        // missed-call entry is accepted twice even with the same flag set. Each task gets its own
        // copy of the action list.
        assertTrue(service.bleManager.sendNotification(new NotificationTask(app, actions)));
        band.awaitWrites(1);
        assertFalse(service.bleManager.sendNotification(new NotificationTask(app, new ArrayList<>(actions))));
        Application call = UserPreferences.getInstance().getAppCallMissed();
        call.setIgnoreRepeatedNotification(true);
        assertTrue(service.bleManager.sendNotification(new NotificationTask(call, new ArrayList<>(actions))));
        assertTrue(service.bleManager.sendNotification(new NotificationTask(call, new ArrayList<>(actions))));
    }
}
