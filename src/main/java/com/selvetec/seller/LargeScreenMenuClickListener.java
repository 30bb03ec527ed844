/*
 * Button handler that opens the hosting activity's options menu.
 */
package com.selvetec.seller;

import android.content.res.Configuration;
import android.app.Activity;
import android.view.View;

final class LargeScreenMenuClickListener implements View.OnClickListener{ 
	final Activity table;
	
	LargeScreenMenuClickListener(Activity table){
		this.table = table;
	}
	
	@Override
	public final void onClick(View v) {
		// Only xlarge screens pass this masked size check, since xlarge is the one size class
		// above large.
		Configuration config = table.getResources().getConfiguration();
		// temporarily report a large screen so the options menu opens on bigger devices
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE){
			// The saved value is restored right after the call, so the faked size lasts only while
			// the menu opens.
			int save = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			table.openOptionsMenu();
			config.screenLayout = save;
		}
		else table.openOptionsMenu();
	}
}
