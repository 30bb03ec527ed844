/*
 * Opens the activity's comment dialog for one table cell, using the row GUID and current value
 * read from the clicked view's tags; both tags must be set.
 */
package com.welmedor.main;

import android.view.View;

final class EditFieldClickListener implements View.OnClickListener {
	final OrderSecondaryActivity activity;
	
	EditFieldClickListener(OrderSecondaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		OrderSecondaryActivity.showCommentDialog(activity, v.getTag(TagKeys.tagGuid).toString(), v.getTag(TagKeys.tagColumnValue).toString());
	}
}
