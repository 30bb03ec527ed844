/*
 * Opens the options menu on click. When the screen size class is above large, the configuration's
 * screenLayout is set to the large value during openOptionsMenu and then restored.
 */
package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

final class OpenMenuClickListener implements View.OnClickListener {
	
	final NomenclatureActivity activity;
	
	OpenMenuClickListener(NomenclatureActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v){
		Configuration cfg = activity.getResources().getConfiguration();
		if ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE){
			final int l = cfg.screenLayout;
			cfg.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			cfg.screenLayout = l;
		} else {
			activity.openOptionsMenu();
		}
	}

}
