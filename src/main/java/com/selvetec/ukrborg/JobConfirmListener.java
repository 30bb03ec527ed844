/*
 * Confirm-button handler for starting a job from a search row. It opens agent_ub_job with the
 * row's _id as debt_id. When the shared session is at status 2, it shows the need-finish message
 * instead and starts nothing.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;

final class JobConfirmListener implements DialogInterface.OnClickListener {
	final ShowJobConfirmListener parent;
	/**
	 * Shared adapter cursor, read when the button is clicked rather than when the listener is
	 * built, so the value comes from the cursor's position at that moment.
	 */
	private final Cursor cursor;
	
	JobConfirmListener(final ShowJobConfirmListener parent, final Cursor cursor) {
		this.parent = parent;
		this.cursor = cursor;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Status 2 blocks opening another job; JobDialogs.openJobEdit treats status 2 together
		// with a matching task id as the job in progress.
		if (parent.activity.session.getStatus()!=2) {
			Intent intent = new Intent(parent.activity.getApplicationContext(), agent_ub_job.class);
			intent.putExtra("debt_id", cursor.getInt(cursor.getColumnIndex("_id")));
			parent.activity.startActivity(intent);
		}
		else {
			AppUtils.showMessage(parent.activity,
					parent.activity.getString(R.string.need_finish_active)+"!",
					true); 
		}
	}
}
