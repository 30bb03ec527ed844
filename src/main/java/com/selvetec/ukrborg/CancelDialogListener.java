/*
 * Dialog button listener that only cancels the dialog it is attached to, so that dialog's cancel
 * callback also runs.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();		
	}
}
