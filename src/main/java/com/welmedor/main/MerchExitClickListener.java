/*
 * Exit button of the merchandising screen. It opens a confirm dialog whose buttons go to
 * MerchExitDialogListener. That listener reaches the screen back through this object's activity
 * field.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.view.View;

final class MerchExitClickListener implements View.OnClickListener
{
	final MerchandisingActivity activity;

	MerchExitClickListener( MerchandisingActivity merchandisingActivity ) {
		activity = merchandisingActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		DialogInterface.OnClickListener closeListener = new MerchExitDialogListener( this );
		AppUtils2.showConfirmDialog( v.getContext(), closeListener );
	}
}
