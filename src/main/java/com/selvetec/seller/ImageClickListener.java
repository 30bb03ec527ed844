package com.selvetec.seller;

import android.view.View;

/**
 * The header image of the row editor closes it.
 */
final class ImageClickListener implements View.OnClickListener {
	final seller_table_edit activity;

	ImageClickListener(seller_table_edit activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
