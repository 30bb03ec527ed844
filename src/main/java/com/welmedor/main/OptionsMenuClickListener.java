/*
 * Opens the journal's options menu from a button. On screens whose size class is above LARGE, the
 * configuration briefly reports LARGE while the menu opens, and the original value is then
 * restored.
 */
package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

final class OptionsMenuClickListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	OptionsMenuClickListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public void onClick( View v )
	{
		Configuration config = activity.getResources().getConfiguration();
		// The masked size values rise from small to xlarge, so only screens larger than LARGE take
		// this branch.
		if ( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE ) {
			int originalScreenLayout = config.screenLayout;
			// This overwrites the whole screenLayout field for the duration of openOptionsMenu;
			// the next line but one puts the saved value back.
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		}
		else {
			activity.openOptionsMenu();
		}
	}
}
