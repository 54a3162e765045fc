/*
 * Main screen: it lists the configured apps and the two call entries, starts the band search on
 * first launch, and sends user actions out as local Intents. onCreate loads the shared
 * UserPreferences singleton, writing defaults to prefs.json when none exist. It then starts
 * MiBandCommunicationService, binds both lists and picks one setup path: an exit dialog, a band
 * search or a profile-update prompt. Battery, vibrate and colour requests leave as Intents with
 * the actions "batteryStat", "vibrate" and "colour", and batteryReceiver listens only between
 * onResume and onPause. The preferences, band and setupComplete fields are shared with the
 * listener and runnable classes that are given this activity.
 */
package com.mc.mibandfree.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mc.mibandfree.BleCommunicationManager;
import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.MiBandCommunicationService;
import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.MiBand;
import com.mc.mibandfree.model.UserPreferences;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MiOverviewActivity extends ActionBarActivity {

	final String className = this.getClass().getSimpleName();
    /**
     * Set once the notification-access dialog has been shown, from onResume or onActivityResult,
     * so that onResume asks at most once per activity instance.
     */
    private boolean notificationAccessPrompted = false;


    UserPreferences preferences;
    ArrayList<Application> applications;
    MiBand band;
    /**
     * Kept so that showBatteryLevel and onPause can dismiss the previous dialog before a new one
     * appears or the activity pauses.
     */
    private AlertDialog batteryDialog;
    AppSelectDialog pendingDialog = null;
    /**
     * Set true at the end of onCreate and false by the battery menu item; showBatteryLevel opens a
     * dialog only while it is false.
     */
    boolean setupComplete;
    /**
     * Set by the battery dialog's OK button when it asks the band for a new reading.
     */
    boolean batteryRequested;
    /**
     * Starting colour for the colour picker, read from the stored default in onCreate; nothing in
     * this class updates it after a pick.
     */
    int ledColour;
    
    private View.OnClickListener addAppListener = new MiOverviewAddClickListener(this);

    private AdapterView.OnItemLongClickListener appLongClickListener = new AppDeleteLongClickListener(this);

    private AdapterView.OnItemClickListener callClickListener = new OverviewCallItemClickListener(this);

    private AdapterView.OnItemClickListener appClickListener = new OverviewAppItemClickListener(this);

    private final BroadcastReceiver batteryReceiver = new MiOverviewReceiver(this);

    /**
     * Puts the three components as int extras on an Intent with action "colour" and hands it to
     * the LocalBroadcastManager instance; the values pass through unchanged, with no range check.
     */
    private void broadcastColour(int red, int green, int blue) {
        Intent broadcastIntent = new Intent("colour");
        broadcastIntent.putExtra("red", red);
        broadcastIntent.putExtra("green", green);
        broadcastIntent.putExtra("blue", blue);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}

    /**
     * Same pattern with action "vibrate" and a long "duration" extra; the vibrate menu item passes
     * 50.
     */
    private void broadcastVibrate(long duration) {
        Intent broadcastIntent = new Intent("vibrate");
        broadcastIntent.putExtra("duration", duration);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    // lets the colour picker callback reach the private broadcastColour
    static void sendColour(MiOverviewActivity activity, int red, int green, int blue) {
        activity.broadcastColour(red, green, blue);
    }
    
	/**
	 * Rebuilds the configured-app list in place on the adapter that onCreate installed, then
	 * starts a fresh LoadAppsThread. If no adapter had been set, the cast gives null and clear()
	 * throws.
	 */
	final void refreshAppList() {
		ListView listView;
		listView = (ListView) findViewById(R.id.listView);
		AppListAdapter adapter = (AppListAdapter) listView.getAdapter();
		adapter.clear();
		adapter.addAll(preferences.getAppArray(MiOverviewActivity.this));
		adapter.notifyDataSetChanged();
		startAppLoader();
	}

	/**
	 * Always exactly two rows, incoming first and missed second, in the same order that onCreate
	 * uses.
	 */
	final void refreshCallList() {
		ListView listViewCalls;
		ArrayList<Application> callList = new ArrayList<Application>();
		callList.add(preferences.getAppCallIncoming());
		callList.add(preferences.getAppCallMissed());
		listViewCalls = (ListView) findViewById(R.id.listViewCalls);
		AppListAdapter arrayAdapterCalls = (AppListAdapter) listViewCalls.getAdapter();
		arrayAdapterCalls.clear();
		arrayAdapterCalls.addAll(callList);
		arrayAdapterCalls.notifyDataSetChanged();
	}

    /**
     * Splits the enabled_notification_listeners secure setting on ':' and returns true if any
     * flattened component name belongs to this package. A null or empty setting, and entries that
     * fail to parse, count as not enabled. Example: "a.b/.S:c.d/.L" gives two names, and each
     * package is compared with getPackageName().
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a private write stream to prefs.json. If that open throws, default preferences are
     * written through a second open attempt and null is returned; a failure of the second open is
     * swallowed.
     */
    final FileOutputStream openPreferencesStream() {
		FileOutputStream outputStream = null;
		try {
			outputStream = openFileOutput("prefs.json", MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			UserPreferences preferences = new UserPreferences(this);
			
			try {
				preferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
			} catch (FileNotFoundException e1) {
			}
		}
		return outputStream;
	}

	/**
	 * Each call starts a new LoadAppsThread; onCreate, onResume and refreshAppList all call it, so
	 * more than one can be running at once.
	 */
	private void startAppLoader() {
		LoadAppsThread loadAppsThread = new LoadAppsThread(this);
		loadAppsThread.start();
	}

	/**
	 * Clears the stored UID before choosing a search screen. When the package checked here is
	 * installed, SearchingMiFitActivity starts for a result with request code 10003. Otherwise the
	 * default UID is set and SearchingActivity starts. Preferences are saved in both cases right
	 * after the launch call, so the cleared or default UID reaches the file.
	 */
	private void startBandSearch() {
        preferences.removeXiaomiUID();
        if (BleUtils.isPackageInstalled(this, "com.xiaomi.hm.health"))
            startActivityForResult(new Intent(getApplicationContext(), SearchingMiFitActivity.class), 10003);
        else {
            preferences.setDefaultXiaomiUID();
            startActivity(new Intent(getApplicationContext(), SearchingActivity.class));
        }
        try {
            preferences.savePreferences(openFileOutput("prefs.json", MODE_PRIVATE));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
	    }
	}

    private void showNotificationAccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Cancelable; OK goes to NotificationSettingsListener and cancel to
        // MiOverviewDismissListener, both of which get this activity.
        alertDialogBuilder.setMessage(getString(R.string.please_enable_notification_access)).setTitle(getString(
                R.string.notification_access)).setIconAttribute(
                android.R.attr.alertDialogIcon).setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new NotificationSettingsListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new MiOverviewDismissListener(this));
        alertDialogBuilder.create().show();
    }

    /**
     * A reading of 0 counts as not yet known and shows the retrieving text instead; a reading of
     * 80 shows the current_battery_level text followed by "80%". Any open dialog is dismissed
     * first. A new one is built only while setupComplete is false, so after onCreate a call only
     * dismisses until the battery menu item clears the flag.
     */
    final void showBatteryLevel() {
        String text = getString(R.string.current_battery_level) + band.getBattery() + "%";
        if (band.getBattery() == 0) {
            text = getString(R.string.retrieving_battery_level);
        }
        if (batteryDialog != null)
            batteryDialog.dismiss();
        if (!setupComplete)
            batteryDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.battery_level))
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, new BatteryRequestListener(this))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
    }
    /**
     * Lists every installed application with its label, leaves out packages for which getApp
     * already returns an entry, and sorts the rest with AppNameComparator. The package-manager
     * query runs on the calling thread, and its cost grows with the number of installed apps.
     */
    final ArrayList<Application> loadInstalledApps() {
		ArrayList<Application> apps = new ArrayList<Application>();
		PackageManager packageManager = getPackageManager();
		
		List<ApplicationInfo> installedPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo app : installedPackages) {
			// skip apps that are already configured
			if (preferences.getApp(app.packageName) == null) {
				apps.add(
						new Application(
								app.packageName, 
								packageManager.getApplicationLabel(app).toString()
						));
			}
		}
		
		Collections.sort(apps, new AppNameComparator(this));
		
		return apps;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. 10001 and 10002 are shown as a message holding
        // only the number. 10004 opens the notification-access dialog if access is still off and
        // marks it as prompted, so onResume will not ask again.
        if (resultCode == 10001 || resultCode == 10002 ) {
            showMessage("" + resultCode);
        } else if (resultCode == 10004) {
            if (!isNotificationListenerEnabled())
            {
                notificationAccessPrompted = true;
                showNotificationAccessDialog();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_overview);
		// An "Exit me" extra set to true finishes the activity at once and skips all setup below;
		// the layout has already been inflated by then.
		boolean exitMe = getIntent().getBooleanExtra("Exit me", false);
        if (exitMe) {
            finish();
        } else {
            preferences = UserPreferences.getInstance();
            // A fresh process may have no singleton yet. It is loaded from prefs.json, or defaults
            // are written when the file is missing, and then the instance is read again into this
            // field.
            if (preferences == null) {
                try {
                    UserPreferences.loadPreferences(this, openFileInput("prefs.json"));
                } catch (FileNotFoundException e) {
                    UserPreferences prefs = new UserPreferences(this);
                    FileOutputStream outputStream = openPreferencesStream();
                    prefs.savePreferences(outputStream);
                }
                preferences = UserPreferences.getInstance();
            }
            // A true result re-reads the singleton into this field.
            if (preferences.checkBackupFile(this))
                preferences = UserPreferences.getInstance();
            band = new MiBand();
            ledColour = preferences.getmBandColourDefault();
            startService(new Intent(this, MiBandCommunicationService.class));
            List<Application> appArray = preferences.getAppArray(this);
            AppListAdapter arrayAdapter = new AppListAdapter(MiOverviewActivity.this, R.layout.list_row_layout, appArray, false);
            ListView listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemLongClickListener(appLongClickListener);
            listView.setOnItemClickListener(appClickListener);

            // set up call list
            List<Application> callList = new ArrayList<Application>();
            callList.add(preferences.getAppCallIncoming());
            callList.add(preferences.getAppCallMissed());
            AppListAdapter arrayAdapterCalls = new AppListAdapter(MiOverviewActivity.this, R.layout.list_row_layout, callList, false);
            ListView listViewCalls = (ListView) findViewById(R.id.listViewCalls);
            listViewCalls.setAdapter(arrayAdapterCalls);
            listViewCalls.setOnItemClickListener(callClickListener);
            findViewById(R.id.buttonAddApp).setOnClickListener(addAppListener);

            startAppLoader();

            // The setup paths are exclusive and are tried in order. First comes the
            // pro_version_found dialog, which cannot be cancelled and whose OK goes to
            // ExitClickListener. Next is a band search when the UID is 0 or no MAC is stored.
            // Otherwise, if the search package is installed, a profile-update prompt may follow.
            if (BleUtils.isPackageInstalled(this, "com.mc.miband")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.pro_version_found))
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new ExitClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();

            } else if ((preferences.getXiaomiUID() == 0) || (preferences.getMiBandMAC().equals(""))) {
                startBandSearch();

            } else if (BleUtils.isPackageInstalled(this, "com.xiaomi.hm.health")) {
                // The profile needs updating when nothing is stored, when the stored array is
                // empty, or when it matches byte for byte the packet that createUserInfoPacket
                // builds from the stored MAC with true. The null test comes first so that the
                // length test cannot throw.
                boolean needUpdateUserInfo = (preferences.getUserInfo() == null
                        || preferences.getUserInfo().length==0
                        || Arrays.equals(preferences.getUserInfo(), BleCommunicationManager.createUserInfoPacket(preferences.getMiBandMAC(),true)));
                if (needUpdateUserInfo) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.userprofile_need_updated))
                            .setCancelable(false)
                            .setTitle(getString(R.string.userprofile_need_updated_title))
                            .setPositiveButton(getString(android.R.string.ok), new UserProfileClickListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            // Checked apart from the branch above, so the disclaimer can appear on top of another
            // dialog.
            if (!preferences.isUserAgreement()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.disclaimer)).setCancelable(false)
                        .setTitle(getString(R.string.disclaimer_title))
                        .setPositiveButton(getString(android.R.string.ok), new UserAgreementClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
            setupComplete = true;
            // The Handler is created on the main thread, so BatteryStatRunnable runs there once,
            // 1000 ms after setup.
            new Handler().postDelayed( new BatteryStatRunnable(this), 1000);

        }
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_overview, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        pendingDialog = null;
        applications = new ArrayList<Application>(); System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_battery:
                // Clearing setupComplete first lets showBatteryLevel open its dialog; while the
                // reading is still 0, a "batteryStat" Intent also goes to the
                // LocalBroadcastManager instance.
                setupComplete = false;
                showBatteryLevel();
                if (band.getBattery() == 0) {
                    Intent broadcastIntent = new Intent("batteryStat");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                }
				break;

            case R.id.action_vibrate:
                broadcastVibrate(50);
                break;

            case R.id.action_ledcolor:
                MiOverviewColorCallback callback = new MiOverviewColorCallback(this);

                // The picker starts at ledColour, and MiOverviewColorCallback gets the result and
                // can reach broadcastColour through sendColour.
                ColorPickerDialog.showColorPicker(MiOverviewActivity.this, ledColour, callback);
				break;

            case R.id.profile_activity:
                Intent userInfoIntent = new Intent(getApplicationContext(), UserProfileActivity.class);
                startActivity(userInfoIntent);
                break;

            case R.id.action_settings:
				Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(settingsIntent);
				break;

			case R.id.action_help:
				Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(helpIntent);
				break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
        // Dialogs are dismissed and dropped so that none outlives the paused window. The receiver
        // is removed through the same application-context manager that onResume registers it on.
        if (pendingDialog != null)
            pendingDialog.dismiss();
        if (batteryDialog != null)
			batteryDialog.dismiss();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(batteryReceiver);
		pendingDialog = null;
		batteryDialog = null;
		applications = new ArrayList<Application>(); System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
        try {
            // BluetoothAdapter.getDefaultAdapter() returns null on devices without Bluetooth. The
            // NullPointerException is caught below, and this also skips the notification-access
            // check. Otherwise the platform enable prompt starts with request code 1.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            if (!isNotificationListenerEnabled() && !notificationAccessPrompted) {
                notificationAccessPrompted = true;
                showNotificationAccessDialog();
            }

        } catch (NullPointerException e) {
            Toast.makeText(getApplicationContext(),"No Bluetooth device available", Toast.LENGTH_SHORT).show();
        }

		startAppLoader();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.mc.miband.batteryStat");
        mIntentFilter.addAction("com.mc.miband.UIrefreshBattery");
        mIntentFilter.addAction("READ_XIAOMI_USERDATA_OK");
        // Registered for three actions, and only until the next onPause.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(batteryReceiver, mIntentFilter);
	}
    public void showMessage(String msg) {
        // Can be called from any thread; the text is wrapped in MiOverviewUiRunnable and run on
        // the UI thread.
        runOnUiThread(new MiOverviewUiRunnable(this, msg));
    }
}
