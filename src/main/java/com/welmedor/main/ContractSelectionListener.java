package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class ContractSelectionListener implements AdapterView.OnItemSelectedListener {

	final TaskPrimaryActivity activity;
	
	private final SpinnerItem filter;
	
	ContractSelectionListener(TaskPrimaryActivity aActivity, SpinnerItem aFilter) {
		activity = aActivity;
		filter = aFilter;
	}

	/**
	 * Does nothing until a contractor is chosen. The contractor GUID is kept in the contractorEdit
	 * tag.
	 */
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		//заполняем список договоров для выбранного контрагента
		if ( activity.contractorEdit.getTag() != null ) {
			SpinnerItem myItem;
			myItem = (SpinnerItem)activity.organizationSpinner.getSelectedItem();
			String organizationGUID = myItem.getGuid();
			// Contracts are filtered by both the chosen contractor and the selected organization.
			CatalogAdapter myConAdapter = AppUtils2.createTableAdapter(activity, "CATALOG_CONTRACTS", "GUID", "Name", "A02='"+activity.contractorEdit.getTag().toString()+"' AND A05='"+organizationGUID+"'");
			if (myConAdapter!=null) {
				//получаем текущее значение если адаптер уже какой-нибудь был и значение в спинере выбрано
				String myStr = null;
				if (activity.contractSpinner.getSelectedItem()!=null) {
					myItem = (SpinnerItem)activity.contractSpinner.getSelectedItem();
					myStr = myItem.getGuid();
				}
				//добавляем переданный пункт в самое начало и задаем новый адаптер
				myConAdapter.addFirst(filter);
				// The filter item sits at index 0, so real contracts start at index 1.
				activity.contractSpinner.setAdapter(myConAdapter);
				//настраиваем спиннер: если договор единственный - выбираем его, иначе восстанавливаем прежний выбор
				if (myConAdapter.getCount()==2) {
					// A count of 2 means the filter plus one contract, and that contract is
					// selected.
					activity.contractSpinner.setSelection(1);
				} else {
					if (myStr!=null) { activity.contractSpinner.setSelection(myConAdapter.indexOfGuid(myStr)); }
				}
			}
		}
	}

	public final void onNothingSelected(AdapterView<?> parent) {}

}
