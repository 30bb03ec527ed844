package com.selvetec.seller;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selvetec.traker.R;
import com.welmedor.treeview.TreeViewAdapter;

/**
 * Goods tree row tap: a category (row with "group") opens or closes; a goods row is chosen in
 * monitoring mode and opened in seller_edit_goods otherwise, as a tap on a search result does.
 */
final class GoodsTreeClickListener implements AdapterView.OnItemClickListener {
	final seller_goods goods;

	GoodsTreeClickListener(seller_goods goods) {
		this.goods = goods;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TreeViewAdapter adapter = (TreeViewAdapter) parent.getAdapter();
		Object nodeId = adapter.getItem(position);
		adapter.onRowClick(view, nodeId);
		if (adapter.hasGroup(nodeId))
			return;
		if (goods.parentMode == R.string.monitoring) {
			goods.selectGood(nodeId.toString());
		} else {
			Intent i = new Intent(view.getContext(), seller_edit_goods.class);
			i.putExtra("GUID", nodeId.toString());
			view.getContext().startActivity(i);
		}
	}
}
