/*
 * Shows the currency of the chosen contract in the activity's subtitle. It takes the item at the
 * selected position from the contract spinner's CatalogAdapter and reads the currency name through
 * CATALOG_CONTRACTS.A07 joined to CATALOG_CURRENCY. The name goes to updateSubtitle; a null or
 * empty GUID or name passes null instead.
 */
package com.welmedor.main;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

/**
 * Определить валюту при выборе договора
 */
final class CurrencyItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final CashActivity activity;

    CurrencyItemSelectedListener(CashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Nothing happens while the contract spinner holds an adapter of another type.
        if (activity.contractSpinner.getAdapter() instanceof CatalogAdapter) {
            SpinnerItem selectedItem = ((CatalogAdapter) activity.contractSpinner.getAdapter()).getItem(position);
            // An item with a null or empty GUID skips the query and clears the subtitle.
            if (selectedItem.getGuid() != null && selectedItem.getGuid().length() > 0) {
                // The LEFT JOIN keeps the contract row even when no currency matches, so the name
                // can come back null or empty; that case is handled below.
                String query = "SELECT T2.Name FROM CATALOG_CONTRACTS AS T1 LEFT JOIN CATALOG_CURRENCY AS T2 ON T1.A07=T2.GUID WHERE T1.GUID=" + DatabaseUtils.sqlEscapeString(selectedItem.getGuid());
                String currencyName = AppUtils2.getTableStringValue(activity, query);
                if (currencyName != null && currencyName.length() > 0) {
                    CashActivity.updateSubtitle(activity, currencyName);
                } else {
                    CashActivity.updateSubtitle(activity, null);
                }
            } else {
                CashActivity.updateSubtitle(activity, null);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
    }
}
