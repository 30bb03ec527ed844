/*
 * Opens the activity's options menu when a view is clicked.
 */
package com.selvetec.traker;

import android.content.res.Configuration;
import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final etap_2 activity;

    MenuClickListener(etap_2 a) {
	activity = a;
    }

    public final void onClick(View v) {
	Configuration config = activity.getResources().getConfiguration();
	// Size bits above 3 mean an extra-large screen. There the layout is briefly reported as large
	// while the menu opens, then the full original screenLayout value, other bits included, is
	// restored.
	if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > 3) {
	    int originalScreenLayout = config.screenLayout;
	    config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	    activity.openOptionsMenu();
	    config.screenLayout = originalScreenLayout;
	} else
	    activity.openOptionsMenu();
    }
}
