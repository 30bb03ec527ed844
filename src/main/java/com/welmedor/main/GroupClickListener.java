/*
 * On click, selects and reveals the group node in the tree, scrolls the list to it, and shows its
 * first photo (index 0) using the two arrays from getPhotoPairs.
 */
package com.welmedor.main;

import android.view.View;

import com.welmedor.treeview.TreeViewAdapter;

final class GroupClickListener implements View.OnClickListener {
	
	final NomenclatureActivity activity;
	private final TreeViewAdapter adapter;
	private final String guid;
	
	GroupClickListener(NomenclatureActivity activity, TreeViewAdapter adapter, String guid) {
		this.activity = activity;
		this.adapter = adapter;
		this.guid = guid;
	}

	@Override
	public void onClick(View v) {
		adapter.selectAndRevealNode(guid);
		activity.treeView.setSelection(adapter.indexOfId(guid));
		String [][]photoSizes = AppUtils2.getPhotoPairs(guid);
		activity.showPhotoAndPrices(guid, 0, photoSizes[0], photoSizes[1]);
	}
}
