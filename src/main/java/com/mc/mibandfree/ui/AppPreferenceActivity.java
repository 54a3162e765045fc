/*
 * Screen for editing how one app's notifications show on the band: LED colour, flash mode and
 * count, vibration mode and count, and a disabled flag. onCreate builds four tabs and loads the
 * entry for the package name in the intent, which is a new one, the missed-call entry or a saved
 * app. It then shows the entry's icon and name and takes a starting colour from the icon's palette
 * when none is saved. Saving, testing, colour picking and the upgrade button are handled by
 * listener objects from this package, each built with this activity.
 */
package com.mc.mibandfree.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallMissed;
import com.mc.mibandfree.model.UserPreferences;

public class AppPreferenceActivity extends ActionBarActivity {

    /**
     * The entry being edited, assigned once in onCreate; it is package-private, so classes in this
     * package such as the listeners can reach it.
     */
    Application app;
    /**
     * Stays null when the app's icon cannot be loaded; otherwise it is generated from the icon in
     * onCreate.
     */
    private Palette palette;
    /**
     * Colour shown in the preview, starting from the saved colour or from the palette's choice.
     */
    int bandColor;
    final String simpleName = getClass().getSimpleName();
    /**
     * Field initialisers run when the activity is constructed, before onCreate, so each listener
     * receives the activity before any of its views exist.
     */
    private View.OnClickListener doneListener = new AppPreferenceSaveListener(this);
    private View.OnClickListener testListener = new AppTestNotifyListener(this);
    private View.OnClickListener colorPreviewListener = new AppColorPickerListener(this);
    private View.OnClickListener buyProListener = new BuyProClickListener(this);


    /**
     * Redraws the preview as a filled circle in the band colour. The colour goes through HSV and
     * back, and HSVToColor sets alpha to 255, so a half-transparent colour is drawn fully opaque.
     * The 25 dp radius centred at 25 dp fills the 50 dp square bitmap edge to edge.
     */
    final void drawColorPreview() {
        final ImageView colorPreview = (ImageView) findViewById(R.id.colorLEDPreview);
        colorPreview.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        float[] hsv = {0, 0, 1};
        Paint paint = new Paint();
        android.graphics.Color.colorToHSV(bandColor, hsv);
        paint.setColor(android.graphics.Color.HSVToColor(hsv));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        final Bitmap bitmap = Bitmap.createBitmap(
                BleUtils.dpToPx(this, 50),
                BleUtils.dpToPx(this, 50),
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(BleUtils.dpToPx(this, 25),
                BleUtils.dpToPx(this, 25),
                BleUtils.dpToPx(this, 25),
                paint);

        Drawable d = new BitmapDrawable(getResources(),
                bitmap);
        colorPreview.setImageDrawable(d);



    }

    /**
     * Shows the vibration count field and its two labels only for mode 1; mode 0 hides them with
     * GONE, so they take no space. No other value arrives, since getVibrationModeIndex returns
     * only 0 or 1.
     */
    final void updateVibrationFields() {
        final int vibrationMode = getVibrationModeIndex();
        switch (vibrationMode) {
            case 0:
                findViewById(R.id.textViewVibrationDurationCount).setVisibility(View.GONE);
                findViewById(R.id.editTextNumberVibrations).setVisibility(View.GONE);
                findViewById(R.id.textViewVibrationDurationCountTimes).setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.textViewVibrationDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextNumberVibrations).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewVibrationDurationCountTimes).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Works like updateVibrationFields, but for the flash count field and its labels.
     */
    final void updateFlashFields() {
        final int flashMode = getFlashModeIndex();
        switch (flashMode) {
            case 0:
                findViewById(R.id.textViewFlashDurationCount).setVisibility(View.GONE);
                findViewById(R.id.editTextNumberFlash).setVisibility(View.GONE);
                findViewById(R.id.textViewFlashDurationCountTimes).setVisibility(View.GONE);
                break;
            case 1:
                findViewById(R.id.textViewFlashDurationCount).setVisibility(View.VISIBLE);
                findViewById(R.id.editTextNumberFlash).setVisibility(View.VISIBLE);
                findViewById(R.id.textViewFlashDurationCountTimes).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Folds every spinner position other than 0 into 1, so a third entry or the no-selection value
     * -1 both act as mode 1 and show the count fields.
     */
    final int getVibrationModeIndex() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerVibrationMode);
        int vibrationMode = spinner.getSelectedItemPosition();
        if (vibrationMode != 0
                && vibrationMode != 1) {
            vibrationMode = 1;
        }
        return vibrationMode;
    }

    /**
     * Same clamping for the flash spinner: any position but 0 or 1 reads as 1.
     */
    final int getFlashModeIndex() {
        Spinner s = (Spinner) findViewById(R.id.spinnerFlashMode);
        int flashPatternSelected = s.getSelectedItemPosition();
        if (flashPatternSelected != 0
                && flashPatternSelected != 1) {
            flashPatternSelected = 1;
        }
        return flashPatternSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.activity_edit_app_prefs);

        String packageName = getIntent().getStringExtra("packageName");

        TabHost th = (TabHost) findViewById(R.id.tabHost);
        // setup() is needed before adding tabs to a TabHost found by id; each tab spec then points
        // at a container already in the layout.
        th.setup();

        TabHost.TabSpec specTabBasics = th.newTabSpec("tabBasics");
        specTabBasics.setContent(R.id.tabBasics);
        specTabBasics.setIndicator(getString(R.string.app_preference_tab_basics));
        th.addTab(specTabBasics);

        TabHost.TabSpec specTabFlash = th.newTabSpec("tabFlash");
        specTabFlash.setContent(R.id.tabFlash);
        specTabFlash.setIndicator(getString(R.string.app_preference_tab_flash));
        th.addTab(specTabFlash);

        TabHost.TabSpec specTabVibration = th.newTabSpec("tabVibration");
        specTabVibration.setContent(R.id.tabVibration);
        specTabVibration.setIndicator(getString(R.string.app_preference_tab_vibration));
        th.addTab(specTabVibration);

        TabHost.TabSpec specTabAdvanced = th.newTabSpec("tabAdvanced");
        specTabAdvanced.setContent(R.id.tabAdvanced);
        specTabAdvanced.setIndicator(getString(R.string.app_preference_tab_advanced));
        th.addTab(specTabAdvanced);


        // A new entry starts with flash mode MODE_FIRST_ONLY. An existing one comes from the
        // missed-call entry when the package name matches it, otherwise from the saved app list.
        if (getIntent().getBooleanExtra("isNew", false)) {
            this.app = new Application(packageName);
            app.setFlashMode(Application.MODE_FIRST_ONLY);
        } else {
            if (packageName.equals(UserPreferences.getInstance().getAppCallMissed().getmPackageName())) {
                this.app = UserPreferences.getInstance().getAppCallMissed();
            } else {
                this.app = UserPreferences.getInstance().getApp(packageName);
            }
        }

        PackageManager pckManager = getPackageManager();
        try {
            ApplicationInfo appInfo = null;
            ImageView iconView = (ImageView) findViewById(R.id.iconView);
            TextView nameView = (TextView) findViewById(R.id.appNameLabel);

            // The missed-call entry supplies its own icon, cast to BitmapDrawable for the palette.
            // Other entries load their icon and label through PackageManager, which throws
            // NameNotFoundException when the package is not installed.
            if (this.app instanceof ApplicationCallMissed) {
                iconView.setImageDrawable(((ApplicationCallMissed) app).getIcon(this));
                this.palette = Palette
                        .generate(((BitmapDrawable) ((ApplicationCallMissed)
                                app).getIcon(this)).getBitmap());
                nameView.setText(this.app.getmAppName());
            } else {
                appInfo = pckManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);

                Drawable appIcon = pckManager.getApplicationIcon(appInfo);
                iconView.setImageDrawable(appIcon);

                // An adaptive or vector icon is drawn into a bitmap for the palette.
                Bitmap iconBitmap;
                if (appIcon instanceof BitmapDrawable) {
                    iconBitmap = ((BitmapDrawable) appIcon).getBitmap();
                } else {
                    // Intrinsic size is -1 for drawables that have none, and createBitmap rejects
                    // sizes under 1, so each side is at least 1 pixel.
                    iconBitmap = Bitmap.createBitmap(Math.max(1, appIcon.getIntrinsicWidth()),
                            Math.max(1, appIcon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(iconBitmap);
                    appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    appIcon.draw(canvas);
                }
                this.palette = Palette
                        .generate(iconBitmap);
                nameView.setText(pckManager.getApplicationLabel(appInfo));
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // An uninstalled app keeps its stored name; it has no icon to take a palette from.
            ((TextView) findViewById(R.id.appNameLabel)).setText(this.app.getmAppName());
        }

        this.bandColor = this.app.getmBandColour();
        // TRANSPARENT means no colour has been saved, so a colour is taken from the icon's
        // palette, with WHITE as the fallback argument and as the colour without a palette.
        if (this.bandColor == Color.TRANSPARENT) {
            this.bandColor = this.palette == null ? Color.WHITE : this.palette
                    .getVibrantColor(this.palette.getMutedColor(Color.WHITE));
        }

        drawColorPreview();

        final EditText editFlashAt = (EditText) findViewById(R.id.editTextNumberFlash);
        editFlashAt.setText(String.valueOf(this.app.getFlashNumber()));

        final EditText editVibrationsAt = (EditText) findViewById(R.id.editTextNumberVibrations);
        editVibrationsAt.setText(String.valueOf(this.app.getVibrateNumber()));


        ProOnlyArrayAdapter adapterSpinnerOne = new ProOnlyArrayAdapter(
                this, android.R.layout.simple_spinner_dropdown_item, getResources()
                .getStringArray(R.array.flash_modes_array));
        Spinner s = (Spinner) findViewById(R.id.spinnerFlashMode);
        s.setAdapter(adapterSpinnerOne);
        // The stored modes are used directly as spinner positions, so the entry order of each
        // string array must match the mode values.
        s.setSelection(this.app.getFlashMode());

        s.setOnItemSelectedListener(new AppPreferenceFirstSpinnerListener(this));

        // Runs after setSelection, so the count fields match the stored mode from the start.
        updateFlashFields();

        final ProOnlyArrayAdapter adapterSpinnerTwo = new ProOnlyArrayAdapter(
                this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.vibration_modes_array));
        final Spinner vibrationSpinner = (Spinner) findViewById(R.id.spinnerVibrationMode);
        vibrationSpinner.setAdapter(adapterSpinnerTwo);
        vibrationSpinner.setSelection(this.app.getVibrateMode());
        vibrationSpinner.setOnItemSelectedListener(new AppPreferenceSpinnerListener(this));

        // Run after setSelection for the same reason as the flash fields.
        updateVibrationFields();

        final CheckBox disabledCheckbox = (CheckBox) findViewById(R.id.disabledCheckBox);
        disabledCheckbox.setChecked(this.app.isDisabled());

        findViewById(R.id.doneButton).setOnClickListener(doneListener);

        findViewById(R.id.buyPROButton).setOnClickListener(buyProListener);

        findViewById(R.id.testButton).
                setOnClickListener(testListener);


        findViewById(R.id.colorLEDPreview).
                setOnClickListener(colorPreviewListener);

    }

}
