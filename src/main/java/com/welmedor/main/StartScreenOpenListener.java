/*
 * Opens one start screen from the journal. The home screen takes precedence, and visit control is
 * used only when home is off. The journal is finished only when a screen was actually started.
 * With both settings off, a centred toast asks the user to turn the start screen on, and the
 * journal stays.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.welmedor.prefs.PrefsTrade;

final class StartScreenOpenListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	StartScreenOpenListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		if ( PrefsTrade.isUseHome( v.getContext() ) ) {
			Intent intent = new Intent( activity.getApplicationContext(), HomeActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.putExtra( "is_library", activity.isLibrary );
			// is_safe is always true, and is_library copies the journal's flag. Both branches send
			// the same extras.
			intent.putExtra( "is_safe", true );
			activity.startActivity( intent );
			activity.finish();
		}
		else if ( PrefsTrade.isUseVisitControl( v.getContext() ) ) {
			Intent intent = new Intent( activity.getApplicationContext(), VisitControlActivity.class );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.putExtra( "is_library", activity.isLibrary );
			intent.putExtra( "is_safe", true );
			activity.startActivity( intent );
			activity.finish();
		}
		else {
			// Duration 0 is Toast.LENGTH_SHORT. The message text is fixed here and is not taken
			// from resources.
			Toast toast = Toast.makeText( v.getContext(), "Включите \"Стартовый экран\" в настройках!", 0 );
			toast.setGravity( Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2 );
			toast.show();
		}
	}
}
