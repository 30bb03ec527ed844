/*
 * Handles the save prompt of the merchandising editor. Confirm saves the document, asks the
 * merchandising tab to refresh and closes the editor, but only when saving succeeds. Neutral
 * closes without saving, and cancel just dismisses the prompt.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class MerchSaveDialogListener implements DialogInterface.OnClickListener
{
	final MerchandisingPrimaryActivity activity;

	MerchSaveDialogListener( MerchandisingPrimaryActivity merchandisingPrimaryActivity ) {
		activity = merchandisingPrimaryActivity;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		if ( which == DialogInterface.BUTTON_POSITIVE ) {
			// When saving fails, no broadcast is sent and the editor stays open.
			if ( activity.saveDocument( activity.isPosted ) ) {
				// ask the merchandising tab to refresh
				Intent intent = new Intent( "refresh_tab" );
				intent.putExtra( "tab", StringRes.merchandising );
				activity.sendBroadcast( intent );
				activity.finish();
			}
		}
		if ( which == DialogInterface.BUTTON_NEUTRAL ) {
			activity.finish();
		}
		if ( which == DialogInterface.BUTTON_NEGATIVE ) {
			dialog.cancel();
		}
	}
}
