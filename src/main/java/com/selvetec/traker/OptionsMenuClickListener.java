package com.selvetec.traker;

import android.content.res.Configuration;
import android.view.View;

/**
 * Opens the activity's options menu from a view click, working around screen sizes above "large".
 */
final class OptionsMenuClickListener implements View.OnClickListener {
	
	final etap_2_report activity;
	
	OptionsMenuClickListener(final etap_2_report act){
		this.activity = act;
	} // OptionsMenuClickListener()
	
	@Override
	public final void onClick(final View v) {
		
		Configuration configuration = activity.getResources().getConfiguration();
		
		// on screens larger than "large" the menu is opened with the layout temporarily set to "large"
		if((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Kept so the real layout comes back right after the menu opens; the object from
			// getConfiguration() is changed in place.
			int originalScreenLayout = configuration.screenLayout;
			configuration.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			
			activity.openOptionsMenu();
			
			configuration.screenLayout = originalScreenLayout;
		} // if
		else 
			activity.openOptionsMenu();			
	} // onClick
	
} // class OptionsMenuClickListener
