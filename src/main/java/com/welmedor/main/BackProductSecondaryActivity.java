/*
 * Shows and edits the product lines of a back-product document stored in
 * DOCUMENT_BACKPRODUCT_PRODUCT, running as a tab inside either BackProductActivity or
 * OrderActivity and reading the document GUID, price type, contractor and trade point from the
 * host's "tag1" activity. loadTable rebuilds the whole table from one joined query whenever data
 * changes and records each row's checkbox id in ids, which toggleSelectionMode then uses to show
 * or hide the checkboxes. onActivityResult drives an editing loop. Request codes 1 and 3 add an
 * item, merging duplicates, and then open the quantity editor with code 4. Codes 2 and 4 write
 * edited values back and may reopen the picker with code 1. Any other result is parsed as a
 * barcode scan for the search dialog.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;
import com.welmedor.prefs.PrefsTradeScan;
import com.welmedor.scanner.ScanLauncher;
import com.welmedor.scanner.ScanResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BackProductSecondaryActivity extends Activity {

	private final DecimalFormat priceFormat = new DecimalFormat("#0.00");
	
	/**
	 * Holds the product table; loadTable replaces its only child, and onActivityResult reads that
	 * child back as the TableLayout.
	 */
	ScrollView s;
	ImageView nomenclatureImage;
	private ImageView plusImage;
	ImageView lupaView;
	Button bc, bd;
	/**
	 * Built on the first scan result and then kept, so later scans only rewrite its search text.
	 */
	Dialog searchDialog = null;

	/**
	 * Checkbox view ids, 666666 plus the row index, rebuilt by every loadTable and sized to the
	 * row count.
	 */
	int[] ids = {};
	List productList = new ArrayList();
	/**
	 * Holds the GUID_NOMENCLATURE extra of the last added item and is passed to the picker as
	 * lastNomenclatureGUID.
	 */
	public String lastNomenclatureInfoGuid = null;
	/**
	 * Refreshed from the host tab in loadTable and onResume, then forwarded as PRICE_TYPE and
	 * priceTypeGUID.
	 */
	String priceTypeGuid = null;
	DialogInterface.OnClickListener c = new DeleteProductsDialogListener(this);
	DialogInterface.OnClickListener t = new DeleteAllDialogListener(this);

	/**
	 * Attached to the name and quantity cells; both open quantity editing.
	 */
	private android.view.View.OnClickListener nas = new QuantityOpenListener(this);
	/**
	 * Attached to the comment cells (column A060).
	 */
	private android.view.View.OnClickListener nacq = new TagValueClickListener(this);

	private DialogInterface.OnClickListener listener = new DialogButtonListener(this);

	// Диалог редактирования комментария строки
	static void showCommentDialog(BackProductSecondaryActivity activity, String guid, String comment) {
		// Builds an alert with a five-line field pre-filled with the current comment, topped by an
		// empty TextView as a spacer; the positive button hands the field and row GUID to
		// UpdateProductDialogListener, which reads the edited text only when pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringIds2.commentDialogTitle));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 5, 5, 5);
		layout.addView(new TextView(activity));
		EditText commentText = new EditText(activity);
		commentText.setLines(5);
		commentText.setGravity(Gravity.TOP);
		commentText.setText(comment);
		layout.addView(commentText);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.yes, new UpdateProductDialogListener(activity, commentText, guid));
		builder.setNegativeButton(android.R.string.no, new CancelOnlyDialogListener());
		builder.show();
	}

	// Переключает режим выбора строк (чекбоксы) и обычный режим
	static void toggleSelectionMode(BackProductSecondaryActivity activity) {
		// The visibility of nomenclatureImage is the mode flag. Visible means normal mode, so this branch
		// enters selection mode.
		if (activity.nomenclatureImage.getVisibility() == View.VISIBLE) {
			activity.nomenclatureImage.setVisibility(View.GONE);
			activity.lupaView.setVisibility(View.GONE);
			activity.bc.setVisibility(View.VISIBLE);
			activity.bd.setVisibility(View.VISIBLE);
			// Deleting only makes sense when the table has rows, so the button is disabled for an
			// empty document.
			if (activity.ids.length > 0) {
				activity.bd.setEnabled(true);
			} else {
				activity.bd.setEnabled(false);
			}
			// Checkboxes are cleared each time selection mode opens, so an earlier selection never
			// carries over.
			for (int i = 0; i < activity.ids.length; i++) {
				View view = activity.s.findViewById(activity.ids[i]);
				if (view instanceof CheckBox) {
					((CheckBox) view).setVisibility(View.VISIBLE);
					((CheckBox) view).setChecked(false);
				}
			}
			return;
		}
		activity.nomenclatureImage.setVisibility(View.VISIBLE);
		activity.lupaView.setVisibility(View.VISIBLE);
		activity.bc.setVisibility(View.GONE);
		activity.bd.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps each checkbox's half of the number cell, so rows do not
		// change height between modes.
		for (int i = 0; i < activity.ids.length; i++) {
			View view = activity.s.findViewById(activity.ids[i]);
			if (view instanceof CheckBox) {
				((CheckBox) view).setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back press asks for confirmation through listener instead of finishing directly.
		AppUtils2.showConfirmDialog(this, listener);
	}

	@Override
	protected void onActivityResult(int rCode, int resCode, Intent i) {
		// Codes 1 and 3 carry a chosen nomenclature item; code 1 is the request this method itself
		// starts when reopening the picker.
		if (i != null && (rCode == 1 || rCode == 3)) {
			lastNomenclatureInfoGuid = i.getStringExtra("GUID_NOMENCLATURE");

			String n = i.getStringExtra("GUID_NOMENCLATURE");
			String ni = i.getStringExtra("GUID_NOMENCLATURE_INFO");
			// A missing characteristic becomes "", so it binds and matches as an empty string in
			// the merge key.
			ni = ni == null ? "" : ni;
			double p = i.getDoubleExtra("NOMENCLATURE_PRICE", 0);
			String nu = i.getStringExtra("GUID_NOMENCLATURE_UNITS");
			boolean goTree = i.getBooleanExtra("GO_TREE", true);
			int searchField = i.getIntExtra("SEARCH_FIELD", -1);

			// Stays "" when the host is neither known activity.
			String docId = "";
			if (getParent() instanceof BackProductActivity) {
				BackProductPrimaryActivity a = (BackProductPrimaryActivity) ((BackProductActivity) getParent())
						.getLocalActivityManager().getActivity("tag1");
				docId = a.documentGuid;
			}

			if (getParent() instanceof OrderActivity) {
				OrderPrimaryActivity a = (OrderPrimaryActivity) ((OrderActivity) getParent())
						.getLocalActivityManager().getActivity("tag1");
				docId = a.backProductGuid;
			}

			String guid = AppUtils2.generateGuid("DOCUMENT_BACKPRODUCT_PRODUCT");
			
			// A line's key is document, item, characteristic and units; lines sharing all four are
			// merged into one.
			String a = "DocID=? AND A01=? AND A02=? AND A03=?";
			String[] aArgs = { String.valueOf(docId), String.valueOf(n), ni, String.valueOf(nu) };
			
			// SQLite total() yields 0.0 rather than NULL when nothing matches, so a new item
			// starts with sum 0. Example: existing lines with A04 of 2 and 3 give sum 5.
			String query = "SELECT total(A04) " +
					"FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE " + a;
			Cursor cSum = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, aArgs);
			
			double sum = 0;
			
			cSum.moveToNext();
			sum = cSum.getDouble(0);
			sum = sum + 0;
			cSum.close();
			
			// Одинаковые строки объединяются в одну с суммарным количеством
			AppUtils2.dbHelper.getWritableDatabase().execSQL("DELETE FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE " + a, aArgs);
			
			// The fresh GUID row gets the summed quantity and the price from this result. In the
			// example above, one row with A04=5 replaces the two deleted ones; without the DELETE,
			// each add would leave another duplicate.
			String insertString = "INSERT OR REPLACE INTO DOCUMENT_BACKPRODUCT_PRODUCT " +
					"(GUID,DocID,A01,A02,A03,A04,A05) VALUES (" +
					"?,?,"  +
					"?,?,?," + Double.toString(sum).replace(',', '.') + "," + "" + Double.toString(p).replace(',', '.');
			insertString += ")";
			AppUtils2.dbHelper.getWritableDatabase().execSQL(insertString,
					new Object[] { String.valueOf(guid), String.valueOf(docId), String.valueOf(n), ni, String.valueOf(nu) });

			// The table is rebuilt so the new line is on screen before its last row is read below.
			loadTable();

			TableLayout t = (TableLayout) s.getChildAt(0);

			// Opens the quantity editor for the last table row. The GUID comes from the number
			// cell's tag, the name from cell 1, the price text from cell 3, and the raw quantity
			// and units from tags on cell 2.
			if (t.getChildCount() > 0){
				TableRow r = (TableRow) t.getChildAt(t.getChildCount() - 1);
				try {
					Intent i1 = new Intent(getApplicationContext(), QuantityOtherActivity.class);
					i1.putExtra("GUID", r.getChildAt(0).getTag().toString());
					i1.putExtra("pageName", ((TextView)r.getChildAt(1)).getText());
					i1.putExtra("PRICE", ((TextView)r.getChildAt(3)).getText());
					i1.putExtra("PRICE_TYPE", priceTypeGuid);
					i1.putExtra("COUNT", r.getChildAt(2).getTag(TagKeys.value).toString());
					i1.putExtra("UNITS", r.getChildAt(2).getTag(TagKeys.units).toString());
					// GO_TREE and SEARCH_FIELD are forwarded so that, if they come back with the
					// code-4 result, the branch below can decide whether to reopen the picker or
					// the search.
					i1.putExtra("GO_TREE", goTree);
					i1.putExtra("SEARCH_FIELD", searchField);
					i1.putExtra("GUID_NOMENCLATURE", n);

					startActivityForResult(i1, 4);
				} catch (Exception e) {
					AppUtils2.sendLogInBackground("Ош.карточки: " + e.getLocalizedMessage(), this);
				}
			}
		} else if (i != null && (rCode == 2 || rCode == 4)) {
			String n = i.getStringExtra("GUID");

			if (rCode == 2){
				String c = i.getStringExtra("COLUMN_NAME");
				String v = i.getStringExtra("COLUMN_VALUE");

				// Code 2 sets whichever column COLUMN_NAME names; it is quoted as an identifier
				// with inner quotes doubled, so "A060" becomes SET "A060"=?.
				String updateString = "UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET \"" + c.replace("\"", "\"\"") + "\"=? WHERE GUID=?";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString, new Object[] { v, String.valueOf(n) });
			}

			if (rCode == 4){
				String cou = i.getStringExtra("COUNT");
				String comment = i.getStringExtra("COMMENT");
				// Code 4 writes the quantity and the comment together; single quotes are removed
				// from the comment and a null comment is stored as NULL.
				String updateString = "UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET A04=?" +
						",A060=?" +
						" WHERE GUID=?";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString,
						new Object[] { cou, (comment == null) ? null : comment.replaceAll("'", ""), String.valueOf(n) });
			}

			String cc = i.getStringExtra("UNITS");

			// Units are written for either code whenever the extra is present, with single quotes
			// removed.
			if (cc != null && (rCode == 2||rCode==4)){
				String updateString =
						"UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET A03=? WHERE GUID=?";
				AppUtils2.dbHelper.getWritableDatabase().execSQL(updateString,
						new Object[] { cc.replaceAll("'", ""), String.valueOf(n) });
			}

			loadTable();

			// Defaults to false here, unlike the add branch, so the picker reopens only when
			// asked. Reopening with code 1 gives the loop pick, quantity, pick.
			if (i.getBooleanExtra("GO_TREE", false)) {
				Intent i3 = new Intent(BackProductSecondaryActivity.this, NomenclatureActivity.class);
				i3.putExtra("parent", StringIds2.parentScreenTitle);
				i3.putExtra("priceTypeGUID", priceTypeGuid);
				if (lastNomenclatureInfoGuid != null)
					i3.putExtra("lastNomenclatureGUID", lastNomenclatureInfoGuid);
				if (getParent() instanceof OrderActivity) {
					OrderPrimaryActivity a1 = (OrderPrimaryActivity) ((OrderActivity) getParent())
							.getLocalActivityManager().getActivity("tag1");
					// Contractor and trade point reach the picker only when the host is
					// OrderActivity.
					if (a1.contractorEdit.getTag() != null)
						i3.putExtra("GUID_CONTRACTOR", a1.contractorEdit.getTag().toString());
					if (a1.tradePointSpinner.getSelectedItem() != null)
						i3.putExtra("GUID_TRADE_POINT", ((SpinnerItem) a1.tradePointSpinner.getSelectedItem()).getGuid());

				}
				startActivityForResult(i3, 1);
			} else if (i.getIntExtra("SEARCH_FIELD", -1) == 1) {
				// Reopens the search dialog by simulating a tap on the magnifier icon.
				lupaView.performClick();
			}
		} else {
			// результат сканирования штрихкода подставляется в поле поиска
			ScanResult sres = ScanLauncher.parseResult(rCode, resCode, i);
			if (sres != null && sres.getContents() != null) {
				if (searchDialog == null) {
					searchDialog = createScanDialog();
					searchDialog.show();
				}
				// Setting the text fires the BackProductBarcodeWatcher attached in
				// createScanDialog.
				EditText sText = (EditText) searchDialog.findViewById(ViewIds.searchText);
				sText.setText(sres.getContents());
			}
		}
	}

	// диалог поиска, в т.ч. по штрихкоду
	@SuppressWarnings("deprecation")
	final Dialog createScanDialog() {
		Dialog d = new Dialog(this);
		d.setContentView(LayoutRes.searchDialog);
		d.setTitle(getString(StringIds2.searchDialogTitle));

		Button a = (Button) d.findViewById(ViewIds.searchOk);
		Button b = (Button) d.findViewById(ViewIds.searchCancel);
		Spinner s = (Spinner) d.findViewById(ViewIds.searchFieldSpinner);
		// The second search field option is preselected.
		s.setSelection(1);
		ImageButton imgb = (ImageButton) d.findViewById(ViewIds.scanButton);
		imgb.setOnClickListener(new ImportClickListener(this));
		// кнопка сканирования доступна только для типа сканера 1
		if (PrefsTradeScan.getScannerType(this) != 1)
			imgb.setEnabled(false);
		EditText t = (EditText) d.findViewById(ViewIds.searchText);
		// The watcher also receives the field spinner and OK button so it can act on entered or
		// scanned codes.
		t.addTextChangedListener(new BackProductBarcodeWatcher(this, this, s, a));
		b.setOnClickListener(new DismissClickListener(this, d));
		a.setOnClickListener(new SearchClickListener(this, this, t, s, d));

		return d;
	}

	/**
	 * Needs the layout from onCreate, since it looks up the header views and the scroll view. It
	 * reads the host state, updates order totals, sizes the columns, queries the lines, builds one
	 * TableRow per line, and swaps the result into the scroll view.
	 */
	public final void loadTable() {
		String docId = "";
		String guidcontr = "";
		String guidtp = "";
		if (getParent() instanceof BackProductActivity) {
			BackProductPrimaryActivity a = (BackProductPrimaryActivity) ((BackProductActivity) getParent())
					.getLocalActivityManager().getActivity("tag1");
			docId = a.documentGuid;
			priceTypeGuid = a.pendingGuid;
			guidcontr = a.contractorEdit.getTag() == null ? "" : a.contractorEdit.getTag().toString();
			guidtp = a.tradePointSpinner.getSelectedItem() == null ? "" : ((SpinnerItem) a.tradePointSpinner.getSelectedItem()).getGuid();
		}

		if (getParent() instanceof OrderActivity) {
			OrderPrimaryActivity a = (OrderPrimaryActivity) ((OrderActivity) getParent())
					.getLocalActivityManager().getActivity("tag1");
			docId = a.backProductGuid;
			priceTypeGuid = a.pendingValue;
			guidcontr = a.contractorEdit.getTag() == null ? "" : a.contractorEdit.getTag().toString();
			guidtp = a.tradePointSpinner.getSelectedItem() == null ? "" : ((SpinnerItem) a.tradePointSpinner.getSelectedItem()).getGuid();
			// For an order host, the surcharge is the sum of quantity times price over the lines.
			// For example, 2×10.5 and 1×4 give 25.0; NULL becomes 0 before updateTotals runs.
			Double xxx = AppUtils2.getTableDoubleValue(BackProductSecondaryActivity.this, "SELECT SUM(ifnull(A04,0)*ifnull(A05,0)) FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID='" + docId + "'");
			a.surchargeAmount = xxx == null ? 0 : xxx;
			a.updateTotals();
		}

		final float scale = getResources().getDisplayMetrics().density;
		// Column widths in dp are converted to pixels and total 532 dp.
		int[] thW = { // ширины колонок таблицы
				Math.round(22 * scale),
				Math.round(140 * scale),
				Math.round(60 * scale),
				Math.round(60 * scale),
				Math.round(70 * scale),
				Math.round(90 * scale),
				Math.round(90 * scale) };

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float sW = 0;

		for (int i = 0; i < thW.length; i++)
			sW = sW + thW[i];

		// свободная ширина экрана отдаётся колонке наименования
		if (dm.widthPixels > sW) {
			float z = (float) thW[1];
			z = (float) dm.widthPixels - sW + z;
			thW[1] = (int) z;
		}

		TextView tx1 = (TextView) findViewById(ViewIds.nameHeader);
		TextView tx2 = (TextView) findViewById(ViewIds.nameHeader2);

		// The headers get the same name width so they line up with the cells.
		if (tx1 != null)tx1.setMinWidth(thW[1]);
		if (tx2 != null)tx2.setMinWidth(thW[1]);
		int pP = Math.round(3 * scale);

		// Index 1 (ROWID) becomes the number and checkbox cell. The last three columns (UNITS and
		// the two item GUIDs) are only read by name and never drawn. The barcode column prefers
		// the characteristic's barcode for the unit over the item's.
		String query = "SELECT X1.GUID,X1.ROWID,X2.Name||'\r\n'||ifnull(X3.Name,'<Без характеристики>') AS NAME,X1.A04 AS A04," +
				"X1.A05 AS A05,X1.A04*X1.A05 AS SUMMA,ifnull(X7.Name,X6.Name),ifnull(X1.A060,'') AS A060,ifnull(X5.Name,'???') AS UNITS,X2.GUID AS GUID_NOMENCLATURE," +
				"X3.GUID AS GUID_NOMENCLATURE_INFO FROM DOCUMENT_BACKPRODUCT_PRODUCT AS X1 " +
				"LEFT JOIN CATALOG_NOMENCLATURE AS X2 ON X2.GUID=X1.A01 " +
				"LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3 ON X3.GUID=X1.A02 " +
				"LEFT JOIN CATALOG_UNITS AS X5 ON X5.GUID=X1.A03 " +
				"LEFT JOIN DOCUMENT_BARCODE AS X6 ON X6.A01=X1.A01 AND X6.A02=X5.GUID " +
				"LEFT JOIN DOCUMENT_BARCODE AS X7 ON X7.A01=X1.A02 AND X7.A02=X5.GUID " +
				"WHERE X1.DocID='" + docId + "'";

		TableLayout pMain = new TableLayout(this);
		pMain.setGravity(Gravity.TOP);

		Cursor productCursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, null);

		if (productCursor != null) {
			ids = new int[productCursor.getCount()];
			productCursor.moveToFirst();
			int o = 0;

			while (o < productCursor.getCount()) {
				TableRow tableRow = new TableRow(this);
				tableRow.setClickable(false);
				tableRow.setFocusable(false);
				// The configured row height, scaled from 45; a result of 0 means the height is
				// fitted to the content.
				int z3 = PrefsTrade.scaleByRowHeight(this, 45);

				// высота строки 0 - подбирается по содержимому
				if (z3==0){
					// Each cell's text is measured at its column width and the tallest height, in
					// dp, becomes the row height. For example, 90 px at density 2 gives 45 dp.
					for (int i = 1; i < productCursor.getColumnCount() - 3; i++)	{
						TextView textView = new TextView(this);
						textView.setWidth(thW[i - 1]);
						textView.setText(productCursor.getString(i));
						textView.measure(0, 0);
						int h = textView.getMeasuredHeight();

						if (h > z3*scale){
							z3 = Math.round(h / scale);
						}
					}
				}

				for (int i = 1; i < productCursor.getColumnCount() - 3; i++)	{
					TextView pText1 = new TextView(this);
					pText1.setTag(productCursor.getString(0));
					pText1.setWidth(thW[i - 1]);
					pText1.setHeight(Math.round(z3 * scale));
					pText1.setText(productCursor.getString(i));
					pText1.setTextColor(Color.BLACK);

					if (i == 1)	{
						LinearLayout checkboxContainer = new LinearLayout(this); // Создаём контейнер
						checkboxContainer.setTag(productCursor.getString(0));
						checkboxContainer.setOrientation(LinearLayout.VERTICAL); // Элементы вертикально

						checkboxContainer.setBackgroundResource(DrawableIds.numberCellBackground);

						// Shows the row position o+1, not the ROWID; the number takes the top half
						// of the cell and the checkbox the bottom half.
						pText1.setText(Integer.toString(o + 1)); // Устанавливаем текст в pText1
						pText1.setGravity(Gravity.CENTER_HORIZONTAL); // Центр по горизонтали
						pText1.setHeight(Math.round(z3  * scale / 2f)); // Уменьшаем высоту pText1 в 2 раза
						pText1.setPadding(0,0,0,0); // Убираем отступы в pText1

						checkboxContainer.addView(pText1); // Добавляем TextView в контейнер

						final CheckBox checkbox = new CheckBox(this);
						// The same id is stored in ids so toggleSelectionMode can find this
						// checkbox through s.findViewById.
						checkbox.setId(666666 + o);
						ids[o] = 666666 + o;
						LinearLayout.LayoutParams checkbox_params =
								new LinearLayout.LayoutParams(thW[i - 1] - Math.round(1 * scale), Math.round(z3 * scale / 2f));
						checkbox_params.leftMargin = Math.round(1 * scale);
						checkbox.setLayoutParams(checkbox_params);
						checkbox.setButtonDrawable(DrawableIds.checkboxSelector);
						checkbox.setTag(productCursor.getString(0));
						checkbox.setVisibility(View.INVISIBLE);
						checkbox.setOnCheckedChangeListener(new ProductCheckedChangeListener(this));
						checkboxContainer.addView(checkbox); // Добавляем чекбокс в контейнер

						tableRow.addView(checkboxContainer); // Добавляем контейнер в строку таблицы
					} else {
						pText1.setBackgroundResource(DrawableIds.cellBackground);
						pText1.setClickable(false);
						pText1.setFocusable(false);
						pText1.setFocusable(true);
						pText1.setGravity(Gravity.LEFT);
						pText1.setPadding(pP - 0, 0, 0, 0);
						pText1.setTag(TagKeys.rowGuid, productCursor.getString(0));
						pText1.setTag(TagKeys.columnName, productCursor.getColumnName(i));
						// Both name and quantity cells carry column name "A04" and the raw
						// quantity as their value; the quantity cell also shows the unit name
						// after the number.
						if (productCursor.getColumnName(i).equals("A04") || productCursor.getColumnName(i).equals("NAME"))	{
							pText1.setTag(TagKeys.columnName, productCursor.getColumnName(3));
							pText1.setTag(TagKeys.value, productCursor.getString(3));
							int vv = productCursor.getColumnIndex("UNITS");
							if (productCursor.getColumnName(i).equals("A04")) {
								pText1.setText(productCursor.getString(i) + " " + productCursor.getString(vv));
							}
							pText1.setTag(TagKeys.units, productCursor.getString(vv));
							pText1.setOnClickListener(nas);

							// товар без истории продаж контрагенту/точке выделяется красным
							if (guidcontr.length() > 0 || guidtp.length() > 0) {
								Integer count = AppUtils2.getTableIntegerValue(this,
										"SELECT COUNT(*) FROM CATALOG_TRADE_HISTORY WHERE (A02='" + guidcontr.toString() + "' OR A02='" + guidtp.toString() + "') AND (A04='"
												+ productCursor.getString(productCursor.getColumnIndex("GUID_NOMENCLATURE")) + "' OR A04='" + productCursor.getString(productCursor.getColumnIndex("GUID_NOMENCLATURE_INFO")) + "')");
								if (count == null || count == 0) {
									pText1.setTextColor(Color.rgb(255, 32, 0));
								}
							}

							pText1.setTag(TagKeys.nomenclatureGuid, productCursor.getString(productCursor.getColumnIndex("GUID_NOMENCLATURE")));
						} else if (productCursor.getColumnName(i).equals("A060")) {
							pText1.setTag(TagKeys.value, productCursor.getString(i));
							pText1.setOnClickListener(nacq);
						}
						tableRow.addView(pText1);
					}
				}
				pMain.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				productCursor.moveToNext();
				o++;
			}
			if (!productCursor.isClosed())
				productCursor.close();
		}
		// The previous table is dropped so the scroll view holds exactly one child, which
		// onActivityResult depends on.
		s = (ScrollView) findViewById(ViewIds.productScroll);
		s.removeAllViews();
		s.addView(pMain, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Errors here are ignored, leaving the icons as they were.
		try {
			if (getParent() instanceof BackProductActivity) {
				BackProductPrimaryActivity a = (BackProductPrimaryActivity) ((BackProductActivity) getParent())
						.getLocalActivityManager().getActivity("tag1");
				priceTypeGuid = a.pendingGuid;
				// For host document status 2, the add, plus and search icons are hidden, so no
				// lines can be added from this tab.
				if (a.docStatus == 2) {
					nomenclatureImage.setVisibility(View.GONE);
					plusImage.setVisibility(View.GONE);
					lupaView.setVisibility(View.GONE);
				}
			}

			if (getParent() instanceof OrderActivity) {
				OrderPrimaryActivity a = (OrderPrimaryActivity) ((OrderActivity) getParent())
						.getLocalActivityManager().getActivity("tag1");
				priceTypeGuid = a.pendingValue;
				if (a.documentStatus == 2) {
					nomenclatureImage.setVisibility(View.GONE);
					plusImage.setVisibility(View.GONE);
					lupaView.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below.
		setContentView(LayoutRes.backProductSecondary);

		s = (ScrollView) findViewById(ViewIds.productScroll);

		nomenclatureImage = (ImageView) findViewById(ViewIds.nomenclatureImage);
		nomenclatureImage.setOnClickListener(new NomenclatureOpenListener(this));

		plusImage = (ImageView) findViewById(ViewIds.plusImage);
		plusImage.setOnClickListener(new BackProductSecondaryClickListener(this));

		lupaView = (ImageView) findViewById(ViewIds.searchImage);
		lupaView.setOnClickListener(new BackProductDialogClickListener(this));

		bc = (Button) findViewById(ViewIds.confirmCountButton);
		bc.setOnClickListener(new ConfirmCountClickListener(this));

		bd = (Button) findViewById(ViewIds.confirmDeleteButton);
		bd.setOnClickListener(new ConfirmDeleteClickListener(this));

		// Builds the table once at creation; after this, it is rebuilt after each handled result
		// in onActivityResult.
		loadTable();
	}
}
