/*
 * Applies a chosen price type to one order product row. It stores the type, looks up the price in
 * one of two price tables, writes the price and the sum, then reloads the rows.
 */
package com.welmedor.main;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

final class PriceTypeSelectListener implements DialogInterface.OnClickListener {

	final PriceTypePickerListener parent;

	private final String[] names;
	private final String guid;
	private final View view;

	PriceTypeSelectListener(final PriceTypePickerListener parent,
			final String[] names, final String guid, final View view) {
		this.parent = parent;
		this.names = names;
		this.guid = guid;
		this.view = view;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int item) {
		// names holds price type GUIDs, so item indexes the GUID the user picked.
		final String sql = "UPDATE DOCUMENT_ORDER_PRODUCT SET A015=? WHERE GUID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(sql,
				new Object[] { names[item], guid });
		String code = queryString(
				"SELECT Code FROM PRICE_TYPE WHERE GUID=?", names[item]);
		// A missing or non-integer Code falls back to "0".
		if (code == null || !AppUtils2.isInteger(code)) {
			code = "0";
		}

		final String catalogCode = queryString(
				"SELECT A02 FROM DOCUMENT_ORDER_PRODUCT WHERE GUID=?", guid);
		String price = null;
		// A non-empty A02 selects CATALOG_NOMENCLATURE_INFO_PRICE. Otherwise A01 is tried against
		// CATALOG_NOMENCLATURE_PRICE, and if that is empty too, the price stays null.
		if (catalogCode != null && catalogCode.length() > 0) {
			price = queryString(
					"SELECT A01 FROM CATALOG_NOMENCLATURE_INFO_PRICE WHERE Code=? AND CtlgID=?",
					code, catalogCode);
		} else {
			final String nomenclatureCatalogCode = queryString(
					"SELECT A01 FROM DOCUMENT_ORDER_PRODUCT WHERE GUID=?", guid);
			if (nomenclatureCatalogCode != null
					&& nomenclatureCatalogCode.length() > 0) {
				price = queryString(
						"SELECT A01 FROM CATALOG_NOMENCLATURE_PRICE WHERE Code=? AND CtlgID=?",
						code, nomenclatureCatalogCode);
			}
		}
		// Commas become points, so "12,50" is stored as "12.50"; a null price is bound as null.
		final Object priceValue = price == null ? null : price.replace(',', '.');

		final String updatePrice = "UPDATE DOCUMENT_ORDER_PRODUCT SET A05=? WHERE GUID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(updatePrice,
				new Object[] { priceValue, guid });
		// The sum is computed in SQL from A04 and the new A05, so 3 and 12.50 give 37.5, and a
		// null A05 yields null.
		final String updateSum = "UPDATE DOCUMENT_ORDER_PRODUCT SET A06=A04*A05 WHERE GUID=?";
		AppUtils2.dbHelper.getWritableDatabase().execSQL(updateSum,
				new Object[] { guid });
		parent.activity.loadRows();
	}

	/**
	 * Returns the first column of the first row, or null when there is no row. The cursor is
	 * closed in finally even if reading throws.
	 */
	private static String queryString(final String sql, final String... args) {
		final Cursor cursor = AppUtils2.dbHelper.getWritableDatabase()
				.rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
