/*
 * Opens the merchandising screen's options menu from a button. On screens whose size class is
 * above LARGE, the configuration briefly reports LARGE while the menu opens, and the real value is
 * then put back.
 */
package com.welmedor.main;

import android.content.res.Configuration;
import android.view.View;

final class MerchOptionsClickListener implements View.OnClickListener
{
	final MerchandisingActivity activity;

	MerchOptionsClickListener( MerchandisingActivity merchandisingActivity ) {
		activity = merchandisingActivity;
	}
	
	@Override
	public void onClick( View v )
	{
		Configuration config = activity.getResources().getConfiguration();
		// Size constants rise from small to xlarge, so this selects only screens larger than
		// LARGE.
		if ( (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE ) {
			int originalScreenLayout = config.screenLayout;
			// The whole screenLayout field, not just its size bits, is replaced until the next
			// line but one restores it.
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			activity.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		}
		else {
			activity.openOptionsMenu();
		}
	}
}
