/*
 * Reloads the contract spinner when an organization is picked, listing the contracts that match
 * both the contractor in contractorEdit's tag and the selected organization's guid.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

/**
 * Слушатель выбора организации: обновляет список договоров контрагента
 * @see VisitActivity
 */
final class VisitContractSelectListener implements AdapterView.OnItemSelectedListener {

	final VisitActivity activity;
	private final SpinnerItem item;

	VisitContractSelectListener(VisitActivity act, SpinnerItem spinnerItem) {
		activity = act;
		item = spinnerItem;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Создаем список договоров
		if (activity.contractorEdit.getTag() != null) {

			// Without a contractor tag the contract list is left as it is.
			final String name = activity.contractorEdit.getTag().toString();
			// Получаем код организации
			String code = ((SpinnerItem) activity.organizationSpinner.getSelectedItem()).getGuid();

			CatalogAdapter contract = AppUtils2.createTableAdapter(activity, "CATALOG_CONTRACTS", "GUID", "Name", "A02=" + quote(name) + " AND A05=" + quote(code));

			if (contract != null) {
				// Запоминаем текущий договор
				String temp = null;
				if (activity.contractSpinner.getSelectedItem() != null)
					temp = ((SpinnerItem) activity.contractSpinner.getSelectedItem()).getGuid();

				// The item passed to the constructor goes first, so a count of 2 means exactly one
				// real contract, which is then selected; otherwise the previously selected
				// contract is found again by guid.
				contract.addFirst(item);
				activity.contractSpinner.setAdapter(contract);

				if (contract.getCount() == 2)
					activity.contractSpinner.setSelection(1);
				else if (temp != null) {
					activity.contractSpinner.setSelection(contract.indexOfGuid(temp));
				}
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {}

	private static String quote(String value) {
		// Wraps a value in single quotes and doubles any inner quotes, so O'Neil becomes 'O''Neil'
		// in the WHERE text.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
