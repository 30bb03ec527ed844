/*
 * Steps the photo viewer back by one: a click shows the entry at position - 1 for the same key and
 * arrays, so from position 2 it shows 1.
 */
package com.welmedor.main;

import android.view.View;

final class PrevClickListener implements View.OnClickListener {
	
	final NomenclatureActivity activity;
	private final String key;
	private final int position;
	private final String[] items;
	private final String[] values;
	
	PrevClickListener(NomenclatureActivity activity, String key, int position, String[] items, String[] values) {
		this.activity = activity;
		this.key = key;
		this.position = position;
		this.items = items;
		this.values = values;
	}

	@Override
	public void onClick(View v) {
		activity.showPhotoAndPrices(key, (position - 1), items, values);
	}
}
