/*
 * Opens the item behind a tapped table row, choosing what to do from the action id given at
 * construction. Each branch tests the action on its own. Most branches read the record GUID from
 * the tag of the row's first cell and start the matching screen with it, while others read cell
 * texts by column position, so the rows' column order must match the indexes used here. The
 * nomenclature branch returns the pick to the caller and finishes, the reports and photos branches
 * open local files in an external viewer, and the sales-details branch shows a text dialog.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.print.PrinterActivity;

import java.io.File;
import java.lang.reflect.Method;

final class RowClickListener implements View.OnClickListener {
	/**
	 * The table loader whose activity starts each screen and receives the nomenclature result.
	 */
	final LoadTableTask host;
	private final int action;
	
	RowClickListener(LoadTableTask loadTable, int action) {
		host = loadTable;
		this.action = action;
	}
	
	@Override
	public final void onClick(final View v) {
		if (action == Strings.debts) {	// долги клиента
			Intent intent = new Intent(v.getContext(), EditActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			// The debt row layout depends on the version code. When it is 31 the row has fewer
			// columns, so the amount comes from cell 3 and the document number from cell 5;
			// otherwise they come from cells 4 and 6. The headers and fields arrays pair up by
			// position, with five entries each here and eight each below.
			if (AppUtils2.getVersionCode(host.activity) == 31) {
				intent.putExtra("label_top", v.getContext().getString(Strings.debtHeaderA07) + ": " +
						((TextView) ((TableRow) v).getChildAt(3)).getText());
				intent.putExtra("label_full", v.getContext().getString(Strings.document) + " \u2116" +
						((TextView) ((TableRow) v).getChildAt(5)).getText() + ", " +
						((TextView) ((TableRow) v).getChildAt(1)).getText());
				intent.putExtra("headers", new String[] { host.activity.getString(Strings.contractor),
						host.activity.getString(Strings.debtHeaderA015), host.activity.getString(Strings.debtHeaderA06),
						host.activity.getString(Strings.debtHeaderA07),	host.activity.getString(Strings.debtHeaderA08) });
				intent.putExtra("fields", new String[] { "A03 CATALOG_CONTRACTORS GUID Name", "A015", "A06", "A07", "A08" });
			} else {
				intent.putExtra("label_top", v.getContext().getString(Strings.debtHeaderA07) + ": " +
						((TextView) ((TableRow) v).getChildAt(4)).getText());
				intent.putExtra("label_full", v.getContext().getString(Strings.document) + " \u2116" +
						((TextView) ((TableRow) v).getChildAt(6)).getText() + ", " +
						((TextView) ((TableRow) v).getChildAt(1)).getText());
				intent.putExtra("headers", new String[] { host.activity.getString(Strings.organization),
						host.activity.getString(Strings.contractor), host.activity.getString(Strings.tradePoint), 
						host.activity.getString(Strings.contract), host.activity.getString(Strings.debtHeaderA015), 
						host.activity.getString(Strings.debtHeaderA06), host.activity.getString(Strings.debtHeaderA07),
						host.activity.getString(Strings.debtHeaderA08) });
				intent.putExtra("fields", new String[] { "A02 CATALOG_ORGANIZATION GUID Name", "A03 CATALOG_CONTRACTORS GUID Name", 
						"A04 CATALOG_TRADE_POINTS GUID Name", "A05 CATALOG_CONTRACTS GUID Name", "A015", "A06", "A07", "A08" });
			}
			intent.putExtra("table_name", "DOCUMENT_DEBT");
			intent.putExtra("allow_edit", false);
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.orders) {
			Intent intent = new Intent(v.getContext(), OrderActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.routes) {
			Intent intent = new Intent(v.getContext(), RouteActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.merchandising) {
			Intent intent = new Intent(v.getContext(), MerchandisingActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.movements) {
			Intent intent = new Intent(v.getContext(), MovementActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.backProducts) {	
			Intent intent = new Intent(v.getContext(), BackProductActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.visits) {
			Intent intent = new Intent(v.getContext(), VisitActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.cash) {
			Intent intent = new Intent(v.getContext(), CashActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.reports) {
			// result stays false unless at least one report file exists, and a false result
			// triggers the not-found toast below; a null tag also ends in that toast.
			boolean result = false;
			String guid = (String) ((TableRow) v).getChildAt(0).getTag();
			if (guid != null) {
				//отчёт ищется в папках reports и From1C/reports
				File[] report = { new File(AppUtils2.storagePath + "/welmedor/reports/" + guid + ".htm"),
						new File(AppUtils2.storagePath + "/welmedor/reports/" + guid + ".html"),
						new File(AppUtils2.storagePath + "/welmedor/From1C/reports/" + guid + ".htm"),
						new File(AppUtils2.storagePath + "/welmedor/From1C/reports/" + guid + ".html") };			
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					//разрешить передачу file:// URI браузеру
					try {
						Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
						m.invoke(null);
					} catch (Exception e) {
					}
				}
				// The loop does not stop at the first match, so each existing candidate file
				// starts its own viewer. A failed start is only logged, and the file still counts
				// as found.
				for (File rep : report) {
					if (rep.exists()) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(rep), "text/html");
							host.activity.startActivity(intent);
						} catch (Exception e) {
							AppUtils2.sendLogInBackground("Ош.браузера: " + e.getLocalizedMessage(), host.activity);
						}
						result = true;
					}					
				}
			}			
			if (result == false) {
				AppUtils2.showToast(v.getContext(), guid + " " + host.activity.getString(Strings.notFound), false);
			}
		}
		
		if (action == Strings.tasks) {
			Intent intent = new Intent(v.getContext(), TaskActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.printDocuments) {
			Intent intent = new Intent(v.getContext(), PrinterActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			intent.putExtra("DOC_TYPE", Strings.printDocuments);
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.messages) {
			Intent intent = new Intent(v.getContext(), EditActivity.class);
			intent.putExtra("GUID", (String) ((TableRow) v).getChildAt(0).getTag());
			intent.putExtra("label_top", v.getContext().getString(Strings.message));
			intent.putExtra("label_full", v.getContext().getString(Strings.message) + ", " +
					((TextView) ((TableRow) v).getChildAt(1)).getText());
			intent.putExtra("table_name", "DOCUMENT_MESSAGE");
			intent.putExtra("headers", new String[] { host.activity.getString(Strings.messageHeaderA03), host.activity.getString(Strings.messageHeaderA04) });
			intent.putExtra("fields", new String[] { "A03", "A04" });
			intent.putExtra("allow_edit", false);
			host.activity.startActivity(intent);
		}
		
		if (action == Strings.nomenclature) {
			String guid = (String) ((TableRow) v).getChildAt(0).getTag();
			// A row without a tag is ignored, which leaves the picker open.
			if (guid == null) return;
			//тег строки: номенклатура:единица[:информация]
			String[] guidArray = guid.split(":");
			// The result carries the nomenclature and unit GUIDs plus the price from cell 3 and
			// the rest from cell 1. A decimal comma is swapped for a dot before parsing, so
			// "12,50" becomes 12.5.
			Intent intent = new Intent();
			intent.putExtra("GUID_NOMENCLATURE", guidArray[0]);
			//цена
			intent.putExtra("NOMENCLATURE_PRICE", Double.parseDouble(
					((TextView) ((TableRow) v).getChildAt(3)).getText().toString().replace(',', '.')));
			intent.putExtra("GUID_NOMENCLATURE_UNITS", guidArray[1]);
			if (guidArray.length > 2) {
				intent.putExtra("GUID_NOMENCLATURE_INFO", guidArray[2]);
			}
			intent.putExtra("GO_TREE", false);
			intent.putExtra("SEARCH_FIELD", host.activity.searchField);
			intent.putExtra("NOMENCLATURE_REST", Double.parseDouble(
					((TextView) ((TableRow) v).getChildAt(1)).getText().toString().replace(',', '.')));
			// The caller receives the pick as its activity result, and finishing closes the picker
			// right after.
			host.activity.setResult(Activity.RESULT_OK, intent);
			host.activity.finish();
		}
		
		if (action == Strings.salesDetails) {	//расшифровка продаж
			String msg = "";
			try {
				String product = "";
				String characteristics = "";
				String qty = "";
				String ticket = "";
				String kz = "";
				// The row layout for version code 31 has no characteristics column, so each later
				// cell sits one position lower. In that case characteristics stays empty and its
				// line is left out of the message.
				if (AppUtils2.getVersionCode(host.activity) == 31) {
					product = ((TextView) ((TableRow) v).getChildAt(1)).getText().toString();
					qty = ((TextView) ((TableRow) v).getChildAt(2)).getText().toString();
					ticket = ((TextView) ((TableRow) v).getChildAt(3)).getText().toString();
					kz = ((TextView) ((TableRow) v).getChildAt(4)).getText().toString();					
				} else {
					product = ((TextView) ((TableRow) v).getChildAt(1)).getText().toString();
					characteristics = ((TextView) ((TableRow) v).getChildAt(2)).getText().toString();
					qty = ((TextView) ((TableRow) v).getChildAt(3)).getText().toString();
					ticket = ((TextView) ((TableRow) v).getChildAt(4)).getText().toString();
					kz = ((TextView) ((TableRow) v).getChildAt(5)).getText().toString();
				}
				
				msg = host.activity.getString(Strings.contractor) + ": " + product + "\r\n";
				if (characteristics != null && characteristics.length() > 0) {
					msg += host.activity.getString(Strings.tradePoint) + ": " + characteristics + "\r\n";
				}
				msg += host.activity.getString(Strings.quantity) + ": " + qty + "\r\n";
				// ticket and kz hold space-separated tokens read in pairs: the even token is a
				// label, the next one the value, and kz's token at that same odd position is the
				// sum. With ticket "A 2 B 3" and kz "A 100 B 150" the message gets "A: 2 на сумму
				// 100" and "B: 3 на сумму 150". These lines are added only when both split into
				// the same number of tokens.
				if (ticket != null && ticket != kz &&
					ticket.split(" ").length == kz.split(" ").length) {

					String[] ticketArray = ticket.split(" ");
					String[] kzArray = kz.split(" ");

					for (int index = 0; index < ticketArray.length; index += 2) {
						msg += ticketArray[index] + 
							": " + ticketArray[index + 1] +
							" на сумму " + kzArray[index + 1] + "\r\n";
					}
				}
			} catch (Exception e) {
				// Any exception while reading cells or pairing tokens is appended to the message,
				// so the dialog still shows what was built up to that point.
				msg += "\r\n" + host.activity.getString(Strings.error) + ": " + e.getLocalizedMessage();
			}
			AppUtils2.showInfoDialog(msg, host.activity.getString(Strings.salesDetails), host.activity);
		}
		
		if (action == Strings.photos) {	//показать фото
			// The photo path is looked up in PICTURES by the row's GUID. A missing row, a missing
			// file or an unreadable file all show the same not-found toast.
			String fileName = queryPictureFileName((String) ((TableRow) v).getChildAt(0).getTag());
			if (fileName != null) {
				File file = new File(fileName);				
				if (file.exists() && file.canRead()) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
					host.activity.startActivity(intent);					
				} else {
					AppUtils2.showToast(host.activity, host.activity.getString(Strings.photoNotFound), false);
				}
			} else {
				AppUtils2.showToast(host.activity, host.activity.getString(Strings.photoNotFound), false);
			}
		}
	}
	
	/**
	 * Returns the FileName of the first PICTURES row with this GUID, or null for a null GUID or no
	 * match; the cursor is closed in every case.
	 */
	private static String queryPictureFileName(String guid) {
		if (guid == null) return null;
		Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(
				"SELECT FileName FROM PICTURES WHERE GUID=? LIMIT 1", new String[] { guid });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
