/*
 * Shows the goods list of an order as one tab of a parent OrderActivity and keeps its rows in
 * DOCUMENT_ORDER_PRODUCT in step with user actions. On every resume it copies the document, price
 * type, storage, filter and discount values from the sibling activity tagged "tag1", resolves the
 * storage and price-type codes, then reloads the list through OrderItemsLoadTask. Results from
 * child screens either edit one row (request 2) or insert a new row (request 3). addGuidsToOrder
 * inserts rows for given goods with stock, price and discounts taken from a single query per item.
 * toggleSelectionMode swaps the expand images for the select/apply buttons and shows the
 * checkboxes whose ids are in checkBoxIds.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// Окно списка товаров заказа
public class OrderSecondaryActivityV2 extends Activity {


	// Формат цены
	final DecimalFormat priceFormat = new DecimalFormat("#0.00");
	// Формат количества
	final DecimalFormat quantityFormat = new DecimalFormat("#0.0");
	
	private Dialog dialog = null;	
	
	// ID чекбоксов строк списка
	int[] checkBoxIds = new int[0];
	
	List pendingItems = new ArrayList();
	
	// GUID документа
	String docId = null;
	
	// Выбранный GUID товара 
	String nomenclatureGuid = null;
	
	// Выбранный GUID вида цены
	String priceTypeGuid = null;
	// Выбранный номер вида цены 
	int priceTypeCode = -1;
	/**
	 * Copied from the first tab in onResume together with the other header values.
	 */
	String secondaryGuid = null;
	// GUID склада
	String storageGuid = null;
	// Код склада
	int storageCode = -1;
	// GUID из первой вкладки для отбора персональных цен и скидок
	String filterGuid1 = null;
	/**
	 * Taken from the selected SpinnerItem of the first tab in onResume; non-null filter GUIDs join
	 * the IN list built in addGuidsToOrder.
	 */
	String filterGuid2 = null;
	String filterGuid3 = null;	
	// Процент скидки заказа
	double orderDiscountPercent = 0.0;
	// Выражение даты документа
	String timeFilterExpr;
	
	/**
	 * Container searched by the ids in checkBoxIds when the selection mode is switched.
	 */
	ScrollView listScroll;
	
	/**
	 * Shown only while expandImageTop is visible and the first tab's filterView1 has a tag.
	 */
	ImageView expandImageBottom;
	ImageView expandImageTop;
	private ImageView expandImageSide;
	
	/**
	 * Both buttons are visible only in selection mode, set by toggleSelectionMode.
	 */
	Button selectButton;
	Button applyButton;
	
	// Handlers
	public final void reloadItems() {
		// Each call starts a new task on the thread-pool executor, so overlapping calls are not
		// serialized against each other.
		new OrderItemsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	};
	

	/**
	 * Listeners are built at field initialization and receive this activity, so they can reach its
	 * fields before onCreate has run.
	 */
	DialogInterface.OnClickListener confirmListener =  new ConfirmClickListener(this);
	
	DialogInterface.OnClickListener secondConfirmListener =  new SecondClickListener(this);

	/**
	 * Not final: onResume replaces all four view listeners with one SharedClickListener when
	 * editing is forbidden, and nothing here puts the originals back on later resumes.
	 */
	View.OnClickListener firstViewListener =  new FirstViewClickListener(this);
	
	View.OnClickListener secondViewListener =  new SecondViewClickListener(this);
	
	View.OnClickListener thirdViewListener =  new ThirdViewClickListener(this);
	
	View.OnClickListener fourthViewListener =  new FourthViewClickListener(this);
	
	// Диалог редактирования текста строки с GUID guid
	static void showEditTextDialog(OrderSecondaryActivityV2 activity, String guid, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(StringRes.editTextTitle));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(5, 5, 5, 5);
		// Empty TextView placed above the edit field as a spacer.
		layout.addView(new TextView(activity));
		EditText editText = new EditText(activity);
		editText.setLines(5);
		editText.setGravity(Gravity.TOP);
		editText.setText(text);
		layout.addView(editText);
		builder.setView(layout);
		// The save listener gets the EditText and the row GUID so it can read the edited text when
		// the dialog is confirmed.
		builder.setPositiveButton(android.R.string.yes, new TextSaveClickListener(activity, editText, guid));
		builder.setNegativeButton(android.R.string.no, new TextCancelClickListener(activity));
		builder.show();
	}
	
	// Добавление в заказ товаров из плана продаж: {GUID товара, количество, значение для A059}
	static void addGuidsToOrder(OrderSecondaryActivityV2 activity, String[][] items) {
		// Grouping mode 1 uses GrpID1, any other mode GrpID0; the chosen column drives the
		// group-level fallback lookup of personal discounts and prices.
		String groupColumn = "GrpID0";
		if (PrefsTrade.getGroupingMode(activity) == 1) {
			groupColumn = "GrpID1";
		}
		// Starts with '' so the IN list is never empty; with filterGuid1="a" and filterGuid3="c"
		// it becomes '','a','c'.
		String guidList = "''";
		if (activity.filterGuid1 != null) {
			guidList = "''" + ",'" + activity.filterGuid1 + "'";
		}
		if (activity.filterGuid2 != null) {
			guidList = guidList + ",'" + activity.filterGuid2 + "'";
		}
		if (activity.filterGuid3 != null) {
			guidList = guidList + ",'" + activity.filterGuid3 + "'";
		}
		int addedCount = 0;
		// One try covers the whole loop, so an exception stops the remaining items, while rows
		// already inserted stay and the count check below still runs.
		try {
			for (String[] item : items) {
				// Товар уже есть в заказе
				if (AppUtils.queryInt(activity, "SELECT COUNT(*) FROM DOCUMENT_ORDER_PRODUCT WHERE DocID='" + activity.docId + "' AND A01='" + item[0] + "'") > 0) {
					// Goods already present in this document (same DocID and A01) are skipped and
					// not counted.
					continue;
				}
				// With the default "0" nothing is subtracted from stock; the sold-quantity
				// subqueries are used only when the setting equals "0".
				String restSold = "0";
				String totalSold = "0";
				if ("0".equalsIgnoreCase(AppUtils.getSettingValue(activity, "072EC906-BD0B-4B75-AFA8-BECE1434F1EB"))) {
					// Количество в проведенных заказах
					String soldQuery = "SELECT IFNULL(SUM(DOP.A04),0) FROM DOCUMENT_ORDER_PRODUCT AS DOP LEFT JOIN DOCUMENT_ORDER AS DO ON DO.GUID=DOP.DocID WHERE DO.IsPost=1 AND DOP.A01=T1.GUID AND (DOP.A03 IS NULL OR DOP.A03=T1.A06 OR DOP.A03 IN (SELECT U.GUID FROM CATALOG_UNITS AS U WHERE U.A03=T1.GUID OR U.A03='' OR U.A03 IS NULL))";
					// The per-storage variant also limits posted lines to the current storage when
					// storageGuid is non-empty; totalSold ignores storage.
					restSold = "(" + (activity.storageGuid != null && activity.storageGuid.length() > 0
							? soldQuery + " AND DOP.A011='" + activity.storageGuid + "'"
							: soldQuery) + ")";
					totalSold = "(" + soldQuery + ")";
				}
				// Price rows with an empty A03 always match; with a price type chosen, rows for
				// that type match as well.
				String priceTypeFilter = activity.priceTypeGuid == null
						? "(A03 IS NULL OR A03='')"
						: "(A03 IS NULL OR A03='' OR A03='" + activity.priceTypeGuid + "')";
				// COUNT is the storage rest minus restSold when a storage code was resolved,
				// otherwise T1.A011 minus totalSold. Each personal discount and price is looked up
				// first for the item itself and then for its group; ORDER BY with LIMIT 1 picks
				// the lowest A04 (discounts) or lowest A05 then highest A03 (prices). PRICE falls
				// back from the personal price to the price-type price, then to 0.
				String queryText = "SELECT ifnull(" + (activity.storageCode >= 0 ? "RST.A01-" + restSold : "T1.A011-" + totalSold) +
						",0) AS COUNT, ifnull(PPR.A04,ifnull(T3.A01,0)) AS PRICE, ifnull(T1.A06,'') AS BASE_UNIT, ifnull(PD.A03,0) AS DISCOUNT, ifnull(T1.A055,1) AS ORDER_DISCOUNT_RATIO FROM CATALOG_NOMENCLATURE AS T1 LEFT JOIN CATALOG_NOMENCLATURE_PRICE AS T3 ON T3.Code='" +
						Integer.toString(activity.priceTypeCode) + "' AND T3.CtlgID=T1.GUID " +
						(activity.storageCode >= 0
								? "LEFT JOIN CATALOG_NOMENCLATURE_REST AS RST ON RST.Code='" + Integer.toString(activity.storageCode) + "' AND RST.CtlgID=T1.GUID "
								: "") +
						"LEFT JOIN CATALOG_PERSONAL_DISCOUNTS AS PD ON PD.GUID=IFNULL((SELECT GUID FROM CATALOG_PERSONAL_DISCOUNTS WHERE A02=T1.GUID AND (A04=1 OR A01 IN (" +
						guidList +
						")) ORDER BY A04 LIMIT 1),(SELECT GUID FROM CATALOG_PERSONAL_DISCOUNTS WHERE A02=T1." +
						groupColumn + " AND (A04=1 OR A01 IN (" + guidList +
						")) ORDER BY A04 LIMIT 1)) LEFT JOIN CATALOG_PERSONAL_PRICE AS PPR ON PPR.GUID=IFNULL((SELECT GUID FROM CATALOG_PERSONAL_PRICE WHERE A02=T1.GUID AND " +
						priceTypeFilter + " AND (A05=1 OR A01 IN (" + guidList +
						")) ORDER BY A05 ASC, A03 DESC LIMIT 1),(SELECT GUID FROM CATALOG_PERSONAL_PRICE WHERE A02=T1." +
						groupColumn + " AND " + priceTypeFilter + " AND (A05=1 OR A01 IN (" + guidList +
						")) ORDER BY A05 ASC, A03 DESC LIMIT 1)) WHERE T1.GUID='" + item[0] + "' LIMIT 1";
				Cursor cursor = AppUtils.dbHelper.getReadableDatabase().rawQuery(queryText, null);
				// An empty result means the GUID is not in CATALOG_NOMENCLATURE; a message is
				// shown and nothing is inserted.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					double price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
					double discount = cursor.getDouble(cursor.getColumnIndex("DISCOUNT"));
					double discountRatio = cursor.getDouble(cursor.getColumnIndex("ORDER_DISCOUNT_RATIO"));
					double discountedPrice;
					// With no personal and no order discount the catalogue price is used
					// unchanged.
					if (discount == 0.0 && activity.orderDiscountPercent == 0.0) {
						discountedPrice = price;
					} else {
						// Example: price 100, discount 10 gives 90; order discount 5 with ratio 1
						// gives 90 - 5*90/100 = 85.5. A ratio of 0 removes the order discount for
						// the item.
						double personalPrice = price - price * discount / 100.0;
						discountedPrice = personalPrice - discountRatio * (activity.orderDiscountPercent * personalPrice) / 100.0;
					}
					double quantity = cursor.getDouble(cursor.getColumnIndex("COUNT"));
					// Quantity is the smaller of the available count and the requested item[1]:
					// stock 7 and request 10 give 7. A non-numeric item[1] throws and ends the
					// loop through the catch.
					if (quantity > Double.parseDouble(item[1])) {
						quantity = Double.parseDouble(item[1]);
					}
					ContentValues values = new ContentValues();
					values.put("GUID", AppUtils.newGuid("DOCUMENT_ORDER_PRODUCT"));
					values.put("DocID", activity.docId);
					values.put("A01", item[0]);
					values.put("A03", cursor.getString(cursor.getColumnIndex("BASE_UNIT")));
					values.put("A04", Double.valueOf(quantity));
					values.put("A05", Double.valueOf(price));
					// A05 keeps the undiscounted price, while A06 holds the discounted line total.
					values.put("A06", Double.valueOf(discountedPrice * quantity));
					values.put("A015", activity.priceTypeGuid);
					values.put("A09", Double.valueOf(discount));
					values.put("A011", activity.storageGuid);
					values.put("A059", item[2]);
					values.put("A060", "Автоматично з Плану продажів");
					AppUtils.dbHelper.getWritableDatabase().insert("DOCUMENT_ORDER_PRODUCT", null, values);
					addedCount++;
				} else {
					AppUtils.showMessage("Номеклатура " + item[0] + " не найдена", activity);
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			AppUtils.showMessage("Ош.addGuidsToOrder: " + e.getMessage(), activity);
		}
		// The list is reloaded only when at least one row was inserted.
		if (addedCount > 0) {
			AppUtils.showInfo(activity, activity.getString(StringRes.itemsAdded), false);
			activity.reloadItems();
		} else {
			AppUtils.showInfo(activity, activity.getString(StringRes.nothingAdded), false);
		}
	}
	
	// Переключение режима выбора строк чекбоксами
	static void toggleSelectionMode(OrderSecondaryActivityV2 activity) {
		// Visibility of expandImageTop serves as the mode flag: visible means normal mode, so this
		// branch enters selection mode.
		if (activity.expandImageTop.getVisibility() == View.VISIBLE) {
			activity.expandImageTop.setVisibility(View.GONE);
			activity.expandImageBottom.setVisibility(View.GONE);
			activity.selectButton.setVisibility(View.VISIBLE);
			activity.applyButton.setVisibility(View.VISIBLE);
			// Apply is enabled only when the list has rows with checkboxes.
			if (activity.checkBoxIds.length > 0) {
				activity.applyButton.setEnabled(true);
			} else {
				activity.applyButton.setEnabled(false);
			}
			for (int index = 0; index < activity.checkBoxIds.length; index++) {
				View view = activity.listScroll.findViewById(activity.checkBoxIds[index]);
				// instanceof also skips ids that findViewById did not resolve.
				if (view instanceof CheckBox) {
					((CheckBox) view).setVisibility(View.VISIBLE);
					((CheckBox) view).setChecked(false);
				}
			}
			// Leaving here keeps the normal-mode branch below from undoing the switch.
			return;
		}
		activity.expandImageTop.setVisibility(View.VISIBLE);
		activity.expandImageBottom.setVisibility(View.VISIBLE);
		activity.selectButton.setVisibility(View.GONE);
		activity.applyButton.setVisibility(View.GONE);
		// Checkboxes become INVISIBLE rather than GONE, so rows keep their layout width.
		for (int index = 0; index < activity.checkBoxIds.length; index++) {
			View view = activity.listScroll.findViewById(activity.checkBoxIds[index]);
			if (view instanceof CheckBox) {
				((CheckBox) view).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	// Переход к предыдущей вкладке при нажатии на кнопку "назад"
	@Override
	public void onBackPressed() {
		((TabActivity)this.getParent()).getTabHost().setCurrentTab(0);	
	};
	
	/**
	 * Does not call super, so back only switches to the first tab instead of finishing the
	 * activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// На всякий случай
		if (data == null) {
			// Also reached when a child screen finishes without result data.
			AppUtils.showMessage("Нет данных, ошибка!", this);
		} else {
			
			String queryText;
			// Возвращаемся от одной из кнопок с краю таблицы
			if (requestCode == 2) {				
				// Возвращаем обновленное значение
				String productId = data.getStringExtra("GUID");
				String columnName = data.getStringExtra("COLUMN_NAME");
				String columnValue = data.getStringExtra("COLUMN_VALUE");
				// Обновляем введенное поле
				queryText = "UPDATE DOCUMENT_ORDER_PRODUCT SET " + columnName + "=" + columnValue + " WHERE GUID='" + productId + "'";
				AppUtils.dbHelper.getWritableDatabase().execSQL(queryText);
				
				// Обновляем единицы измерения
				String units = data.getStringExtra("UNITS");
				// Если изменяем одновременно и единицы измерения
				if (units != null) {
					// Обновляем цену в связи с изменением единиц измерения
					String oldUnits = AppUtils.queryString(this, "SELECT A03 FROM DOCUMENT_ORDER_PRODUCT WHERE GUID='"+productId+"' LIMIT 1");
					// Если изменение единиц действительно имело место (иначе - не требуется пересчет цены)
					if ((oldUnits != null) && (!oldUnits.equalsIgnoreCase(units))) {
						// Первый коэффициент
						Double firstUnitFactor = AppUtils.queryDouble(this, "SELECT A02 FROM CATALOG_UNITS WHERE GUID='"+units+"' LIMIT 1");
						// Второй коэффициент
						Double secondUnitFactor = AppUtils.queryDouble(this, "SELECT A02 FROM CATALOG_UNITS WHERE GUID='"+oldUnits+"' LIMIT 1");
						// Если коэффициенты выбраны успешно
						if ((firstUnitFactor != null) && (firstUnitFactor > 0) && (secondUnitFactor != null) && (secondUnitFactor > 0) && (firstUnitFactor != secondUnitFactor)) {
							// The price is scaled by new factor / old factor; with old factor 1
							// and new factor 12 a price of 5 becomes 60.
							queryText = "UPDATE DOCUMENT_ORDER_PRODUCT SET A05=A05*"+Double.toString(firstUnitFactor)+"/"+Double.toString(secondUnitFactor)+" WHERE GUID='"+productId+"'";
							AppUtils.dbHelper.getWritableDatabase().execSQL(queryText);						
						}
					}
					// Записываем единицы измерения
					queryText = "UPDATE DOCUMENT_ORDER_PRODUCT SET A03='" + units.replaceAll("'", "") + "' WHERE GUID='" + productId + "'";
					AppUtils.dbHelper.getWritableDatabase().execSQL(queryText);
				}
				
				// Пересчитываем сумму строки со скидкой (если менялась цена, количество или скидка)
				if (columnName.equalsIgnoreCase("A04") || columnName.equalsIgnoreCase("A05") || columnName.equalsIgnoreCase("A09")) {
					queryText = "UPDATE DOCUMENT_ORDER_PRODUCT SET A06=A04*A05-(A04*A05*ifnull(A09,0)/100) WHERE GUID='"+productId+"'";				
					AppUtils.dbHelper.getWritableDatabase().execSQL(queryText);
				}
					
			}
			// Возвращаемся с выбора номенклатуры для подбора
			if (requestCode == 3) {
				nomenclatureGuid = data.getStringExtra("GUID_NOMENCLATURE");
				String guidNomInfo = data.getStringExtra("GUID_NOMENCLATURE_INFO");
				String guidNomUnits = data.getStringExtra("GUID_NOMENCLATURE_UNITS");
				// Price is formatted to two decimals and a comma separator is replaced by a period
				// so it is a valid numeric literal; 12.5 formatted as "12,50" becomes "12.50".
				String nomPrice = priceFormat.format(data.getDoubleExtra("NOMENCLATURE_PRICE", 0));
				nomPrice = nomPrice.replaceAll(",", ".");
				
				// Генерация запроса на добавление строки
				String productId = AppUtils.newGuid("DOCUMENT_ORDER_PRODUCT");
				// A new row starts with quantity 1 and no discount, so its total A06 equals the
				// price.
				queryText = "INSERT INTO DOCUMENT_ORDER_PRODUCT (GUID,DocID,A01,A02,A03,A04,A015,A05,A06) VALUES (" +
						"'"+productId+"', " +
						"'"+docId+"', " +
						"'"+nomenclatureGuid+"', " +
						(guidNomInfo != null ? "'"+guidNomInfo+"'" : "NULL") + ", " + 
						(guidNomUnits != null ? "'"+guidNomUnits+"'" : "NULL") + ", " +
						"1, " +
						(priceTypeGuid != null ? "'"+priceTypeGuid+"'" : "NULL") + ", " +
						nomPrice+", " +
						nomPrice+")";
				
				AppUtils.dbHelper.getWritableDatabase().execSQL(queryText);
				
				// Reload so the inserted row appears in the list.
				reloadItems();
			}
			
			
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.orderSecondaryV2);
		
		listScroll=(ScrollView) findViewById(IdRes.orderItemsScroll);
		
		expandImageTop = (ImageView) findViewById(IdRes.expandImageTop);
		// Tapping the top image enters selection mode; the same image signals the mode in
		// toggleSelectionMode.
		expandImageTop.setOnClickListener(new ToggleClickListener(this));
		
		expandImageSide = (ImageView) findViewById(IdRes.expandImageSide);
		expandImageSide.setOnClickListener(new SideToggleClickListener(this));
	
		
		selectButton = (Button) findViewById(IdRes.selectButton);
		selectButton.setOnClickListener(new ApplyClickListener(this));
		
		applyButton = (Button) findViewById(IdRes.applyButton);
		applyButton.setOnClickListener(new ConfirmOrderClickListener(this));
		
		// Если настройка не включена, растягиваем первый заголовок и скрываем второй
		if (!"1".equalsIgnoreCase(AppUtils.getSettingValue(this, "6E9470DB-C618-4BF8-B510-D1E39E2217F6"))) {
			TextView rfidText = (TextView)findViewById(IdRes.rfidText);
			TextView confirmText = (TextView)findViewById(IdRes.confirmText);
			
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			
			rfidText.setLayoutParams(textViewParams);
            confirmText.setVisibility(View.GONE);				
		}
		
		expandImageBottom = (ImageView) findViewById(IdRes.expandImageBottom);
		expandImageBottom.setOnClickListener(new ExpandClickListener(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Message shown every time the tab loses focus.
		AppUtils.showMessage("Список заказа закрыт", this);
	}
	
	@SuppressWarnings("resource")	
	@Override
	protected void onResume() {
		super.onResume();
		
		AppUtils.showMessage("Список заказа открыт", this);
		// Читаем переменные из предыдущей таблицы
		try {
			// Reads the sibling tab activity from the parent's LocalActivityManager; a wrong
			// parent type or missing sibling throws and is caught below.
			OrderPrimaryActivity activityExt = (OrderPrimaryActivity)((OrderActivity)this.getParent()).getLocalActivityManager().getActivity("tag1");
			
			// GUID типа цены
			priceTypeGuid = activityExt.priceTypeGuid;
			secondaryGuid = activityExt.secondaryGuid;
			// Склад
			storageGuid = activityExt.storageGuid;
			
			// GUID документа
			docId = activityExt.docId;
			// A tag on filterView1 supplies filterGuid1; without it the bottom image is hidden
			// regardless of the top one.
			if (activityExt.filterView1.getTag() != null) {
				filterGuid1 = activityExt.filterView1.getTag().toString();
				// Нижняя кнопка видна, только если видна верхняя
				if (expandImageTop.getVisibility() == View.VISIBLE) {
					expandImageBottom.setVisibility(View.VISIBLE);
				} else {
					expandImageBottom.setVisibility(View.GONE);	
				}
			} else {
				filterGuid1 = null;
				expandImageBottom.setVisibility(View.GONE);
			}
			filterGuid2 = ((SpinnerItem)activityExt.filterSpinner2.getSelectedItem()).getGuid();
			filterGuid3 = ((SpinnerItem)activityExt.filterSpinner3.getSelectedItem()).getGuid();
			
			// Режим 4, а также режимы 3 и 2 без разрешающей настройки - редактирование запрещено
			if ( (activityExt.openMode == 4) || ((activityExt.openMode == 3 || activityExt.openMode == 2) && !"1".equalsIgnoreCase(AppUtils.getSettingValue(this, "8DEB5086-FB67-436E-A5F7-5118CE0DC09E"))) ) {
				// Скрываем кнопки
				expandImageTop.setVisibility(View.GONE);
				expandImageSide.setVisibility(View.GONE);
				
				// All four row listeners become one shared listener, making the rows read-only for
				// this activity instance.
				thirdViewListener = fourthViewListener = secondViewListener = firstViewListener = new SharedClickListener(this);
			}
			
			
			// Передаем процент скидки
			orderDiscountPercent = activityExt.getDiscountPercent();
			// Передаем соответствующее выражение даты
			timeFilterExpr = "datetime("+activityExt.dateView.getTag().toString()+"/1000,'unixepoch','localtime')";

			// Читаем код склада
			storageCode = -1;
			if (storageGuid != null) {
				// Код склада
				String storageCodeStr = AppUtils.queryString(this, "SELECT Code FROM CATALOG_STORAGE WHERE GUID='"+storageGuid+"'");
				// Non-numeric codes leave the value at -1 instead of letting parseInt throw.
				if ((storageCodeStr != null) && (AppUtils.isNumeric(storageCodeStr))) {
					storageCode = Integer.parseInt(storageCodeStr);
				}
			}
			// With -1 the price join in addGuidsToOrder matches Code '-1', so prices come only
			// from personal prices or fall back to 0.
			priceTypeCode = -1;
			if (priceTypeGuid != null) {
				// Код типа цены
				String typeCodeStr = AppUtils.queryString(this, "SELECT Code FROM PRICE_TYPE WHERE GUID='"+priceTypeGuid+"'");
				if ((typeCodeStr != null) && (AppUtils.isNumeric(typeCodeStr))) {
					priceTypeCode = Integer.parseInt(typeCodeStr);
				}			
			}
			
		} catch (Exception e) {
			// Fields assigned before the failure keep their new values, the rest their previous
			// ones; the list is not reloaded.
			AppUtils.showMessage("Ош.onResume: " + e.getMessage(), this);
			return;
		}
		
		// Reached only when every header value was read without an exception.
		reloadItems();
	}


}
