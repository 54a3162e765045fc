/*
 * Robolectric tests of two band searches: SearchingActivity, which runs Bluetooth discovery and
 * also takes a typed MAC, and SearchingMiFitActivity, which finds the band among bonded devices or
 * through an ACL connection and then asks for its UID. Before each test, setup creates a fresh
 * FakeBand and a receiver that records the local broadcasts forceSetup and READ_XIAOMI_UID_REQUEST
 * into sent, so a test can check which setup steps a search triggered. Delayed steps run by
 * advancing the main looper's clock. Each test judges the result by the saved preferences and
 * whether the activity finishes.
 */
package com.mc.mibandfree;

import static com.mc.mibandfree.FakeBand.context;
import static com.mc.mibandfree.FakeBand.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.ui.SearchingActivity;
import com.mc.mibandfree.ui.SearchingMiFitActivity;
import com.mc.mibandfree.ui.SearchingMiFitHelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The two band searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * A fresh fake per test; its device is what the searches are given.
     */
    private FakeBand band;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        band = new FakeBand();
        // Constructed only for its effect; later reads go through UserPreferences.getInstance(),
        // where the MAC starts out empty.
        new UserPreferences(context());
        IntentFilter filter = new IntentFilter("forceSetup");
        filter.addAction("READ_XIAOMI_UID_REQUEST");
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Advances the main looper's clock, running anything posted with a delay of up to that many
     * seconds.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void discoveryFindsTheBandSavesItsMacAndSetsItUp() throws Exception {
        // another screen on top first, as the Bluetooth enable request is
        SearchingActivity search = Robolectric.buildActivity(SearchingActivity.class).setup().pause().resume().get();
        // Discovery has started once the activity is resumed.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
        idle();
        // The found device's MAC is saved to storage, a single forceSetup broadcast follows and
        // the search closes.
        assertEquals(FakeBand.MAC, FakeBand.reloaded().getMiBandMAC());
        assertEquals(Collections.singletonList("forceSetup"), sent);
        assertTrue(search.isFinishing());
    }

    /**
     * Opens the manual-entry dialog, types into its EditText, confirms, then lets the main looper
     * handle the result.
     */
    private static void enterManualMac(View manual, String mac) {
        manual.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(mac);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void manualMacAfterTenSecondsIsCheckedByPattern() throws Exception {
        SearchingActivity search = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        View manual = search.findViewById(R.id.buttonAssociateManual);
        // The manual button stays hidden until ten seconds into the search.
        assertEquals(View.GONE, manual.getVisibility());
        idleFor(10);
        assertEquals(View.VISIBLE, manual.getVisibility());

        // Short input with non-hex characters is rejected with the error toast, and no MAC is
        // saved.
        enterManualMac(manual, "88:0F:10:XY");
        assertEquals(context().getString(R.string.set_MAC_address_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPreferences.getInstance().getMiBandMAC());

        // Seven octets fail the check too.
        enterManualMac(manual, "88:0F:10:AB:CD:EF:99");
        assertEquals("", UserPreferences.getInstance().getMiBandMAC());

        // Lowercase hex is accepted, stored in upper case, and the search finishes.
        enterManualMac(manual, "88:0f:10:aa:bb:cc");
        assertEquals("88:0F:10:AA:BB:CC", FakeBand.reloaded().getMiBandMAC());
        assertTrue(search.isFinishing());
    }

    @Test
    public void vendorAppSearchTogglesBluetoothFindsTheBondedBandAndReadsTheUid() throws Exception {
        // A bonded device named MI is what this search looks for.
        shadowOf(band.device).setName("MI");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(band.device));
        SearchingMiFitActivity search = Robolectric.buildActivity(SearchingMiFitActivity.class).setup().get();
        idleFor(1);
        // Polls in real time, up to 15 seconds in 100 ms steps, until a MAC appears, then waits
        // 300 ms more before reading the saved file.
        for (int i = 0; i < 150 && UserPreferences.getInstance().getMiBandMAC().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(FakeBand.MAC, FakeBand.reloaded().getMiBandMAC());
        // Bluetooth is left enabled at the end.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Six more seconds let the UID request follow forceSetup.
        idleFor(6);
        assertEquals(java.util.Arrays.asList("forceSetup", "READ_XIAOMI_UID_REQUEST"), sent);

        // A READ_XIAOMI_UID_OK reply saves its value extra as the UID and finishes the search.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("READ_XIAOMI_UID_OK").putExtra("value", 4242));
        idle();
        assertEquals(4242, FakeBand.reloaded().getXiaomiUID());
        assertTrue(search.isFinishing());
        // After 80 seconds the retry button is shown.
        idleFor(80);
        assertEquals(View.VISIBLE, search.findViewById(R.id.buttonRetry).getVisibility());
    }

    @Test
    public void vendorAppSearchTakesAclConnectionsAndHasAHelpScreen() throws Exception {
        SearchingMiFitActivity search = Robolectric.buildActivity(SearchingMiFitActivity.class).setup().get();
        // An ACL connection from the band is enough to save its MAC, with exactly one forceSetup.
        context().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, band.device));
        idle();
        assertEquals(FakeBand.MAC, FakeBand.reloaded().getMiBandMAC());
        assertEquals("one registration, one save and setup", Collections.singletonList("forceSetup"), sent);

        // The help button opens SearchingMiFitHelpActivity, whose close button finishes it.
        search.findViewById(R.id.buttonSearchingMiFitHelp).performClick();
        Intent help = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchingMiFitHelpActivity.class.getName(), help.getComponent().getClassName());
        SearchingMiFitHelpActivity helpScreen = Robolectric.buildActivity(SearchingMiFitHelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.buttonHelpCloseApp).performClick();
        assertTrue(helpScreen.isFinishing());
    }
}
