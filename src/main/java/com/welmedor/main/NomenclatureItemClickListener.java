/*
 * When a search result is tapped, the result list is hidden and the tree collapsed with the chosen
 * item revealed. The keyboard is hidden and the tree scrolled to the node. If the gallery setting
 * is on and the row has pictures, its first photo is shown.
 */
package com.welmedor.main;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welmedor.prefs.PrefsTrade;
import com.welmedor.treeview.TreeViewAdapter;

import java.lang.reflect.Method;

final class NomenclatureItemClickListener implements AdapterView.OnItemClickListener {
	
	final NomenclatureActivity activity;
	
	NomenclatureItemClickListener(NomenclatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		((SimpleCursorAdapter)a.getAdapter()).getCursor().moveToPosition(position);
		// The cursor was just moved to the tapped row, so column 0 read here belongs to that row.
		String guid = ((SimpleCursorAdapter)a.getAdapter()).getCursor().getString(0);
		
		activity.resultList.setAdapter(null);
		activity.resultList.setVisibility(View.GONE);
		TreeViewAdapter adapter = ((TreeViewAdapter)activity.treeView.getAdapter());
		adapter.collapseAll();
		adapter.selectAndRevealNode(guid);
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(),0);
		int nodePos = adapter.indexOfId(guid);
		try {
			Method mInvokesm;
		    // smoothScrollToPosition is found and called by reflection; if either step throws, the
		    // list jumps straight to the node with setSelection.
		    mInvokesm = ListView.class.getMethod("smoothScrollToPosition", int.class);
		    mInvokesm.invoke(activity.treeView, nodePos);
		} catch (Exception e1) {
		    activity.treeView.setSelection(nodePos);
		}

		if (PrefsTrade.isPhotoGallery(activity)) {
			String picts = adapter.getRowValue(guid, "pictutes");
			// A null value or "0" in that column means the item has no pictures, so the photo
			// panel stays closed.
			if (picts != null && !picts.equalsIgnoreCase("0")) {
				String [][]photoSizes = AppUtils2.getPhotoPairs(guid);
				activity.showPhotoAndPrices(guid, 0, photoSizes[0], photoSizes[1]);
			}
		}

	}

}
