/*
 * Asks for confirmation before acting on the item list of the current journal tab. The prompt ends
 * with the size of the tab's items list, and the journal's dialogClickListener handles the answer.
 */
package com.welmedor.main;

import android.view.View;

final class MerchCountConfirmListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	MerchCountConfirmListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		// Nothing happens unless the current tab activity is an InTabActivity.
		if ( activity.getLocalActivityManager().getCurrentActivity() instanceof InTabActivity ) {
			InTabActivity tab = (InTabActivity) activity.getLocalActivityManager().getCurrentActivity();
			int positionCount = tab.items.size();
			
			String message = v.getContext().getString( StringRes.confirmListPrompt )+" (" + Integer.toString( positionCount ) + ")?";
			AppUtils2.showMessageDialog( v.getContext(), message, activity.dialogClickListener );
		}
	}
}
