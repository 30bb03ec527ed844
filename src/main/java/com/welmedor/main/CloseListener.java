/*
 * Closes the job result screen on click by finishing its activity.
 */
package com.welmedor.main;

import android.view.View;

final class CloseListener implements View.OnClickListener {
	final JobResultActivity activity;
	
	CloseListener(JobResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.finish();
	}
}
