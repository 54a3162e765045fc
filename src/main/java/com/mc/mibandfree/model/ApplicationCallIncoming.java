/*
 * Settings entry for incoming calls, keyed by a fixed package name rather than an installed app.
 * It flashes cyan, with vibration and flash both set to MODE_ALWAYS.
 */
package com.mc.mibandfree.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mc.mibandfree.R;

public class ApplicationCallIncoming extends ApplicationCall {
	public static final String PACKAGE_NAME = "com.mc.miband.incomingCall";
	
	public ApplicationCallIncoming(Context context) {
		super(PACKAGE_NAME, context.getString(R.string.app_incoming_call));
		this.setmBandColour(Color.CYAN);
		this.setVibrateMode(MODE_ALWAYS);
		this.setFlashMode(MODE_ALWAYS);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public Drawable getIcon(Context context) {
		Drawable img = context.getResources().getDrawable(R.drawable.call_incoming);
		return img;
	}

	/**
	 * Re-reads the localized label, so a changed language replaces the name stored at
	 * construction.
	 */
	@Override
	public void checkAppName(Context context) {
		final String name = context.getString(R.string.app_incoming_call);
		
		updateAppName(name);
	}
	
}
