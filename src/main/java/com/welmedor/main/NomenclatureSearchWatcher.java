/*
 * Searches nomenclature as the user types. With the alternative search setting, non-empty trimmed
 * text goes to searchNomenclature, and empty text hides the result list. Otherwise the tree is
 * searched: first a prefix scan over its current rows, then an SQL prefix search of
 * CATALOG_NOMENCLATURE.
 */
package com.welmedor.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.welmedor.prefs.PrefsTrade;
import com.welmedor.treeview.TreeViewAdapter;

final class NomenclatureSearchWatcher implements TextWatcher {
	
	final NomenclatureActivity activity;
	
	NomenclatureSearchWatcher(NomenclatureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (PrefsTrade.isAltSearch(activity)) {
			if (s.toString().trim().length() > 0) {
				NomenclatureActivity.searchNomenclature(activity, s.toString().trim());
			} else {
				activity.resultList.setAdapter(null);
				activity.resultList.setVisibility(View.GONE);
			}
		} else {
			if (s.toString().trim().length() > 0) {
				//пробуем быстрый поиск по уже раскрытым группам:
				if (((activity.contractorGuid != null) || (activity.tradePointGuid != null)) && !activity.showGroups) {
					// This scan runs only when a contractor or trade point is set and groups are
					// hidden. It selects the first row whose label starts with the text, ignoring
					// case.
					TreeViewAdapter adapter = (TreeViewAdapter) activity.treeView.getAdapter();
					
					for (int i = 0; i < adapter.getCount(); i++) {
						String id = adapter.getItem(i).toString();
						String value = adapter.getLabel(id);
						if (value.toUpperCase().startsWith(s.toString().trim().toUpperCase())) {
							adapter.selectAndRevealNode(id);
							activity.treeView.setSelection(i);
							return;
						}
					}
				}
				//не нашли в уже раскрытых группах, попробуем по всему справочнику:
				String groups = ((TreeViewAdapter)activity.treeView.getAdapter()).getExpandedIds();
				// Single quotes are doubled, * becomes %, and a trailing % makes it a prefix
				// match, so typing ab*c searches LIKE 'AB%C%'.
				String SQLString = "SELECT GUID FROM CATALOG_NOMENCLATURE WHERE NameUpper LIKE '" +
						s.toString().trim().toUpperCase().replaceAll("'", "''").replace('*', '%') + "%'";
				// With some groups expanded, only items whose GrpID0 is among those groups are
				// searched.
				if (groups.length() > 0) {
					SQLString += " AND GrpID0 IN (" + groups + ")";
				}
				String guid = AppUtils2.getTableStringValue(activity, SQLString);
				if (guid != null) {
					TreeViewAdapter adapter = (TreeViewAdapter) activity.treeView.getAdapter();
					adapter.selectAndRevealNode(guid);
					activity.treeView.setSelection(adapter.indexOfId(guid));
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
