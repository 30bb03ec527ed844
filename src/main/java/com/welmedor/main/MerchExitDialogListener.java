/*
 * Handles the merchandising exit dialog. Cancel closes it. Confirm saves the embedded editor and
 * stays if saving fails. Any other button leaves without saving. On leaving, it returns to the
 * journal and finishes the host.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class MerchExitDialogListener implements DialogInterface.OnClickListener
{
	final MerchExitClickListener parent;
	
	MerchExitDialogListener( MerchExitClickListener merchExitClickListener ) {
		parent = merchExitClickListener;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		if ( which == DialogInterface.BUTTON_NEGATIVE )
			dialog.cancel();
		else {
			if ( which == DialogInterface.BUTTON_POSITIVE ) {
				// The editor is looked up under the fixed tag "tag1" and cast to
				// MerchandisingPrimaryActivity.
				MerchandisingPrimaryActivity currentActivity = (MerchandisingPrimaryActivity) parent.activity.getLocalActivityManager()
						.getActivity( "tag1" );
				// Passing the current isPosted keeps the document's posted state when saving.
				if ( !currentActivity.saveDocument( currentActivity.isPosted ) ) {
					dialog.cancel();
					return;
				}
			}
			// return to the journal
			Intent intent = new Intent( parent.activity.getApplicationContext(), JournalActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			parent.activity.startActivity( intent );
			parent.activity.finish();
		}
	}
}
