/*
 * Settings entry for missed calls under a fixed package name. It flashes red, and vibration and
 * flash use MODE_FIRST_ONLY.
 */
package com.mc.mibandfree.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mc.mibandfree.R;

public class ApplicationCallMissed extends ApplicationCall {
	public static final String PACKAGE_NAME = "com.mc.miband.missedCall";
	
	public ApplicationCallMissed(Context context) {
		super(PACKAGE_NAME, context.getString(R.string.app_missed_call));
		this.setmBandColour(Color.RED);
		this.setFlashMode(MODE_FIRST_ONLY);
		this.setVibrateMode(MODE_FIRST_ONLY);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Drawable getIcon(Context context) {
		Drawable img = context.getResources().getDrawable(R.drawable.call_missed);
		return img;
	}

	/**
	 * Re-reads the localized label, so a changed language replaces the name stored at
	 * construction.
	 */
	@Override
	public void checkAppName(Context context) {
		final String name = context.getString(R.string.app_missed_call);
		
		updateAppName(name);
	}
	
}
