package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Opens contractor selection. The result comes back with request code 1.
 */
final class ContractorClickListener implements View.OnClickListener
{
	final MerchandisingPrimaryActivity activity;

	ContractorClickListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity ) {
		activity = merchandisingPrimaryActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		final Intent intent = new Intent( activity, ContractorActivity.class );
		activity.startActivityForResult( intent, 1 );
	}
}
