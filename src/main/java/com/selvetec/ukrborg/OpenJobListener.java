/*
 * Dialog button listener that opens the stored task through JobDialogs.openJobEdit with the
 * context captured at construction, whatever button index it receives.
 */
package com.selvetec.ukrborg;

import android.content.Context;
import android.content.DialogInterface;

final class OpenJobListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final int taskId;
	
	OpenJobListener(final Context context, final int taskId) {
		this.context = context;
		this.taskId = taskId;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		JobDialogs.openJobEdit(context,taskId); 
	}
}
