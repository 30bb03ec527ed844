/*
 * Reloads the contract spinner when the watched spinner changes, but only once a contractor has
 * been picked; the contractor's GUID is kept in the contractor field's tag. It lists contracts
 * whose A02 is that contractor and whose A05 is the selected organisation, and puts the given
 * placeholder first. Exactly one real contract is selected automatically; otherwise the earlier
 * choice is looked up again by GUID.
 */
package com.welmedor.main;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

/**
 * Обновить список договоров по контрагенту и организации
 */
final class ContractItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final CashActivity activity;
    private final SpinnerItem contract;

    ContractItemSelectedListener(CashActivity activity, SpinnerItem contract) {
        this.activity = activity;
        this.contract = contract;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // только если контрагент выбран
        if (activity.contractorEdit.getTag() != null) {
            // Assumes the organisation spinner's selected item is a SpinnerItem; its GUID filters
            // the contracts by A05.
            String orgGuid = ((SpinnerItem) activity.organizationSpinner.getSelectedItem()).getGuid();
            // Both GUIDs pass through sqlEscapeString before they go into the WHERE text. A null
            // adapter leaves the contract spinner as it was.
            CatalogAdapter contractAdapter = AppUtils2.createTableAdapter(activity, "CATALOG_CONTRACTS", "GUID", "Name", "A02=" + DatabaseUtils.sqlEscapeString(activity.contractorEdit.getTag().toString()) + " AND A05=" + DatabaseUtils.sqlEscapeString(orgGuid));
            if (contractAdapter != null) {
                // The current choice has to be read before setAdapter replaces the adapter,
                // because the old selection is lost after the replacement.
                String previousContractGuid = null;
                if (activity.contractSpinner.getSelectedItem() != null && activity.contractSpinner.getSelectedItem() instanceof SpinnerItem) {
                    previousContractGuid = ((SpinnerItem) activity.contractSpinner.getSelectedItem()).getGuid();
                }
                // The placeholder takes index 0, so a count of 2 means one real contract. For
                // example, [placeholder, contract X] selects X at index 1.
                contractAdapter.addFirst(contract);
                activity.contractSpinner.setAdapter(contractAdapter);
                // один договор - ставим только один
                if (contractAdapter.getCount() == 2) {
                    // In this case the previous selection is ignored, even when it was the
                    // placeholder.
                    activity.contractSpinner.setSelection(1);
                } else {
                    // вернуть прежний выбор
                    if (previousContractGuid != null) {
                        // indexOfGuid finds the position of the earlier contract in the newly
                        // built list.
                        activity.contractSpinner.setSelection(contractAdapter.indexOfGuid(previousContractGuid));
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
