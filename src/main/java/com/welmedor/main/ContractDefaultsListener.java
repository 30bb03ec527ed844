/*
 * When a contract is picked on the primary order screen, fills defaults from CATALOG_CONTRACTS:
 * its price type, its pay type and its currency name. It then redraws the total with the resulting
 * currency. A selection without a GUID falls back to the default currency.
 */
package com.welmedor.main;

import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

final class ContractDefaultsListener implements AdapterView.OnItemSelectedListener {
	final OrderPrimaryActivity activity;
	
	ContractDefaultsListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		String temp;
		SpinnerItem item = ((CatalogAdapter) activity.contractSpinner.getAdapter()).getItem(position);
		if ( item.getGuid()!=null && item.getGuid().length()>0 ) {
			temp = AppUtils2.getTableStringValue(activity, "SELECT A06 FROM CATALOG_CONTRACTS WHERE GUID='"+item.getGuid()+"'");
			// A disabled price type spinner keeps its value. A price type fixed by the trade
			// point, which disables the spinner, is therefore not overridden by the contract.
			if ( temp!=null && temp.length()>0 && activity.priceTypeSpinner.isEnabled() ) {
				activity.priceTypeSpinner.setSelection(((CatalogAdapter) activity.priceTypeSpinner.getAdapter()).indexOfGuid(temp));
			}
			temp = AppUtils2.getTableStringValue(activity, "SELECT A09 FROM CATALOG_CONTRACTS WHERE GUID='"+item.getGuid()+"'");
			if ( temp!=null && temp.length()>0 ) {
				activity.payTypeSpinner.setSelection(((CatalogAdapter) activity.payTypeSpinner.getAdapter()).indexOfGuid(temp));
			}
			// The LEFT JOIN yields a null name when the contract has no matching currency row,
			// which leads to the default-currency branch.
			temp = AppUtils2.getTableStringValue(activity, "SELECT T2.Name FROM CATALOG_CONTRACTS AS T1 LEFT JOIN CATALOG_CURRENCY AS T2 ON T1.A07=T2.GUID WHERE T1.GUID='"+item.getGuid()+"'");
			if ( temp!=null && temp.length()>0 ) {
				activity.currency = temp;
			} else {
				activity.currency = AppUtils2.getDefaultCurrency();
			}
		} else {
			activity.currency = AppUtils2.getDefaultCurrency();
		}
		// This runs on every selection, so the displayed total always carries the currency just
		// chosen.
		activity.showTotal(activity.amountFormat.format(activity.baseTotal));
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {}
}
