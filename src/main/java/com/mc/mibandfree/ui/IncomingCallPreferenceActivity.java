/*
 * Screen for editing the incoming-call entry: it shows the entry's own icon and name, an LED
 * colour preview and a disabled checkbox. onCreate loads a fresh entry or the saved one and takes
 * a colour from the icon's palette when none is saved. It then draws the preview. Saving and
 * colour picking are handled by listener objects built with this activity before onCreate runs.
 */
package com.mc.mibandfree.ui;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.R;
import com.mc.mibandfree.model.Application;
import com.mc.mibandfree.model.ApplicationCallIncoming;
import com.mc.mibandfree.model.UserPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class IncomingCallPreferenceActivity extends ActionBarActivity {

        /**
         * Must hold an ApplicationCallIncoming, since onCreate casts it; it is package-private, so
         * classes in this package can reach it.
         */
        Application app;
        private Palette palette;
        int bandColor;
        final String simpleName = getClass().getSimpleName();
        /**
         * 12-hour clock with an AM/PM marker, so 14:05 formats as 02:05 PM in an English locale.
         */
        private final DateFormat timeFormat = new SimpleDateFormat(
                "hh:mm aa");
        private View.OnClickListener doneListener = new IncomingCallSaveListener(this);
        private View.OnClickListener ledPreviewListener = new IncomingCallColorListener(this);

        /**
         * Draws the same way as the app preference screen: the colour goes through HSV, which
         * drops its alpha, and a 25 dp circle fills the 50 dp bitmap.
         */
        final void drawColorPreview() {
            final ImageView colorPreview = (ImageView) findViewById(R.id.colorLEDPreview);
            colorPreview.setBackgroundColor(Color.TRANSPARENT);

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

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportActionBar().hide();

            final String packageName = getIntent().getStringExtra("packageName");

            setContentView(R.layout.activity_edit_incomingcall_prefs);

            // When isNew is true, a fresh incoming-call entry is created, as the cast to
            // ApplicationCallIncoming below needs.
            if (getIntent().getBooleanExtra("isNew", false)) {
                app = new ApplicationCallIncoming(this);
            } else {
                // The saved entry is used as it is and needs to be an ApplicationCallIncoming for
                // the casts below.
                app = UserPreferences.getInstance().getAppCallIncoming();
            }

            ImageView iconView = (ImageView) findViewById(R.id.iconView);
            TextView nameView = (TextView) findViewById(R.id.appNameLabel);

            iconView.setImageDrawable(((ApplicationCallIncoming) app).getIcon(this));
            // The icon is cast to BitmapDrawable, so getIcon has to return one for the palette to
            // be built.
            this.palette = Palette.generate(((BitmapDrawable) (
                    (ApplicationCallIncoming) app).getIcon(this)).getBitmap());
            nameView.setText(this.app.getmAppName());

            this.bandColor = this.app.getmBandColour();
            // TRANSPARENT marks a colour that was never saved. The palette's vibrant colour is
            // used first, then its muted colour, then white.
            if (this.bandColor == Color.TRANSPARENT) {
                this.bandColor = this.palette
                        .getVibrantColor(this.palette.getMutedColor(Color.WHITE));
            }

            drawColorPreview();

            final CheckBox disabledCheckbox = (CheckBox) findViewById(R.id.disabledCheckBox);
            disabledCheckbox.setChecked(this.app.isDisabled());

            findViewById(R.id.doneButton).setOnClickListener(doneListener);

            findViewById(R.id.colorLEDPreview).setOnClickListener(ledPreviewListener);

    }
}
