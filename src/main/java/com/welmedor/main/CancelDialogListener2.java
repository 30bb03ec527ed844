package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Cancels the dialog, so its cancel listener also runs if one is set.
 */
final class CancelDialogListener2 implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
