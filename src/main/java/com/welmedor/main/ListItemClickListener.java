/*
 * Moves the trade point spinner to the entry that matches a clicked route list row, matching by
 * guid rather than by position.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

/**
 * Слушатель по клику на один из элементов списка.
 * Выбирает соответствующую ТТ в спинере
 * @see VisitControlActivity
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {

	final VisitControlActivity activity;

	ListItemClickListener(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.routeListView.getAdapter() != null) {
			if (activity.routeListView.getAdapter() instanceof CatalogAdapter) {
				CatalogAdapter adapter = (CatalogAdapter) activity.tradePointSpinner.getAdapter();
				// The row's guid is turned into an index by the spinner's own adapter, so the list
				// and the spinner may order items differently; nothing happens unless the list has
				// a CatalogAdapter.
				activity.tradePointSpinner.setSelection(adapter.indexOfGuid(
						((SpinnerItem) activity.routeListView.getItemAtPosition(position)).getGuid()));
			}
		}

	}
}
