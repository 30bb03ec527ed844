/*
 * Asks for confirmation before acting on all rows of the journal tab that is currently shown. The
 * prompt ends with the row count, for example "… (3)?". The host activity's dialogCancelListener
 * handles the dialog's buttons.
 */
package com.welmedor.main;

import android.view.View;

final class CountConfirmClickListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	CountConfirmClickListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		// Nothing happens when the current tab activity is not an InTabActivity, for example
		// before a tab has loaded.
		if ( activity.getLocalActivityManager().getCurrentActivity() instanceof InTabActivity ) {
			InTabActivity tab = (InTabActivity) activity.getLocalActivityManager().getCurrentActivity();
			// LoadTableTask gives each listed row one checkbox id, so this counts the rows.
			int positionCount = tab.menuLabelIds.length;
			
			String message = v.getContext().getString( StringRes.confirmAllPrompt )+" (" + Integer.toString( positionCount ) + ")?";
			AppUtils2.showMessageDialog( v.getContext(), message, activity.dialogCancelListener );
		}
	}
}
