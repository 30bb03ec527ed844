/*
 * Click handler that opens JournalActivity and closes the preferences tab screen.
 */
package com.welmedor.prefs;

import android.content.Intent;
import android.view.View;

import com.welmedor.main.JournalActivity;

final class JournalButtonListener implements View.OnClickListener {
	final PrefsTabActivity activity;

	JournalButtonListener(final PrefsTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final Intent intent = new Intent(activity.getApplicationContext(), JournalActivity.class);
		// CLEAR_TOP brings an existing JournalActivity in the task to the front and removes the
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
