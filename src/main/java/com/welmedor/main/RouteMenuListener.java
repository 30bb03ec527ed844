/*
 * Opens the options menu of RouteActivity. When the screen size bucket is above large, the
 * configuration is set to report large only for the openOptionsMenu call and is then restored.
 */
package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

final class RouteMenuListener implements View.OnClickListener {

	final RouteActivity activity;
	
	RouteMenuListener(RouteActivity aActivity) {
		activity = aActivity;
	}

	public final void onClick(View view) {
		Configuration config = activity.getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
		    int originalScreenLayout = config.screenLayout;
		    config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		    activity.openOptionsMenu(); 
		    config.screenLayout = originalScreenLayout;
		} else {
			activity.openOptionsMenu();
		}
	}

}
