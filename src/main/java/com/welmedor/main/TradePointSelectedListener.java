/*
 * Updates the order screen after a trade point is picked, acting only on items with a GUID.
 * Depending on preferences, it reloads the tag3 tab and sets and broadcasts the filter. It sets
 * and locks the price type from the trade point, sets isLocked from A022, and shows the A101
 * notice text in sumLabel, colored by A100.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

final class TradePointSelectedListener implements AdapterView.OnItemSelectedListener {
	final OrderPrimaryActivity activity;
	
	TradePointSelectedListener(OrderPrimaryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		SpinnerItem item = ((CatalogAdapter) activity.tradePointSpinner.getAdapter()).getItem(position);
		if ( PrefsTrade.isBackInOrder(activity) && item.getGuid()!=null && item.getGuid().length()>0 ) {
			// The tag3 activity may be missing or of another type, and in either case the reload
			// is skipped.
			Activity temp = ((OrderActivity) activity.getParent()).getLocalActivityManager().getActivity("tag3");
			if ( temp!=null && temp instanceof BackProductSecondaryActivity ) {
				((BackProductSecondaryActivity) temp).lastNomenclatureInfoGuid = null;
				((BackProductSecondaryActivity) temp).loadTable();
			}
		}
		if ( PrefsTrade.isFilterByParent(activity) && item.getGuid()!=null && item.getGuid().length()>0 ) {
			// The filter settings are static fields on FilterActivity, so they outlive this
			// activity and are shared across the process.
			FilterActivity.filterEnabled = true;
			FilterActivity.filterTradePointGuid = item.getGuid();
			Intent intent2 = new Intent("refresh_tab");
			intent2.putExtra("tab", StringRes.tabFilter);
			activity.sendBroadcast(intent2);
		}
		String priceTypeCode;
		if ( item!=null && item.getGuid()!=null && item.getGuid().length()>0 ) {
			priceTypeCode = AppUtils2.getTableStringValue(activity, "SELECT A08 FROM CATALOG_TRADE_POINTS WHERE GUID='"+item.getGuid()+"'");
			if ( priceTypeCode!=null && priceTypeCode.length()>0 ) {
				activity.priceTypeSpinner.setSelection(((CatalogAdapter) activity.priceTypeSpinner.getAdapter()).indexOfGuid(priceTypeCode));
				// Locking the spinner also keeps ContractDefaultsListener from changing the price
				// type, because that listener applies a contract's price type only while the
				// spinner is enabled.
				activity.priceTypeSpinner.setEnabled(false);
			} else {
				// A trade point without a price type re-enables the spinner, undoing a lock left
				// by an earlier pick.
				activity.priceTypeSpinner.setEnabled(true);
			}
		}
		String [] notice;
		if ( item!=null && item.getGuid()!=null && item.getGuid().length()>0 ) {
			priceTypeCode = AppUtils2.getTableStringValue(activity, "SELECT A022 FROM CATALOG_TRADE_POINTS WHERE GUID='"+item.getGuid()+"' LIMIT 1");
			// A non-numeric A022 value counts as 0. Only exactly 1 shows the dialog
			// and sets showNotice.
			if ( priceTypeCode!=null && parseLevel(priceTypeCode) == 1 ) {
				AppUtils2.showInfoDialog(activity.getString(StringRes.tradePointNotice)+" ("+activity.getString(StringRes.tradePointNoticeReason)+") "+item.getName(), activity.getString(StringRes.noticeTitle), activity );
				activity.isLocked = true;
			} else {
				// Any value other than 1 clears isLocked, so switching trade points lifts an
				// earlier lock.
				activity.isLocked = false;
			}
		}
		if ( item!=null && item.getGuid()!=null && item.getGuid().length()>0 ) {
			// sumLabel is hidden first and shown again only when A101 has text, so a trade point
			// without notice text leaves it hidden.
			activity.sumLabel.setVisibility(View.GONE);
			// A101 holds the text, A100 its level: 2 red, 1 orange, otherwise gray
			notice = AppUtils2.getTableStringRow(activity, "SELECT A100, A101 FROM CATALOG_TRADE_POINTS WHERE GUID='"+item.getGuid()+"' LIMIT 1");
			// The row must come back with exactly two columns; any other result leaves the label
			// hidden and its color unchanged.
			if ( notice!=null && notice.length==2 ) {
				if ( notice[1]!=null && notice[1].length()>0 ) {
					activity.sumLabel.setVisibility(View.VISIBLE);
					activity.sumLabel.setText(notice[1]);
				}
				if ( notice[0]!=null && parseLevel(notice[0]) == 2 ) {
					activity.sumLabel.setTextColor(Color.RED);
				} else
				if ( notice[0]!=null && parseLevel(notice[0]) == 1 ) {
					activity.sumLabel.setTextColor(Color.rgb(255, 120, 0));
				} else {
					activity.sumLabel.setTextColor(Color.DKGRAY);
				}
			}
		}
	}
	
	/**
	 * Parses a level, giving 0 for non-numeric text: "2" gives 2 and "x" gives 0.
	 */
	private static int parseLevel(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {}
}
