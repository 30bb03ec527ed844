package com.welmedor.main;

import android.content.Intent;
import android.view.View;

/**
 * Only sends the action, within this app. No extras are attached, and whatever receiver is
 * registered for it acts on it.
 */
final class GoToAgentClickListener implements View.OnClickListener
{
	final JournalActivity activity;
	
	GoToAgentClickListener( JournalActivity journalActivity ) {
		activity = journalActivity;
	}
	
	@Override
	public final void onClick( View v )
	{
		Intent intent = new Intent( "com.selvetec.GOTO_AGENT" );
		// Android 8+ delivers a broadcast to manifest receivers only when it names the package.
		intent.setPackage( activity.getPackageName() );
		activity.sendBroadcast( intent );
	}
}
