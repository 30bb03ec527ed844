/*
 * Item click handler that shows the chosen item's label as a message and selects the category
 * spinner entry with that label.
 */
package com.selvetec.seller;

import android.view.View;
import android.widget.AdapterView;

import com.selvetec.other.ItemAdapter;
import com.selvetec.traker.AppUtils;

final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
	final seller_edit_goods editGoods;
	private final ItemAdapter itemIndexer;
	
	SpinnerItemClickListener(seller_edit_goods editGoods, ItemAdapter indexer){
		this.editGoods = editGoods;
		this.itemIndexer = indexer;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		AppUtils.showMessage(editGoods, parent.getItemAtPosition(position).toString(), false);

		// The spinner position comes from looking up the label in the item adapter, not from the
		// clicked position.
		editGoods.categorySpinner.setSelection(itemIndexer.findIndexByLabel(parent.getItemAtPosition(position).toString()));
	}
}
