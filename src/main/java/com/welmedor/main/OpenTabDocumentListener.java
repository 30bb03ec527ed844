/*
 * Opens the editor that matches the journal's current tab. Each tab's string resource is compared
 * with the tab tag, and the first match starts its activity with no extras. Orders, merchandising,
 * visits, cash, back products, movements and tasks each map to their own screen, and the photos
 * tab opens the merchandising screen. Any other tab shows a short "not supported" toast and opens
 * nothing.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class OpenTabDocumentListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	OpenTabDocumentListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		// here we open activity for edition based on selected tab
		if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.orders ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), OrderActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.merchandising ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), MerchandisingActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.visits ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), VisitActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.cash ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), CashActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.backProducts ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), BackProductActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.movements ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), MovementActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.photos ) ) ) {
			// Photos share the merchandising editor rather than having a screen of their own.
			activity.startActivity( new Intent( activity.getApplicationContext(), MerchandisingActivity.class ) );
		}
		else if ( activity.tabHost.getCurrentTabTag().equals( activity.getString( StringRes.tasks ) ) ) {
			activity.startActivity( new Intent( activity.getApplicationContext(), TaskActivity.class ) );
		}
		else {
			// false is passed as the toast's flag argument.
			AppUtils2.showToast( activity, v.getContext().getString( StringRes.notSupported )+"!", false );
		}
	}
}
