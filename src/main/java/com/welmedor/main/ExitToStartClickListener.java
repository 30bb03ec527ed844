/*
 * Leaves the journal for the start screens turned on in the trade settings. Because the two checks
 * are independent, both the home screen and visit control can be launched in turn. The journal is
 * finished in every case, even when neither screen is turned on.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

import com.welmedor.prefs.PrefsTrade;

final class ExitToStartClickListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	ExitToStartClickListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		// open the start screens enabled in settings, then close the journal
		if ( PrefsTrade.isUseHome( v.getContext() ) ) {
			Intent intent = new Intent( activity.getApplicationContext(), HomeActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			// is_library passes on the journal's own flag, and is_safe is always true. The same
			// extras go to both screens.
			intent.putExtra( "is_library", activity.isLibrary );
			intent.putExtra( "is_safe", true );
			activity.startActivity( intent );
		}
		if ( PrefsTrade.isUseVisitControl( v.getContext() ) ) {
			Intent intent = new Intent( activity.getApplicationContext(), VisitControlActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.putExtra( "is_library", activity.isLibrary );
			intent.putExtra( "is_safe", true );
			activity.startActivity( intent );
		}
		// This runs even when no screen was started, so the journal can close with nothing new
		// opened.
		activity.finish();
	}
}
