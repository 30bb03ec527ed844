/*
 * Item click handler that moves the shared result cursor to the tapped row and asks for
 * confirmation before starting a new job. JobConfirmListener reads the row later and reaches the
 * activity and its session through this object.
 */
package com.selvetec.ukrborg;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;

final class ShowJobConfirmListener implements AdapterView.OnItemClickListener {
	final agent_ub_search activity;
	
	ShowJobConfirmListener(final agent_ub_search parentActivity) {
		activity = parentActivity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		final Cursor cursor = ((StatusImageAdapter)parent.getAdapter()).getCursor();	
		cursor.moveToPosition(pos);
		
		// The cursor itself is handed over, not the row's values.
		DialogInterface.OnClickListener dListener = new JobConfirmListener(this,cursor);
		AppUtils.showConfirmDialog(activity,
				activity.getString(R.string.new_job)+"?",
				dListener,
				null,
				R.drawable.new_tt);			
	}
}
