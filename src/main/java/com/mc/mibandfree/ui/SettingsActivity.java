/*
 * Settings screen that shows the stored band MAC for editing, an erase-all button and a tappable
 * preview of the default LED colour. The done button goes to MacSaveClickListener and colour taps
 * go to BandColourClickListener, each of which is given this activity and can call
 * updateColourPreview.
 */
package com.mc.mibandfree.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mc.mibandfree.BleUtils;
import com.mc.mibandfree.R;
import com.mc.mibandfree.model.UserPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SettingsActivity extends ActionBarActivity {
	final String className = this.getClass().getSimpleName();
	private final DateFormat timeFormat = new SimpleDateFormat("hh:mm aa"); 
	
	UserPreferences preferences;
	
	private View.OnClickListener eraseAllListener = new EraseAllClickListener(this);

    private View.OnClickListener colourPreviewListener =new BandColourClickListener(this);

    private View.OnClickListener doneListener = new MacSaveClickListener(this);


    /**
     * With no MAC stored, the field is prefilled with only the 88:0F:10 prefix.
     * updateColourPreview, called last, reads the preferences field, so onCreate must assign that
     * field before calling this method.
     */
    private void setupViews() {
		String mac = UserPreferences.getInstance().getMiBandMAC();
		if (mac.equals(""))
			mac = "88:0F:10";
		EditText editTextMAC = (EditText) findViewById(R.id.editTextMAC);
		editTextMAC.setText(mac);
		findViewById(R.id.buttonEraseAll).setOnClickListener(eraseAllListener);
		findViewById(R.id.colorLEDPreview).setOnClickListener(colourPreviewListener);
		updateColourPreview();
	}

	/**
	 * Draws the stored colour as a filled circle with a 25 dp radius, centred in a 50 dp bitmap,
	 * so it touches all four edges. The HSV round trip yields an opaque colour, so any alpha in
	 * the stored value is dropped. The starting hsv values are overwritten by colorToHSV.
	 */
	final void updateColourPreview() {
		ImageView led_preview= (ImageView) findViewById(R.id.colorLEDPreview);
		led_preview.setBackgroundColor(Color.TRANSPARENT);
		float[] hsv = new float[]{ 0f,0f,1f };
		Paint circle = new Paint();
		Color.colorToHSV(preferences.getmBandColourDefault(),hsv);
		circle.setColor(Color.HSVToColor(hsv));
		circle.setStyle(Paint.Style.FILL);
		circle.setAntiAlias(true);
		Bitmap myBitmap = Bitmap.createBitmap(BleUtils.dpToPx(this, 50), BleUtils.dpToPx(this, 50), Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		myCanvas.drawCircle(BleUtils.dpToPx(this, 25), BleUtils.dpToPx(this, 25), BleUtils.dpToPx(this, 25), circle);
		led_preview.setImageDrawable(new BitmapDrawable(getResources(),myBitmap));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getResources().getString(R.string.settings));
		setContentView(R.layout.activity_settings);
		
		preferences = UserPreferences.getInstance();
		setupViews();

		findViewById(R.id.doneButton).setOnClickListener(doneListener);
	}
}
