/*
 * Takes a photo for the merchandising document once it has been saved, keeping the returned URI in
 * photoUri. Before saving, it shows a hint built from two strings joined by " -> ".
 */
package com.welmedor.main;

import android.view.View;

final class ValueClickListener implements View.OnClickListener
{
	final MerchandisingPrimaryActivity activity;
	
	ValueClickListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity ) {
		activity = merchandisingPrimaryActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		if ( activity.saved )
			activity.photoUri = AppUtils2.takePhoto( activity );
		else
			AppUtils2.showToast( activity, activity.getString( StringRes.photoHintMenu )+" -> "+activity.getString( StringRes.photoHintItem ), false );
	}
}
