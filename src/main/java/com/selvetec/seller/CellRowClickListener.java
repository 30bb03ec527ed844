package com.selvetec.seller;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Selects the tapped row of seller_table: its id (column 0) becomes table.selectedRow and the row
 * is highlighted.
 */
final class CellRowClickListener implements View.OnClickListener {
	final seller_table table;
	private final String id;

	CellRowClickListener(seller_table table, String id) {
		this.table = table;
		this.id = id;
	}

	@Override
	public final void onClick(View v) {
		try {
			table.selectedRow = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			table.selectedRow = -1;
		}
		ViewGroup layout = (ViewGroup) v.getParent();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) != v && layout.getChildAt(i).isClickable())
				layout.getChildAt(i).setBackgroundResource(com.selvetec.traker.R.drawable.selector_background);
		v.setBackgroundColor(Color.rgb(200, 230, 250));
	}
}
