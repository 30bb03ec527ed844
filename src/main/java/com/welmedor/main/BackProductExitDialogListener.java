/*
 * Handles the buttons of the leave-document dialog on the back-product screen. Cancel closes the
 * dialog. Confirm first saves the document held by the embedded activity, and stays put if saving
 * fails. Any other button leaves without saving. On leaving, it brings the journal to the front
 * and finishes the host activity.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class BackProductExitDialogListener implements DialogInterface.OnClickListener
{
	/**
	 * Gives access to the host activity, whose local activity manager holds the editing screen.
	 */
	final BackProductDialogListener owner;
	
	BackProductExitDialogListener( BackProductDialogListener backProductDialogListener ) {
		owner = backProductDialogListener;
	}

	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		if ( which == DialogInterface.BUTTON_NEGATIVE )
			dialog.cancel();
		else {
			if ( which == DialogInterface.BUTTON_POSITIVE ) {
				// The editor is found under the fixed tag "tag1". The cast assumes that tag holds
				// a BackProductPrimaryActivity.
				BackProductPrimaryActivity currentActivity = (BackProductPrimaryActivity) owner.activity.getLocalActivityManager()
						.getActivity( "tag1" );
				// The current docStatus is passed back unchanged, so saving keeps the document's
				// status. A false result cancels the dialog and returns, leaving the user in the
				// editor.
				if ( !currentActivity.saveDocument( currentActivity.docStatus ) ) {
					dialog.cancel();
					return;
				}
			}
			// return to the journal
			Intent intent = new Intent( owner.activity.getApplicationContext(), JournalActivity.class );
			// CLEAR_TOP removes any activities stacked above an existing journal instance instead
			// of adding a second journal.
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			owner.activity.startActivity( intent );
			owner.activity.finish();
		}
	}
}
