/*
 * Reloads the job result list on click, passing the value field to the activity's refreshList.
 */
package com.welmedor.main;

import android.view.View;

final class RefreshListener implements View.OnClickListener {
	final JobResultActivity activity;
	
	RefreshListener(JobResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		activity.refreshList(activity.valueEdit);
	}
}
