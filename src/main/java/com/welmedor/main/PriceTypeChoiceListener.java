/*
 * Applies a price type chosen in the picker dialog to one order row. It stores the price type
 * GUID, looks up that type's price for the row, writes the price and recomputes the row sum, then
 * reloads the order table. If the row has an A02 value, the price comes from
 * CATALOG_NOMENCLATURE_INFO_PRICE; otherwise it comes from CATALOG_NOMENCLATURE_PRICE by the row's
 * A01.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

final class PriceTypeChoiceListener implements DialogInterface.OnClickListener {
	final PriceTypePickerClickListener owner;
	private final String[] priceTypeGuids;
	private final String guid;
	private final View view;
	
	PriceTypeChoiceListener(PriceTypePickerClickListener owner, String[] priceTypeGuids, String guid, View view) {
		this.owner = owner;
		this.priceTypeGuids = priceTypeGuids;
		this.guid = guid;
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String SQL;
		SQL = "UPDATE DOCUMENT_ORDER_PRODUCT SET A015=? WHERE GUID=?";
		// which is the tapped item's index, and priceTypeGuids follows the same order as the
		// dialog items. So index 2 selects the third type's GUID.
		AppUtils2.dbHelper.getWritableDatabase().execSQL(SQL, new Object[] { priceTypeGuids[which], guid });
		String priceTypeCode = AppUtils2.getTableStringValue(view.getContext(), "SELECT Code FROM PRICE_TYPE WHERE GUID='"+priceTypeGuids[which]+"'");
		// A missing or non-integer code becomes "0", so the price lookups still run, using code 0.
		if ( priceTypeCode==null || !AppUtils2.isInteger(priceTypeCode) ) {
			priceTypeCode = "0";
		}
		// Look up the price for the chosen price type, then recompute the line sum
		String itemPrice;
		String nomenclatureGuid;
		String priceGuid = AppUtils2.getTableStringValue(view.getContext(), "SELECT A02 FROM DOCUMENT_ORDER_PRODUCT WHERE GUID='"+guid+"'");
		if ( priceGuid!=null && priceGuid.length()>0 ) {
			itemPrice = AppUtils2.getTableStringValue(view.getContext(), "SELECT A01 FROM CATALOG_NOMENCLATURE_INFO_PRICE WHERE Code='"+priceTypeCode+"' AND CtlgID='"+priceGuid+"'");
		} else {
			nomenclatureGuid = AppUtils2.getTableStringValue(view.getContext(), "SELECT A01 FROM DOCUMENT_ORDER_PRODUCT WHERE GUID='"+guid+"'");
			if ( nomenclatureGuid!=null && nomenclatureGuid.length()>0 ) {
				itemPrice = AppUtils2.getTableStringValue(view.getContext(), "SELECT A01 FROM CATALOG_NOMENCLATURE_PRICE WHERE Code='"+priceTypeCode+"' AND CtlgID='"+nomenclatureGuid+"'");
			} else {
				itemPrice = null;
			}
		}
		Object priceValue = null;
		if ( itemPrice!=null ) {
			// Commas are accepted as decimal separators. "12,50" becomes "12.50" and then the
			// Double 12.5, while "12" becomes the Long 12; unparsable or missing text writes null.
			priceValue = toNumber(itemPrice.replace(',', '.').trim());
		}
		SQL = "UPDATE DOCUMENT_ORDER_PRODUCT SET A05=? WHERE GUID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(SQL, new Object[] { priceValue, guid });
		// A06 is computed in SQL from the stored A04 and the new A05, so a null A05 leaves A06
		// null.
		SQL = "UPDATE DOCUMENT_ORDER_PRODUCT SET A06=A04*A05 WHERE GUID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(SQL, new Object[] { guid });
		new OrderTableLoadTask(owner.activity, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Long is tried first so whole prices stay integers. Text that is neither number gives
	 * null.
	 */
	private static Object toNumber(String value) {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(value);
			} catch (NumberFormatException e2) {
				return null;
			}
		}
	}
}
