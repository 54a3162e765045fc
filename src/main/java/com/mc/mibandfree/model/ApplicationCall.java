/*
 * Base for call entries: subclasses supply an icon and re-read their display name from resources,
 * storing it through updateAppName.
 */
package com.mc.mibandfree.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class ApplicationCall extends Application {

	public ApplicationCall() {}
	
	public ApplicationCall(String packageName, String appName) {
		super(packageName, appName);
	}
	
	public abstract Drawable getIcon(Context context);
	public abstract void checkAppName(Context context);
	
	protected void updateAppName(String name) {
		super.setmAppName(name);
	}

}
