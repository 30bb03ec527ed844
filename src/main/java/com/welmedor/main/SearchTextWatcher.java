/*
 * Switches the visit screen between its normal view and a list of matching trade points after each
 * edit of the search text.
 */
package com.welmedor.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Слушатель на текстовое поле ввода.
 * Отображает список ТТ, подходящих под заданное условие
 * @see VisitControlActivity
 */
final class SearchTextWatcher implements TextWatcher {

	final VisitControlActivity activity;

	SearchTextWatcher(VisitControlActivity vcac) {
		activity = vcac;
	}

	public void afterTextChanged(Editable s) {
		// Whitespace-only input counts as empty, so typing only spaces restores the normal view;
		// non-empty text is trimmed before it goes to showSearchResults.
		if (s.toString().trim().length() > 0) {
			// Заменяем ТТ списком всех найденных тт
			activity.tradePointSpinner.setVisibility(View.GONE);
			activity.titleTextView.setVisibility(View.GONE);
			activity.mainActionButton.setVisibility(View.GONE);
			activity.contentLayout.setVisibility(View.GONE);
			VisitControlActivity.showSearchResults(activity, s.toString().trim());
		} else {
			// Очищаем результаты поиска
			activity.tradePointSpinner.setVisibility(View.VISIBLE);
			activity.titleTextView.setVisibility(View.VISIBLE);
			activity.mainActionButton.setVisibility(View.VISIBLE);
			activity.contentLayout.setVisibility(View.VISIBLE);
			// Dropping the adapter as well as hiding the list removes the old result rows, not
			// just their visibility.
			activity.searchResultsListView.setAdapter(null);
			activity.searchResultsListView.setVisibility(View.GONE);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
