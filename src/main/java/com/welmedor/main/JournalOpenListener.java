/*
 * Opens JournalActivity with FLAG_ACTIVITY_CLEAR_TOP, so a running journal instance is reused with
 * the activities above it closed, then finishes this TaskActivity.
 */
package com.welmedor.main;

import android.content.Intent;
import android.view.View;

final class JournalOpenListener implements View.OnClickListener {

	final TaskActivity activity;
	
	JournalOpenListener(TaskActivity aActivity) {
		activity = aActivity;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

}
