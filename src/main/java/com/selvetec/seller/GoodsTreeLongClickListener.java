package com.selvetec.seller;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.welmedor.treeview.TreeViewAdapter;

/**
 * Goods tree row long press: a goods row offers view/delete, as a long press on a search result
 * does; category rows are left to the tree.
 */
final class GoodsTreeLongClickListener implements AdapterView.OnItemLongClickListener {
	final seller_goods goods;

	GoodsTreeLongClickListener(seller_goods goods) {
		this.goods = goods;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		TreeViewAdapter adapter = (TreeViewAdapter) parent.getAdapter();
		Object nodeId = adapter.getItem(position);
		if (adapter.hasGroup(nodeId))
			return false;
		Context ctx = view.getContext();
		ActionDialogClickListener listener = new ActionDialogClickListener(new GoodsItemLongClickListener(goods), view,
				nodeId.toString(), adapter.getLabel(nodeId));
		String[] actions = new String[] { ctx.getString(R.string.view), ctx.getString(R.string.delete) };
		AppUtils.showListDialog(ctx, ctx.getString(R.string.select_action), actions, listener);
		return true;
	}
}
