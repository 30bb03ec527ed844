package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;

/**
 * Слушатель по клику на один из элементов подсказки справочника ТТ
 * Выбирает его и устанавливает в спинер
 * @see VisitControlActivity
 */
final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {

	final VisitControlActivity activity;
	private final CatalogAdapter adapter;

    SuggestionItemClickListener(VisitControlActivity vcac, CatalogAdapter ca) {
        adapter = ca;
        activity = vcac;
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The trade point is matched by its displayed name, not by code.
		if (view instanceof TextView) {
			activity.tradePointSpinner.setSelection(adapter.getPositionByName(
                    ((TextView) view).getText().toString()));
		}

        // Очищаем подсказку
        activity.searchEditText.setText("");
	}
}
