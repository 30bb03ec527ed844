/*
 * On click, selects and reveals one fixed nomenclature node in the tree, scrolls the list to it,
 * and shows its photos and prices.
 */
package com.welmedor.main;

import android.view.View;

import com.welmedor.treeview.TreeViewAdapter;

final class NomenclatureTreeItemListener implements View.OnClickListener {

	final NomenclatureActivity activity;

	private final TreeViewAdapter treeAdapter;
	private final String guid;

	NomenclatureTreeItemListener(final NomenclatureActivity activity,
			final TreeViewAdapter treeAdapter,
			final String guid) {
		this.activity = activity;
		this.treeAdapter = treeAdapter;
		this.guid = guid;
	}

	@Override
	public final void onClick(final View v) {
		treeAdapter.selectAndRevealNode(guid);
		activity.treeView.setSelection(treeAdapter.indexOfId(guid));
		// getPhotoPairs returns two parallel arrays. Both rows go to showPhotoAndPrices together
		// with position 0.
		final String[][] allPhotoPaths = AppUtils2.getPhotoPairs(guid);
		activity
				.showPhotoAndPrices(guid, 0, allPhotoPaths[0], allPhotoPaths[1]);
	}
}
