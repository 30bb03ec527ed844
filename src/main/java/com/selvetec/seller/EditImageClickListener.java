package com.selvetec.seller;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Unlocks a read-only trade point for local editing: its fields (except cod, longitude and
 * latitude, which stay display-only), the GPS/geocode buttons and saving are enabled again.
 */
final class EditImageClickListener implements View.OnClickListener {
	final seller_table_edit activity;
	private final LinearLayout layout;

	EditImageClickListener(seller_table_edit activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void onClick(View v) {
		activity.editable = true;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			Object tag = child.getTag();
			if (tag != null && (tag.toString().equalsIgnoreCase("cod") || tag.toString().equalsIgnoreCase("longitude")
					|| tag.toString().equalsIgnoreCase("latitude")))
				continue;
			child.setEnabled(true);
			child.setFocusable(true);
			child.setFocusableInTouchMode(true);
			if (child instanceof LinearLayout) {
				LinearLayout strip = (LinearLayout) child;
				for (int j = 0; j < strip.getChildCount(); j++) {
					strip.getChildAt(j).setEnabled(true);
					strip.getChildAt(j).setFocusable(true);
				}
			}
		}
		v.setVisibility(View.GONE);
	}
}
