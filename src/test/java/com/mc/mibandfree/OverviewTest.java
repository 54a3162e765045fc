/*
 * Drives the app's screens under Robolectric and checks what they show, what they start and what
 * they save to prefs.json. Most tests write a set-up file with FakeBand.setUpPreferences, open a
 * screen through start, act on its views, then read the outcome back through FakeBand.reloaded or
 * the raw file. Dialogs are found among those shown, either by message or as the latest alert
 * dialog. Colours are compared with what a ColorPicker returns for the same colour, since the
 * screens store the picker's value.
 */
package com.mc.mibandfree;

import static com.mc.mibandfree.FakeBand.context;
import static com.mc.mibandfree.FakeBand.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallMissed;
import com.mc.mibandfree.model.UserPreferences;
import com.mc.mibandfree.ui.AppPreferenceActivity;
import com.mc.mibandfree.ui.HelpActivity;
import com.mc.mibandfree.ui.IncomingCallPreferenceActivity;
import com.mc.mibandfree.ui.MiOverviewActivity;
import com.mc.mibandfree.ui.ProOnlyArrayAdapter;
import com.mc.mibandfree.ui.SearchingActivity;
import com.mc.mibandfree.ui.SettingsActivity;
import com.mc.mibandfree.ui.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The screens: start, adding, editing and removing apps, the call entries, profile, settings, help. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    /**
     * Package name that FakeBand.install registers in several tests.
     */
    static final String CHAT = "com.example.chat";

    private static String prefsFile() throws Exception {
        // Reads the raw file, so checks do not depend on how the preferences load it.
        return new String(Files.readAllBytes(new File(context().getFilesDir(), "prefs.json").toPath()), "UTF-8");
    }

    /**
     * Returns the first showing alert dialog with this message, or null, which tests use to prove
     * a dialog is absent; String.valueOf turns a null message into "null", which does not match.
     */
    private static AlertDialog dialogSaying(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() creates, starts, resumes and shows the activity; idle then runs what it posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context(), screen));
    }

    private static void pickColour(View preview, int colour) {
        // Clicking the preview opens the picker dialog; the colour is set on its picker and
        // confirmed with the positive button.
        preview.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPicker) picker.findViewById(R.id.picker)).setColor(colour);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int pickedColour(int colour) {
        // the picker's own rounding of a colour
        ColorPicker picker = new ColorPicker(context());
        picker.setColor(colour);
        return picker.getColor();
    }

    @Test
    public void startCreatesPrefsStartsServiceListsCallsAndAsksForAgreement() throws Exception {
        // With no preferences loaded, the overview has to create them itself.
        FakeBand.forgetLoadedPreferences();
        // The manifest's launcher entry must resolve to the overview.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MiOverviewActivity.class.getName(), launch.getComponent().getClassName());
        MiOverviewActivity overview = start(MiOverviewActivity.class, launch);

        // Creating the preferences adds the incoming-call entry, whose package name shows in the
        // file.
        assertTrue(prefsFile().contains("com.mc.miband.incomingCall"));
        assertEquals(MiBandCommunicationService.class.getName(),
                shadowOf(overview).getNextStartedService().getComponent().getClassName());
        ListView calls = (ListView) overview.findViewById(R.id.listViewCalls);
        assertEquals("Incoming call", ((Application) calls.getItemAtPosition(0)).getmAppName());
        assertEquals("Missed call", ((Application) calls.getItemAtPosition(1)).getmAppName());
        boolean searching = false;
        // Drains every started activity; intents without a component are skipped, and one must be
        // the search screen.
        for (Intent next; (next = shadowOf(overview).getNextStartedActivity()) != null; ) {
            searching |= next.getComponent() != null
                    && next.getComponent().getClassName().equals(SearchingActivity.class.getName());
        }
        assertTrue(searching);

        AlertDialog disclaimer = dialogSaying(context().getString(R.string.disclaimer));
        // Accepting the disclaimer has to reach the file, which reloaded reads.
        disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(FakeBand.reloaded().isUserAgreement());

        // still no band: a restart keeps the agreement and asks no more
        FakeBand.forgetLoadedPreferences();
        // A second start, again without a band, loads the stored agreement and must not ask again.
        start(MiOverviewActivity.class, launch);
        assertNull(dialogSaying(context().getString(R.string.disclaimer)));
        assertTrue(FakeBand.reloaded().isUserAgreement());
    }

    @Test
    public void paidVersionInstalledShowsItsDialogInsteadOfTheSearch() throws Exception {
        FakeBand.forgetLoadedPreferences();
        // Having this package installed makes the overview show its dialog; no started intent
        // names a component, so the search screen is not opened.
        FakeBand.install("com.mc.miband", "Pro");
        MiOverviewActivity overview = start(MiOverviewActivity.class);
        assertTrue(dialogSaying(context().getString(R.string.pro_version_found)) != null);
        for (Intent next; (next = shadowOf(overview).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null);
        }
    }

    @Test
    public void addAppPutsItInTheListAndInPrefs() throws Exception {
        FakeBand.setUpPreferences();
        FakeBand.install(CHAT, "Chat");
        MiOverviewActivity overview = start(MiOverviewActivity.class);
        overview.findViewById(R.id.buttonAddApp).performClick();
        // The add dialog lists Application items; the loop finds Chat's position instead of
        // assuming one.
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int chat = 0;
        while (!"Chat".equals(((Application) choices.getItemAtPosition(chat)).getmAppName())) {
            chat++;
        }
        choices.performItemClick(null, chat, 0);
        // The click starts the app screen for a result, marked as new.
        Intent edit = shadowOf(overview).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("isNew", false));

        // The same intent opens the screen, and Done must both finish it and write the package to
        // the file.
        AppPreferenceActivity screen = start(AppPreferenceActivity.class, edit);
        screen.findViewById(R.id.doneButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(prefsFile().contains(CHAT));
        // Hands the screen's result to the overview as the system would; the overview's list then
        // shows Chat.
        shadowOf(overview).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        ListView apps = (ListView) overview.findViewById(R.id.listView);
        assertEquals(1, apps.getCount());
        assertEquals(CHAT, ((Application) apps.getItemAtPosition(0)).getmPackageName());
    }

    @Test
    public void editAppShowsItsTabsGreysProModesAndSaves() throws Exception {
        UserPreferences preferences = FakeBand.setUpPreferences();
        Application app = new Application(CHAT, "Chat");
        // A stored app whose settings the screen has to load.
        app.setFlashMode(Application.MODE_FIRST_ONLY);
        preferences.addOrUpdateAppEntry(app);
        FakeBand.install(CHAT, "Chat");
        AppPreferenceActivity screen = start(AppPreferenceActivity.class,
                new Intent(context(), AppPreferenceActivity.class).putExtra("packageName", CHAT));

        TabHost tabs = (TabHost) screen.findViewById(R.id.tabHost);
        // Tab index 3 is the advanced tab.
        tabs.setCurrentTab(3);
        assertEquals("tabAdvanced", tabs.getCurrentTabTag());
        Spinner vibration = (Spinner) screen.findViewById(R.id.spinnerVibrationMode);
        ProOnlyArrayAdapter modes = (ProOnlyArrayAdapter) vibration.getAdapter();
        // Position 1 is enabled and positions 2 and 3 are greyed as pro only; their drop-down text
        // ends with the pro_only string.
        assertTrue(modes.isEnabled(1));
        assertFalse(modes.isEnabled(2));
        assertFalse(modes.isEnabled(3));
        assertTrue(((CheckedTextView) modes.getDropDownView(3, null, vibration)).getText().toString()
                .endsWith(context().getString(R.string.pro_only)));

        ((EditText) screen.findViewById(R.id.editTextNumberFlash)).setText("3");
        // Position 0 hides the vibration count and is saved as MODE_NEVER.
        vibration.setSelection(0);
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.editTextNumberVibrations).getVisibility());
        ((CheckBox) screen.findViewById(R.id.disabledCheckBox)).setChecked(true);
        pickColour(screen.findViewById(R.id.colorLEDPreview), Color.MAGENTA);
        screen.findViewById(R.id.buyPROButton).performClick();
        // The buy button opens the store page for the paid package.
        assertEquals("market://details?id=com.mc.miband", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.doneButton).performClick();

        // Each changed field must be in the file, not only in memory.
        Application saved = FakeBand.reloaded().getApp(CHAT);
        assertEquals(3, saved.getFlashNumber());
        assertEquals(Application.MODE_NEVER, saved.getVibrateMode());
        assertEquals(pickedColour(Color.MAGENTA), saved.getmBandColour());
        assertTrue(saved.isDisabled());
    }

    @Test
    public void appWithoutItsPackageOrABitmapIconStillShows() throws Exception {
        UserPreferences preferences = FakeBand.setUpPreferences();
        preferences.addOrUpdateAppEntry(new Application("com.example.gone", "Gone"));
        preferences.addOrUpdateAppEntry(new Application(CHAT, "Chat"));
        FakeBand.install(CHAT, "Chat");
        FakeBand.install("com.example.gone", "Gone");
        // A ColorDrawable icon, not a bitmap, for Chat.
        shadowOf(context().getPackageManager()).setApplicationIcon(CHAT, new ColorDrawable(Color.BLUE));
        ListView apps = (ListView) start(MiOverviewActivity.class).findViewById(R.id.listView);
        // Removing the package after the list was built makes the row's view be drawn without it;
        // the stored name is still shown.
        shadowOf(context().getPackageManager()).removePackage("com.example.gone");
        assertEquals("Gone", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.appName)).getText().toString());

        AppPreferenceActivity gone = start(AppPreferenceActivity.class,
                new Intent(context(), AppPreferenceActivity.class).putExtra("packageName", "com.example.gone"));
        assertEquals("Gone", ((TextView) gone.findViewById(R.id.appNameLabel)).getText().toString());
        gone.findViewById(R.id.doneButton).performClick();
        // Saving the app whose package has gone stores white as its colour.
        assertEquals(Color.WHITE, FakeBand.reloaded().getApp("com.example.gone").getmBandColour());
        AppPreferenceActivity chat = start(AppPreferenceActivity.class,
                new Intent(context(), AppPreferenceActivity.class).putExtra("packageName", CHAT));
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.appNameLabel)).getText().toString());
    }

    @Test
    public void longPressRemovesAppFromListAndPrefs() throws Exception {
        FakeBand.setUpPreferences().addOrUpdateAppEntry(new Application(CHAT, "Chat"));
        FakeBand.install(CHAT, "Chat");
        MiOverviewActivity overview = start(MiOverviewActivity.class);
        ListView apps = (ListView) overview.findViewById(R.id.listView);
        assertEquals(1, apps.getCount());
        // The listener is called directly with a null view; confirming the dialog must empty both
        // the list and the file.
        apps.getOnItemLongClickListener().onItemLongClick(apps, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, apps.getCount());
        assertFalse(prefsFile().contains(CHAT));
    }

    @Test
    public void incomingCallSettingsSaveColourAndDisabled() throws Exception {
        FakeBand.setUpPreferences();
        IncomingCallPreferenceActivity screen = start(IncomingCallPreferenceActivity.class,
                new Intent(context(), IncomingCallPreferenceActivity.class).putExtra("packageName", "com.mc.miband.incomingCall"));
        pickColour(screen.findViewById(R.id.colorLEDPreview), Color.YELLOW);
        ((CheckBox) screen.findViewById(R.id.disabledCheckBox)).setChecked(true);
        screen.findViewById(R.id.doneButton).performClick();
        // Done sets result code 10002.
        assertEquals(10002, shadowOf(screen).getResultCode());
        Application incoming = FakeBand.reloaded().getAppCallIncoming();
        assertEquals(pickedColour(Color.YELLOW), incoming.getmBandColour());
        assertTrue(incoming.isDisabled());
        // Opened as new without a package name, it still shows the incoming-call entry.
        screen = start(IncomingCallPreferenceActivity.class,
                new Intent(context(), IncomingCallPreferenceActivity.class).putExtra("isNew", true));
        assertEquals("Incoming call", ((TextView) screen.findViewById(R.id.appNameLabel)).getText().toString());
    }

    @Test
    public void missedCallSettingsSaveWithoutJoiningTheAppList() throws Exception {
        FakeBand.setUpPreferences();
        // The missed-call entry is edited in the app screen by its package name.
        AppPreferenceActivity screen = start(AppPreferenceActivity.class, new Intent(context(), AppPreferenceActivity.class)
                .putExtra("packageName", ApplicationCallMissed.PACKAGE_NAME));
        pickColour(screen.findViewById(R.id.colorLEDPreview), Color.GREEN);
        ((CheckBox) screen.findViewById(R.id.disabledCheckBox)).setChecked(true);
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals(10002, shadowOf(screen).getResultCode());
        UserPreferences saved = FakeBand.reloaded();
        assertTrue(saved.getAppCallMissed().isDisabled());
        assertEquals(pickedColour(Color.GREEN), saved.getAppCallMissed().getmBandColour());
        // It is saved as its own entry and is not added to the app list.
        assertNull(saved.getApp(ApplicationCallMissed.PACKAGE_NAME));
    }

    /**
     * The unit arguments are spinner positions; Done is pressed once the fields are filled.
     */
    private static UserProfileActivity profile(String height, int heightUnit, String weight, int weightUnit) {
        UserProfileActivity screen = start(UserProfileActivity.class);
        ((EditText) screen.findViewById(R.id.editTextHeight)).setText(height);
        ((Spinner) screen.findViewById(R.id.spinnerHeightUnit)).setSelection(heightUnit);
        ((EditText) screen.findViewById(R.id.editTextWeight)).setText(weight);
        ((Spinner) screen.findViewById(R.id.spinnerWeightUnit)).setSelection(weightUnit);
        screen.findViewById(R.id.doneButton).performClick();
        return screen;
    }

    @Test
    public void profileRefusesZeroesAndConvertsInchesAndPounds() throws Exception {
        FakeBand.setUpPreferences();
        String before = prefsFile();
        // A height of 0 keeps the screen open and shows the invalid-height toast; a weight of 1 in
        // unit position 1 is refused the same way.
        assertFalse(profile("0", 0, "70", 0).isFinishing());
        assertEquals(context().getString(R.string.userprofile_invalid_height), ShadowToast.getTextOfLatestToast());
        assertFalse(profile("180", 0, "1", 1).isFinishing());
        assertEquals(context().getString(R.string.userprofile_invalid_weight), ShadowToast.getTextOfLatestToast());
        // Refused input must leave the file unchanged.
        assertEquals(before, prefsFile());

        ((Spinner) start(UserProfileActivity.class).findViewById(R.id.spinnerGender)).setSelection(0);
        // Unit position 1 is inches and pounds: 70 inches at 2.54 cm is 177.8 and 177 is expected,
        // so the fraction is dropped; 154 pounds gives 69.
        UserProfileActivity screen = profile("70", 1, "154", 1);
        assertTrue(screen.isFinishing());
        UserPreferences saved = FakeBand.reloaded();
        assertEquals(177, saved.getHeight());
        assertEquals(69, saved.getWeight());
        // Byte 6 of the user info holds the height; 177 does not fit a signed byte, so the
        // expected value is cast to match.
        assertEquals((byte) 177, saved.getUserInfo()[6]);
        assertEquals(69, saved.getUserInfo()[7]);
    }

    private static SettingsActivity settingsWithMac(String mac) {
        // Enters the text and presses Done.
        SettingsActivity screen = start(SettingsActivity.class);
        ((EditText) screen.findViewById(R.id.editTextMAC)).setText(mac);
        screen.findViewById(R.id.doneButton).performClick();
        return screen;
    }

    @Test
    public void settingsCheckTheMacPatternAndEmptyClearsIt() throws Exception {
        FakeBand.setUpPreferences();
        // Five groups are refused with the error toast and the stored MAC stays; seven groups are
        // refused too.
        settingsWithMac("88:0F:10:12:34");
        assertEquals(context().getString(R.string.set_MAC_address_error), ShadowToast.getTextOfLatestToast());
        assertEquals(FakeBand.MAC, FakeBand.reloaded().getMiBandMAC());
        settingsWithMac("88:0F:10:AB:CD:EF:99");
        assertEquals(FakeBand.MAC, FakeBand.reloaded().getMiBandMAC());
        // Lower-case hex is accepted and stored in upper case.
        settingsWithMac("88:0f:10:ab:cd:ef");
        assertEquals("88:0F:10:AB:CD:EF", FakeBand.reloaded().getMiBandMAC());
        // An empty field clears the MAC and shows its own toast.
        settingsWithMac("");
        assertEquals(context().getString(R.string.set_MAC_address_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("", FakeBand.reloaded().getMiBandMAC());
    }

    @Test
    public void settingsDefaultColourAndEraseAll() throws Exception {
        FakeBand.setUpPreferences().addOrUpdateAppEntry(new Application(CHAT, "Chat"));
        SettingsActivity screen = start(SettingsActivity.class);
        // The default colour is saved from the settings screen.
        pickColour(screen.findViewById(R.id.colorLEDPreview), Color.RED);
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals(pickedColour(Color.RED), FakeBand.reloaded().getmBandColourDefault());

        // the picker opens on the stored red, so Done without a touch keeps it
        screen = start(SettingsActivity.class);
        screen.findViewById(R.id.colorLEDPreview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screen.findViewById(R.id.doneButton).performClick();
        assertEquals(pickedColour(Color.RED), FakeBand.reloaded().getmBandColourDefault());

        screen = start(SettingsActivity.class);
        // Erase all asks first; confirming it opens the overview.
        screen.findViewById(R.id.buttonEraseAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent exit = shadowOf(screen).getNextStartedActivity();
        // With FLAG_ACTIVITY_CLEAR_TOP, a standard-mode overview is re-created with the intent
        // rather than handed it in onNewIntent, and the new one finishes at once.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE,
                context().getPackageManager().getActivityInfo(exit.getComponent(), 0).launchMode);
        // The overview built with that exit intent finishes during create.
        assertTrue(Robolectric.buildActivity(MiOverviewActivity.class, exit).create().get().isFinishing());
        UserPreferences erased = FakeBand.reloaded();
        // Erasing clears the MAC and the stored apps.
        assertEquals("", erased.getMiBandMAC());
        assertNull(erased.getApp(CHAT));
    }

    @Test
    public void helpDoneCloses() {
        HelpActivity help = start(HelpActivity.class);
        // Done must finish the help screen.
        help.findViewById(R.id.buttonDone).performClick();
        assertTrue(help.isFinishing());
    }
}
