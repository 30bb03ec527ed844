package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity, отображающий список "вторичных" продуктов для документа ВОЗВРАТ
 * ТОВАРОВ мобильной торговли. Самостоятельно Activity существовать не может,
 * является дочерним по отношению к <b>BackProductActivity</b> или
 * <b>OrderActivity</b>.
 */
@SuppressWarnings("deprecation")
public class BackProductSecondaryActivityV2 extends Activity {

	/**
	 * Кнопка включения режима выбора строк.
	 */
	ImageView toggleImage;

	/**
	 * Кнопка добавления <b>новой</b> строки в табличную часть документа.
	 */
	private ImageView secondaryImage;

	/**
	 * Кнопка редактировния строки.
	 */
	Button editButton;

	/**
	 * Кнопка удаления строк из табличной части документа.
	 */
	Button confirmButton;

	/**
	 * Объект окна с прокручивающимся списком "вторичных" продуктов.
	 */
	ScrollView productScroll;

	/**
	 * DecimalFormat для округления, выведения.
	 */
	private final DecimalFormat priceFormat = new DecimalFormat("#0.00");

	/**
	 * Диалоговое окно.
	 */
	private Dialog dialog = null;

	/**
	 * Массив элементов Id чекбоксов.
	 */
	int[] checkBoxIds = {};

	/**
	 * Список отмеченных строк ТЧ.
	 */
	List rowList = new ArrayList();

	/**
	 * UID текущего документа.
	 */
	String docId = null;

	/**
	 * UID текущего выбранного продукта.
	 */
	public String nomenclatureGuid = null;

	/**
	 * UID текущей выбранной точки.
	 */
	String partnerGuid = null;

	/**
	 * TAG текущей выбранной точки.
	 */
	String partnerTag = null;

	/**
	 * UID элемента, выбранного в первом списке первичной вкладки.
	 */
	String primaryGuid = null;

	/**
	 * UID элемента, выбранного во втором списке первичной вкладки.
	 */
	String secondaryGuid = null;

	/**
	 * Слушатель нажатия кнопок, просто закрывает диалоговое окно.
	 */
	DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whatButton) {

			dialog.dismiss();
		}
	};

	/**
	 * Слушатель нажатия кнопок, repaint() списка "вторичных" продуктов.
	 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whatButton) {

			loadProductRows();
			dialog.dismiss();
		}
	};

	/**
	 * Редактирование значения столбца A060 строки ТЧ.
	 */
	private View.OnClickListener cellClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			showCommentDialog((String) v.getTag(TagKeys.rowGuid),
					(String) v.getTag(TagKeys.columnValue));
		}
	};

	/**
	 * Открывает редактирование строки ТЧ.
	 */
	private View.OnClickListener productClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			Intent intent = new Intent();
			intent.putExtra("GUID_DOCUMENT", docId);
			intent.putExtra("UID_PRODUCT", (String) v.getTag(TagKeys.rowGuid));
			intent.putExtra("COLUMN_NAME", (String) v.getTag(TagKeys.columnName));
			intent.putExtra("COLUMN_VALUE", (String) v.getTag(TagKeys.columnValue));
			intent.putExtra("GUID_PARTNER", partnerGuid);
			intent.putExtra("GUID_MERCHANDISE", primaryGuid);
			intent.putExtra("GUID_PRICETYPE", secondaryGuid);
			intent.putExtra("UNITS", (String) v.getTag(TagKeys.units));
			intent.putExtra("PLACE_PRIORITY", PrefsTrade.scaleByRowHeight(
					BackProductSecondaryActivityV2.this, 42));
			intent.setClass(BackProductSecondaryActivityV2.this,
					EditProductActivity.class);
			BackProductSecondaryActivityV2.this.startActivityForResult(intent,
					2);
		}
	};

	/**
	 * Диалог редактирования значения строки ТЧ.
	 */
	void showCommentDialog(String rowGuid, String value) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(StringRes.commentTitle));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 5, 5, 5);
		layout.addView(new TextView(this));

		EditText input = new EditText(this);
		input.setLines(5);
		input.setGravity(Gravity.TOP);
		input.setText(value);
		layout.addView(input);

		builder.setView(layout);
		builder.setPositiveButton(android.R.string.yes,
				new CommentSaveListener(this, input, rowGuid));
		builder.setNegativeButton(android.R.string.no,
				new CommentCancelListener(this));
		builder.show();
	}

	/**
	 * Переключает режим выбора строк ТЧ (чекбоксы и кнопки).
	 */
	void toggleSelectionMode() {

		if (toggleImage.getVisibility() == View.VISIBLE) {
			toggleImage.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setEnabled(checkBoxIds.length > 0);

			for (int i = 0; i < checkBoxIds.length; i++) {
				View view = productScroll.findViewById(checkBoxIds[i]);
				if (view instanceof CheckBox) {
					view.setVisibility(View.VISIBLE);
					((CheckBox) view).setChecked(false);
				}
			}
			return;
		}

		toggleImage.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);

		for (int i = 0; i < checkBoxIds.length; i++) {
			View view = productScroll.findViewById(checkBoxIds[i]);
			if (view instanceof CheckBox)
				view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * <li><b>Создает</b> строки ТЧ для вывода.</li> <li><i>Для работы с ТЧ
	 * используется:</i> <u>DocID=GUID</u> - документа <i>WHERE</i> условие
	 * <u>DOCUMENT_BACKPRODUCT_PRODUCT.DocID=GUID_DOCUMENT</u>.</li><br/>
	 */
	public final void loadProductRows() {

		String GUID_DOCUMENT = "", GUID_PARTNERTAG = "", GUID_PRICETYPE = "";

		if (getParent() instanceof BackProductActivity) {
			BackProductPrimaryActivity primaryParent = (BackProductPrimaryActivity) ((BackProductActivity) getParent())
					.getLocalActivityManager().getActivity("tag1");

			GUID_DOCUMENT = primaryParent.docGuid;
			partnerGuid = primaryParent.partnerGuid;

			if (primaryParent.outletView.getTag() != null)
				GUID_PARTNERTAG = primaryParent.outletView.getTag().toString();
			
			if (primaryParent.clientSpinner.getSelectedItem() != null)
				GUID_PRICETYPE = ((SpinnerItem) primaryParent.clientSpinner.getSelectedItem())
						.getGuid();
			primaryParent.refreshTotals();
		}

		if (getParent() instanceof OrderActivity) {
			OrderPrimaryActivity primaryParent = (OrderPrimaryActivity) ((OrderActivity) getParent())
					.getLocalActivityManager().getActivity("tag1");

			GUID_DOCUMENT = primaryParent.docGuid;
			partnerGuid = primaryParent.partnerGuid;
			
			if (primaryParent.outletView.getTag() != null)
				GUID_PARTNERTAG = primaryParent.outletView.getTag().toString();

			if (primaryParent.clientSpinner.getSelectedItem() != null)
				GUID_PRICETYPE = ((SpinnerItem) primaryParent.clientSpinner.getSelectedItem())
						.getGuid();

			Double d = AppDatabase
					.queryDouble(this, "SELECT SUM(ifnull(A04,0)*ifnull(A05,0)) FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE DocID='"
							+ GUID_DOCUMENT + "'");
			primaryParent.backProductSum = d == null ? 0 : d;

			primaryParent.refreshTotals();
			primaryParent.refreshView();
		}

		// получение величины указанного DIPs в пикселях
		float scale = getResources().getDisplayMetrics().density;

		// ширина столбцов
		final int widthOrder[] = { Math.round(22 * scale),
				Math.round(140 * scale), Math.round(60 * scale),
				Math.round(60 * scale), Math.round(70 * scale),
				Math.round(90 * scale), Math.round(90 * scale) };

		// считывание размеров экрана
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float genSize = 0; // ширина таблицы

		for (int i = 0; i < widthOrder.length; i++)
			genSize += (float) widthOrder[i];

		// растягивание таблицы
		if (metrics.widthPixels > genSize)
			widthOrder[1] += metrics.widthPixels - genSize;

		TextView harr = (TextView) findViewById(IdRes.nameHeader);
		TextView harr2 = (TextView) findViewById(IdRes.infoHeader);

		if (harr != null)
			harr.setMinWidth(widthOrder[1]);

		if (harr2 != null)
			harr2.setMinWidth(widthOrder[1]);

		// объединение столбцов: <Номенклатура> и <Информация>
		String unionQuery = "";

		if ("1".equalsIgnoreCase(AppDatabase
				.getSetting(this, "6E9470DB-C618-4BF8-B510-D1E39E2217F6")))
			unionQuery = "||'\r\n'||ifnull(X3.Name,'<" + getString(StringRes.noInfo) + ">')";

		int padding = Math.round(3 * scale);

		// SQL-запрос строк ТЧ документа
		String SQL = "SELECT X1.GUID,X1.ROWID,X2.Name" + unionQuery
				+ " AS NAME,"
				+ "X1.A04 AS A04,X1.A05 AS A05,X1.A04*X1.A05 AS SUMMA,"
				+ "ifnull(X7.Name,X6.Name),ifnull(X1.A060,'') AS A060,ifnull(X5.Name,'???') AS UNITS,"
				+ "X2.GUID AS GUID_NOMENCLATURE,X3.GUID AS GUID_NOMENCLATURE_INFO "
				+ "FROM DOCUMENT_BACKPRODUCT_PRODUCT AS X1 LEFT JOIN CATALOG_NOMENCLATURE AS X2 "
				+ "ON X2.GUID=X1.A01 LEFT JOIN CATALOG_NOMENCLATURE_INFO AS X3 ON X3.GUID=X1.A02 "
				+ "LEFT JOIN CATALOG_UNITS AS X5 ON X5.GUID=X1.A03 LEFT JOIN DOCUMENT_BARCODE AS X6 "
				+ "ON X6.A01=X1.A01 AND X6.A02=X5.GUID LEFT JOIN DOCUMENT_BARCODE AS X7 ON X7.A01=X1.A02 "
				+ "AND X7.A02=X5.GUID "
				+ "WHERE X1.DocID='" + GUID_DOCUMENT + "'";

		TableLayout dlgTable = new TableLayout(this);
		dlgTable.setGravity(Gravity.TOP);

		Cursor c = AppDatabase.dbHelper.getReadableDatabase().rawQuery(SQL, null);
		if (c != null) {
			checkBoxIds = new int[c.getCount()];
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				TableRow dlgRow = new TableRow(this);
				dlgRow.setClickable(false);
				dlgRow.setFocusable(false);

				int height = PrefsTrade.scaleByRowHeight(this, 45);
				if (height == 0)
					// подгонка высоты строки под длину текста
					for (int j = 1; j < c.getColumnCount() - 3; j++) {
						TextView temp = new TextView(this);
						temp.setWidth(widthOrder[j - 1]);
						temp.setText(c.getString(j));
						temp.measure(0, 0);

						int h = temp.getMeasuredHeight();
						int rh = Math.round(h / scale);
						if (h > height * scale)
							height = rh;
					}

				for (int j = 1; j < c.getColumnCount() - 3; j++) {
					TextView table = new TextView(this);
					// записываем GUID каждой ячеечки
					table.setTag(c.getString(0));
					// растягиваем ячейку до ширины столбца
					table.setWidth(widthOrder[j - 1]);
					table.setHeight(Math.round(height * scale));
					table.setText(c.getString(j));
					table.setTextColor(Color.BLACK);

					if (j == 1) {// столбец с нумерацией
						LinearLayout layout = new LinearLayout(this);
						layout.setTag(c.getString(0));
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.setBackgroundResource(DrawableIds.numberCell);
						table.setText(Integer.toString(i + 1));
						table.setGravity(Gravity.CENTER_HORIZONTAL);
						table.setHeight(Math.round(height * scale / 2F));
						table.setPadding(0, 0, 0, 0);
						layout.addView(table);

						CheckBox check = new CheckBox(this);
						check.setId(666666 + i);
						checkBoxIds[i] = 666666 + i;
						int side = Math.round(1 * scale);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								widthOrder[j - 1] - side, Math.round(height
										* scale / 2F));
						params.leftMargin = side;
						check.setLayoutParams(params);
						check.setButtonDrawable(DrawableIds.checkboxOff);
						check.setTag(c.getString(0));
						check.setVisibility(CheckBox.INVISIBLE);
						check
								.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {

										if (isChecked) {
											rowList.add(buttonView.getTag());
										} else {
											int position = rowList
													.indexOf(buttonView
															.getTag());
											if (position > -1)// если строка
																// найдена,
																// удаляем
																// ее
												rowList.remove(position);

										}

										buttonView
												.setButtonDrawable(isChecked ? DrawableIds.checkboxOn
														: DrawableIds.checkboxOff);
										confirmButton
												.setEnabled(rowList.size() > 0);
									}
								});

						layout.addView(check);
						dlgRow.addView(layout);
					} else {
						table.setBackgroundResource(DrawableIds.cell);
						table.setClickable(false);
						table.setFocusable(false);
						table.setFocusable(true);
						table.setGravity(Gravity.LEFT);
						table.setPadding(padding, 0, 0, 0);
						table.setTag(TagKeys.rowGuid, c.getString(0));
						table.setTag(TagKeys.columnName, c.getColumnName(j));

						if (c.getColumnName(j).equals("A04")
								|| c.getColumnName(j).equals("NAME")) {
							table.setTag(TagKeys.columnName, c.getColumnName(3));
							table.setTag(TagKeys.columnValue, c.getString(3));
							int k = c.getColumnIndex("UNITS");// смотрим
																// единицы
																// измерения

							if (c.getColumnName(j).equals("A04"))// количество
								table
										.setText(c.getString(j) + " "
												+ c.getString(k));// объединяем
																	// количество
																	// и
																	// единицы
																	// измерения

							table.setTag(TagKeys.units, c.getString(k));
							table.setOnClickListener(productClickListener);
							// проверка истории продаж
							if ((GUID_PARTNERTAG.length() > 0) || (GUID_PRICETYPE.length() > 0)) {
								// смотрю: купил это или не купил?
								Integer t = AppDatabase
										.queryInt(this, "SELECT COUNT(*) FROM CATALOG_TRADE_HISTORY WHERE (A02='"
														+ GUID_PARTNERTAG.toString()
														+ "' OR A02='"
														+ GUID_PRICETYPE.toString()
														+ "')"
														+ " AND (A04='"
														+ c.getString(c
																.getColumnIndex("GUID_NOMENCLATURE"))
														+ "'"
														+ " OR A04='"
														+ c.getString(c
																.getColumnIndex("GUID_NOMENCLATURE_INFO"))
														+ "')");

								if (t == 0 || t == null)
									// если не покупал
									table.setTextColor(Color.rgb(255, 32, 0));
							}
							table
									.setTag(
											TagKeys.nomenclatureGuid,
											c
													.getString(c
															.getColumnIndex("GUID_NOMENCLATURE")));
						} else if (c.getColumnName(j).equals("A060")) {
							// значение столбца A060
							table.setTag(TagKeys.columnValue, c.getString(j));
							table.setOnClickListener(cellClickListener);
						}
						dlgRow.addView(table);
					}
				}

				dlgTable.addView(dlgRow, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				c.moveToNext();
			}

			if (!c.isClosed())
				c.close();
		}

		// вывод данных
		productScroll = (ScrollView) findViewById(IdRes.productScroll);
		productScroll.removeAllViews();
		productScroll.addView(dlgTable,
				new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null)
			AppDatabase.showMessage("Нет данных, ошибка!",
					BackProductSecondaryActivityV2.this);
		else if (requestCode == 2) {
			String UID_PRODUCT = data.getStringExtra("GUID");
			String COLUMN_NAME = data.getStringExtra("COLUMN_NAME");
			String COLUMN_VALUE = data.getStringExtra("COLUMN_VALUE");
		
			String SQL;

			SQL = "UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET " + quoteIdentifier(COLUMN_NAME)
					+ "=CAST(? AS NUMERIC) WHERE GUID=?";

			AppDatabase.dbHelper.getWritableDatabase().execSQL(SQL,
					new Object[] { COLUMN_VALUE, UID_PRODUCT });

			String UID_NOMENCLATURE_UNITS = data.getStringExtra("UNITS");

			if (UID_NOMENCLATURE_UNITS != null) {
				SQL = "SELECT A03 FROM DOCUMENT_BACKPRODUCT_PRODUCT WHERE GUID=? LIMIT 1";
				String A03 = queryStringArgs(SQL, new String[] { UID_PRODUCT });

				if (A03 != null)
					if (!A03.equalsIgnoreCase(UID_NOMENCLATURE_UNITS)) {

						Double b = 0D, b1 = 0D;

						SQL = "SELECT A02 FROM CATALOG_UNITS WHERE GUID=? LIMIT 1";
						b = queryDoubleArgs(SQL, new String[] { UID_NOMENCLATURE_UNITS });

						SQL = "SELECT A02 FROM CATALOG_UNITS WHERE GUID=? LIMIT 1";
						b1 = queryDoubleArgs(SQL, new String[] { A03 });

						if ((b != null) && (b > 0))
							if ((b1 != null) && (b1 > 0))
								if (b != b1) {
									SQL = "UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET A05=A05*?/?"
											+ " WHERE GUID=?";
									AppDatabase.dbHelper.getWritableDatabase().execSQL(SQL,
											new Object[] { b, b1, UID_PRODUCT });
								}
					}

				SQL = "UPDATE DOCUMENT_BACKPRODUCT_PRODUCT SET A03=? WHERE GUID=?";
				AppDatabase.dbHelper.getWritableDatabase().execSQL(SQL,
						new Object[] {
								UID_NOMENCLATURE_UNITS.replaceAll("'", ""),// удаление кавычек
								UID_PRODUCT });
			}
		} else if (requestCode == 3) {
			nomenclatureGuid = data.getStringExtra("GUID_NOMENCLATURE");

			String UID_NOMENCLATURE_INFO = data
					.getStringExtra("GUID_NOMENCLATURE_INFO");
			String UID_NOMENCLATURE_UNITS = data
					.getStringExtra("GUID_NOMENCLATURE_UNITS");
			String NOMENCLATURE_PRICE = priceFormat.format(data
					.getDoubleExtra("NOMENCLATURE_PRICE", 0));
			NOMENCLATURE_PRICE = NOMENCLATURE_PRICE.replaceAll(",", ".");

			String NEW_GUID = AppDatabase.newGuid("DOCUMENT_BACKPRODUCT_PRODUCT");
			String SQL;

			SQL = "INSERT INTO DOCUMENT_BACKPRODUCT_PRODUCT (GUID,DocID,A01,A02,A03,A04,A05) "
					+ "VALUES (?, ?, ?, ?, ?, "
					+ "1, "
					+ NOMENCLATURE_PRICE + ")";

			AppDatabase.dbHelper.getWritableDatabase().execSQL(SQL,
					new Object[] { NEW_GUID, docId, nomenclatureGuid,
							UID_NOMENCLATURE_INFO, UID_NOMENCLATURE_UNITS });

			loadProductRows();
		}
	}
	
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static String queryStringArgs(String sql, String[] args) {
		Cursor c = AppDatabase.dbHelper.getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static String spinnerGuid(Object item) {
		return item instanceof SpinnerItem ? ((SpinnerItem) item).getGuid() : null;
	}

	private static Double queryDoubleArgs(String sql, String[] args) {
		Cursor c = AppDatabase.dbHelper.getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? Double.valueOf(c.getDouble(0)) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public void onBackPressed() {

		TabHost mTabHost = ((TabActivity) getParent()).getTabHost();
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.backProductSecondary);

		productScroll = (ScrollView) findViewById(IdRes.productScroll);
		
		toggleImage = (ImageView) findViewById(IdRes.toggleImage);
		toggleImage.setOnClickListener(new ToggleListener(this));

		secondaryImage = (ImageView) findViewById(IdRes.addImage);
		secondaryImage.setOnClickListener(new AddListener(this));

		editButton = (Button) findViewById(IdRes.editButton);
		editButton.setOnClickListener(new EditListener(this));

		confirmButton = (Button) findViewById(IdRes.confirmButton);
		confirmButton.setOnClickListener(new DeleteListener(this));

		if (!"1".equalsIgnoreCase(AppDatabase
				.getSetting(this, "6E9470DB-C618-4BF8-B510-D1E39E2217F6"))) {
			TextView harr = (TextView) findViewById(IdRes.nameHeader);
			TextView harr2 = (TextView) findViewById(IdRes.infoHeader);

			harr.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			harr2.setVisibility(TextView.GONE);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		try {
			if (getParent() instanceof BackProductActivity) {
				BackProductPrimaryActivity primaryParent = (BackProductPrimaryActivity) ((BackProductActivity) getParent())
						.getLocalActivityManager().getActivity("tag1");

				partnerGuid = primaryParent.partnerGuid;
				docId = primaryParent.docGuid;

				if (primaryParent.outletView.getTag() != null)
					partnerTag = primaryParent.outletView.getTag().toString();
				else
					partnerTag = null;

				primaryGuid = spinnerGuid(primaryParent.clientSpinner.getSelectedItem());
				secondaryGuid = spinnerGuid(primaryParent.priceTypeSpinner
						.getSelectedItem());
				
				if ((primaryParent.docState == 4) || ((primaryParent.docState == 3)
							|| (primaryParent.docState == 2))
							&& (!"1".equalsIgnoreCase(AppDatabase
											.getSetting(this,"8DEB5086-FB67-436E-A5F7-5118CE0DC09E")))) {

					toggleImage.setVisibility(ImageView.GONE);
					secondaryImage.setVisibility(ImageView.GONE);

					productClickListener = cellClickListener = new ReturnListener(
							this);
				}
			}

			if (getParent() instanceof OrderActivity) {
				OrderPrimaryActivity primaryParent = (OrderPrimaryActivity) ((OrderActivity) getParent())
						.getLocalActivityManager().getActivity("tag1");

				partnerGuid = primaryParent.partnerGuid;
				docId = primaryParent.docGuid;

				if (primaryParent.outletView.getTag() != null)
					partnerTag = primaryParent.outletView.getTag().toString();
				else
					partnerTag = null;

				primaryGuid = spinnerGuid(primaryParent.clientSpinner.getSelectedItem());
				secondaryGuid = spinnerGuid(primaryParent.priceTypeSpinner
						.getSelectedItem());

				if ((primaryParent.docState == 4)
						|| ((primaryParent.docState == 3) && (!"1"
								.equalsIgnoreCase(AppDatabase
										.getSetting(this,"8DEB5086-FB67-436E-A5F7-5118CE0DC09E"))))) {

					toggleImage.setVisibility(ImageView.GONE);
					secondaryImage.setVisibility(ImageView.GONE);
				}
			}
		} catch (Exception e) {
		}

		loadProductRows(); // обновить
	}
}
