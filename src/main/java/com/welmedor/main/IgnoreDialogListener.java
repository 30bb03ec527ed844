package com.welmedor.main;

import android.content.DialogInterface;

/**
 * Dialog button handler whose click does nothing at all.
 */
final class IgnoreDialogListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int which) {}
}
