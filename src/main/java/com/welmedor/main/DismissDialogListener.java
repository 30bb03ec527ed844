/*
 * Dismisses the clicked dialog; unlike cancel, this does not invoke its cancel listener.
 */
package com.welmedor.main;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
