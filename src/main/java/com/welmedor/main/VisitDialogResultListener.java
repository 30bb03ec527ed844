/*
 * Three-button dialog handler for leaving a visit. Positive saves the visit with its isPost flag,
 * broadcasts refresh_tab for the visits tab and finishes. Neutral finishes without saving.
 * Negative only cancels the dialog.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.content.Intent;

final class VisitDialogResultListener implements DialogInterface.OnClickListener
{
	final VisitActivity visitActivity;
	
	VisitDialogResultListener (VisitActivity activity)
	{
		visitActivity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) 
	{
		// which holds the pressed button's constant; any other value matches none of the three
		// checks and does nothing.
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			visitActivity.saveVisit(visitActivity.isPost);

			//Then refresh the tab:
			Intent intentBC1 = new Intent("refresh_tab");
			intentBC1.putExtra("tab", StringRes.visits);
			visitActivity.sendBroadcast(intentBC1);
			
			// Then exit
			visitActivity.finish();
		}
		
		if(which == DialogInterface.BUTTON_NEUTRAL)
		{
			visitActivity.finish();
		}
		
		if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			dialog.cancel();
		}
	}
}
