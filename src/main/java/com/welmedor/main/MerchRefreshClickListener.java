/*
 * Button handler that opens the activity's date-time dialog for its date field.
 */
package com.welmedor.main;

import android.view.View;

final class MerchRefreshClickListener implements View.OnClickListener
{
	final MerchandisingPrimaryActivity activity;

	MerchRefreshClickListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity ) {
		activity = merchandisingPrimaryActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		MerchandisingPrimaryActivity.showDateTimeDialog( activity, activity.dateEdit );
	}
}
