/*
 * Opens the comment dialog for a tapped view, passing the GUID and current value from its tags,
 * both of which must be set.
 */
package com.welmedor.main;

import android.view.View;

final class TagValueClickListener implements View.OnClickListener {
	final BackProductSecondaryActivity activity;

	TagValueClickListener(BackProductSecondaryActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final  void onClick(View v) {
		BackProductSecondaryActivity.showCommentDialog(activity, v.getTag(TagKeys.guid).toString(), v.getTag(
				TagKeys.columnValue).toString());

	}
}
