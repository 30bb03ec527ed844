/*
 * Edits a global filter kept in public static fields that other screens read: an on/off flag, a
 * date range, an active-only flag and GUIDs of contractor, trade point, contract and delivery
 * type. onCreate first sets the controls to default bounds for today, then overlays the stored
 * static values. onDestroy copies the controls back into the statics, whichever way the screen
 * closes, and then sends refresh broadcasts. Date fields keep their value as milliseconds in the
 * view tag, which showDateTimeDialog reads and hands to DateTimePickerOkListener. A contractor
 * picked elsewhere comes back through onActivityResult with request code 1, which also reloads the
 * dependent trade point and contract spinners.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.DateTimePicker;
import com.welmedor.custom.SpinnerItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Класс фильтра
 *
 */
public class FilterActivity extends Activity {
	
	/*
	 * Параметры фильтра, доступные из других классов
	 */
	public static boolean filterEnabled = false; 
	/**
	 * 0 means no lower bound; onCreate restores only positive values, and onDestroy writes 0 when
	 * the bound is unchecked.
	 */
	public static long filterDateFrom = 0;
	public static long filterDateTo = 0;
	public static boolean filterActiveOnly = false;
	/**
	 * null means no contractor restriction; the same holds for the three GUID fields below.
	 */
	public static String filterContractorGuid = null;
	public static String filterTradePointGuid = null;
	public static String filterContractGuid = null;
	public static String filterDeliveryTypeGuid = null;
	
	//Чекбоксы
	private CheckBox dateRangeCheck;
	private CheckBox fromDateCheck;
	private CheckBox toDateCheck;
	private CheckBox activeOnlyCheck;
	private CheckBox contractorCheck;
	private CheckBox tradePointCheck;
	private CheckBox contractCheck;
	private CheckBox deliveryTypeCheck;
	
	//От даты
	EditText fromDateField;
	
	//До даты
	EditText toDateField;
	
	//Контрагент
	private EditText contractorField;
	
	//Торговая точка
	private Spinner tradePointSpinner;
	
	//Договор
	private Spinner contractSpinner;
	
	//Способ доставки
	private Spinner deliveryTypeSpinner;
	
	//Кнопки
	private Button okButton;
	private Button cancelButton;
	
	//Формат отображения даты и времени
	final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	/*
	 * Функция, показывающая диалог выбора даты и времени для поля
	 * @param activity экран фильтра
	 * @param field поле, в тег которого записано время в миллисекундах
	 */
	static void showDateTimeDialog(FilterActivity activity, EditText field) {
		// The picker is reset and then moved to the field's time only when the tag holds a Long;
		// any other tag leaves the reset value.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DateTimePicker picker = new DateTimePicker(activity);
		picker.reset();
		if (field.getTag() instanceof Long) {
			picker.setDateTime(((Long)field.getTag()).longValue());
		}
		builder.setView(picker);
		builder.setTitle(R.string.filter_date_dialog_title);
		// Cancel has no listener, so the field keeps its previous tag and text.
		builder.setPositiveButton(android.R.string.ok, new DateTimePickerOkListener(activity, picker, field));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	/*
	 * Функция, включающая/отключающая поля фильтрации целиком
	 * @param newState новое состояние
	 */
	final void setFiltersEnabled(boolean newState) {
		// Only the flag changes at once; the other statics are written when the screen is
		// destroyed.
		filterEnabled = newState;
		LinearLayout filter_view = (LinearLayout)findViewById(R.id.filter_view_items);
		View v = null;
		if (filter_view != null) {
			// Only direct children of the container are switched; views nested in inner layouts
			// keep their state.
			for (int i = 0; i < filter_view.getChildCount(); i++) {
				v = (View)filter_view.getChildAt(i);
				if (v instanceof CheckBox) {
					((CheckBox)v).setEnabled(newState);
				}
				if (v instanceof EditText) {
					((EditText)v).setEnabled(newState);
				}
				if (v instanceof Spinner) {
					((Spinner)v).setEnabled(newState);
				}
				if (v instanceof Button) {
					((Button)v).setEnabled(newState);
				}
			}
		}
	}
	
	/*
	 * Функция, принимающая результаты из выбора контрагента
	 * @param requestCode код запроса
	 * @param resultCode код результата
	 * @param data данные интента
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent leaves the fields as they are. resultCode is not checked, which lets
		// onCreate call this method with RESULT_CANCELED to restore a saved contractor.
		if (data != null) {
			if (requestCode == 1) {
				contractorField.setText(data.getStringExtra("Name"));
				contractorField.setTag(data.getStringExtra("GUID"));
				
				// Empty fallback adapter for when createTableAdapter returns null.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.empty_array, android.R.layout.simple_spinner_item);
				
				//Заполняем список торгтовых точек
				CatalogAdapter catalogAdapter = AppUtils2.createTableAdapter(this, "CATALOG_TRADE_POINTS", "GUID", "Name", "A02='"+data.getStringExtra("GUID")+"'");
				if (catalogAdapter == null) {
					tradePointSpinner.setAdapter(adapter);
				} else {
					tradePointSpinner.setAdapter(catalogAdapter);
				}
				
				//Заполняем список договоров
				catalogAdapter = AppUtils2.createTableAdapter(this, "CATALOG_CONTRACTS AS T1 LEFT JOIN CATALOG_ORGANIZATION AS T2 ON T2.GUID=T1.A05", "T1.GUID", "T1.Name||' '||ifnull(T2.Name,'')", "T1.A02='"+data.getStringExtra("GUID")+"'");
				if (catalogAdapter == null) {
					contractSpinner.setAdapter(adapter);
				} else {
					contractSpinner.setAdapter(catalogAdapter);
				}
			}
		}
	}
	
	/*
	 * Функция, определяющая выход из фильтра (при нажатии аппаратной кнопки)
	 */
	@Override
	public void onBackPressed() {
		// Back only finishes; onDestroy still copies the current controls into the static fields.
		finish();
	}
	
	/*
	 * Функция, инициализирующая фильтр
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme has to be chosen before setContentView; with "as_dialog" the screen uses the
		// Dialog theme, otherwise it drops the title bar.
		if ((getIntent() != null) && (getIntent().getBooleanExtra("as_dialog", false))) {
			setTheme(android.R.style.Theme_Dialog);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		setContentView(R.layout.filter);
		
		//Значения фильтра по умолчанию
		Calendar defVal = Calendar.getInstance();
		// The defaults cover today in local time, from 00:00:00.000 to 23:59:59.000, one second
		// short of the next midnight.
		defVal.set(Calendar.HOUR_OF_DAY, 0);
		defVal.set(Calendar.MINUTE, 0);
		defVal.set(Calendar.SECOND, 0);
		defVal.set(Calendar.MILLISECOND, 0);
		long defFrom = defVal.getTimeInMillis();
		defVal.set(Calendar.HOUR_OF_DAY, 23);
		defVal.set(Calendar.MINUTE, 59);
		defVal.set(Calendar.SECOND, 59);
		defVal.set(Calendar.MILLISECOND, 0);
		long defTo = defVal.getTimeInMillis();
		
		//Переход к просмотру журнала по кнопке
		findViewById(R.id.edit_button_back_to_journal).setOnClickListener(new FilterToJournalListener(this));
		
		//Галочка даты
		dateRangeCheck = (CheckBox)findViewById(R.id.filter_date_check);
		dateRangeCheck.setOnCheckedChangeListener(new FilterCheckedListener(this));
		
		//Дата От
		fromDateField = (EditText)findViewById(R.id.filter_date_from);
		// The tag is autoboxed to a Long, which onDestroy and showDateTimeDialog both rely on when
		// they read it back.
		fromDateField.setTag(defFrom);
		fromDateField.setText(dateFormat.format(defFrom));
		fromDateField.setOnClickListener(new FromDateClickListener(this));
		
		//Дата До
		toDateField = (EditText)findViewById(R.id.filter_date_to);
		toDateField.setTag(defTo);
		toDateField.setText(dateFormat.format(defTo));
		toDateField.setOnClickListener(new ToDateClickListener(this));
		
		//Контрагент
		contractorField = (EditText)findViewById(R.id.filter_contractor_list);
		contractorField.setOnClickListener(new OpenContractorClickListener(this));
		
		//Торговая точка
		tradePointSpinner = (Spinner)findViewById(R.id.filter_trade_point_list);
		
		//Договор
		contractSpinner = (Spinner)findViewById(R.id.filter_contract_list);
		
		//Способ доставки
		deliveryTypeSpinner = (Spinner)findViewById(R.id.filter_delivery_type_list);
		
		//Связываем переменные чекбоксов с чекбоксами на форме
		fromDateCheck = (CheckBox)findViewById(R.id.filter_from_date_check);
		toDateCheck = (CheckBox)findViewById(R.id.filter_to_date_check);
		activeOnlyCheck = (CheckBox)findViewById(R.id.filter_active_only);
		contractorCheck = (CheckBox)findViewById(R.id.filter_use_contractor);
		tradePointCheck = (CheckBox)findViewById(R.id.filter_use_tp);
		contractCheck = (CheckBox)findViewById(R.id.filter_use_contract);
		deliveryTypeCheck = (CheckBox)findViewById(R.id.filter_use_delivery_type);
		
		//Кнопки ОК и Отмена
		okButton = (Button)findViewById(R.id.filter_button_ok);
		okButton.setOnClickListener(new FilterConfirmClickListener(this));
		cancelButton = (Button)findViewById(R.id.filter_button_cancel);
		cancelButton.setOnClickListener(new CloseFilterListener(this));
		
		//Отображаем либо не отображаем, разблокируем и заполняем элементы управления
		setFiltersEnabled(filterEnabled);
		// The stored flag drives the enabled state of the controls and the master checkbox
		// together.
		dateRangeCheck.setChecked(filterEnabled);
		
		// A stored value of 0 leaves the default bound for today and the checkbox unchecked.
		if (filterDateFrom > 0) {
			fromDateCheck.setChecked(true);
			fromDateField.setTag(filterDateFrom);
			fromDateField.setText(dateFormat.format(filterDateFrom));
		}
		
		if (filterDateTo > 0) {
			toDateCheck.setChecked(true);
			toDateField.setTag(filterDateTo);
			toDateField.setText(dateFormat.format(filterDateTo));
		}
		
		activeOnlyCheck.setChecked(filterActiveOnly);
		
		if (filterContractorGuid != null) {
			contractorCheck.setChecked(true);
			Intent tmp = new Intent();
			tmp.putExtra("Name", AppUtils2.getTableStringValue(this, "SELECT Name FROM CATALOG_CONTRACTORS WHERE GUID='"+filterContractorGuid+"'"));
			tmp.putExtra("GUID", filterContractorGuid);
			// Routes through the normal result path so that the contractor's name, tag and
			// dependent spinners are filled. It must run before the trade point and contract
			// restores, which need those adapters.
			onActivityResult(1, RESULT_CANCELED, tmp);
		}
		if (filterTradePointGuid != null) {
			// A spinner without an adapter skips the restore, and its checkbox stays unchecked, so
			// onDestroy clears that GUID.
			if (tradePointSpinner.getAdapter() != null) {
				tradePointCheck.setChecked(true);
				tradePointSpinner.setSelection(((CatalogAdapter)tradePointSpinner.getAdapter()).indexOfGuid(filterTradePointGuid));
			}
		}
		if (filterContractGuid != null) {
			if (contractSpinner.getAdapter() != null) {
				contractCheck.setChecked(true);
				contractSpinner.setSelection(((CatalogAdapter)contractSpinner.getAdapter()).indexOfGuid(filterContractGuid));
			}
		}
		if (filterDeliveryTypeGuid != null) {
			if (deliveryTypeSpinner.getAdapter() != null) {
				deliveryTypeCheck.setChecked(true);
				deliveryTypeSpinner.setSelection(((CatalogAdapter)deliveryTypeSpinner.getAdapter()).indexOfGuid(filterDeliveryTypeGuid));
			}
		}
		
		if (AppUtils2.getVersionCode(this) == 31) {
			// Hiding these controls does not uncheck them, so a restored trade point or contract
			// selection is still saved in onDestroy.
			tradePointCheck.setVisibility(View.GONE);
			tradePointSpinner.setVisibility(View.GONE);
			contractCheck.setVisibility(View.GONE);
			contractSpinner.setVisibility(View.GONE);
		}
		
		String deliveryFlag = AppUtils2.getConstant1C(this, "EA614964-30B8-4065-BD65-940E38DB1F31");
		// A flag of "1" shows the delivery type controls with the layout's label; any value longer
		// than one character shows them and also becomes the checkbox text. Other values leave
		// visibility as set in the layout.
		if ((deliveryFlag != null) && (deliveryFlag.equalsIgnoreCase("1") || (deliveryFlag.length() > 1))) {
			deliveryTypeCheck.setVisibility(View.VISIBLE);
			if (deliveryFlag.length() > 1) {
				deliveryTypeCheck.setText(deliveryFlag);
			}
			deliveryTypeSpinner.setVisibility(View.VISIBLE);
			
			CatalogAdapter deliveryTypeAdapter = AppUtils2.createTableAdapter(this, "CATALOG_DELIVERY_TYPE", "GUID", "Name", null);
			// The adapter is attached here, after the saved delivery type was handled above, and
			// the selection becomes index 1 when there are at least two items.
			deliveryTypeSpinner.setAdapter(deliveryTypeAdapter);
			if (deliveryTypeAdapter.getCount() > 1) {
				deliveryTypeSpinner.setSelection(1);
			}
		}
		
		// Opened from the route tab, which passes the route string id as "tabId", the screen keeps
		// only the date and delivery type controls visible; the hidden checkboxes are still read
		// in onDestroy.
		if (getIntent() != null && getIntent().getIntExtra("tabId", 0) == R.string.tab_route) {
			activeOnlyCheck.setVisibility(View.GONE);
			contractorCheck.setVisibility(View.GONE);
			contractorField.setVisibility(View.GONE);
			tradePointCheck.setVisibility(View.GONE);
			tradePointSpinner.setVisibility(View.GONE);
			contractCheck.setVisibility(View.GONE);
			contractSpinner.setVisibility(View.GONE);
		}
		
	}
	
	/*
	 * Функция, создающая меню
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter_menu, menu);
		return true;
	}
	
	/*
	 * Функция, сохраняющая введённые параметры фильтра
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each criterion is saved only when the filter is enabled and its checkbox is checked;
		// otherwise it is reset to 0, null or false, so disabling the filter clears every
		// criterion.
		if (filterEnabled && fromDateCheck.isChecked()) {
			filterDateFrom = ((Long)fromDateField.getTag()).longValue();
		} else {
			filterDateFrom = 0;
		}
		if (filterEnabled && toDateCheck.isChecked()) {
			filterDateTo = ((Long)toDateField.getTag()).longValue();
		} else {
			filterDateTo = 0;
		}
		if (filterEnabled && contractorCheck.isChecked() && contractorField.getTag() != null) {
			filterContractorGuid = (String)contractorField.getTag();
		} else {
			filterContractorGuid = null;
		}
		// The selected SpinnerItem's GUID is stored as the filter value; a spinner with no
		// selection clears it.
		if (filterEnabled && tradePointCheck.isChecked() && tradePointSpinner.getSelectedItem() != null) {
			filterTradePointGuid = ((SpinnerItem)tradePointSpinner.getSelectedItem()).getGuid();
		} else {
			filterTradePointGuid = null;
		}
		if (filterEnabled && contractCheck.isChecked() && contractSpinner.getSelectedItem() != null) {
			filterContractGuid = ((SpinnerItem)contractSpinner.getSelectedItem()).getGuid();
		} else {
			filterContractGuid = null;
		}
		if (filterEnabled && deliveryTypeCheck.isChecked() && deliveryTypeSpinner.getSelectedItem() != null) {
			filterDeliveryTypeGuid = ((SpinnerItem)deliveryTypeSpinner.getSelectedItem()).getGuid();
		} else {
			filterDeliveryTypeGuid = null;
		}
		if (filterEnabled && activeOnlyCheck.isChecked()) {
			filterActiveOnly = true;
		} else {
			filterActiveOnly = false;
		}
		
		//Рассылаем уведомление об обновлении данных
		AppUtils2.sendRefreshBroadcasts(this);
	}
	
	/*
	 * Закрываем фильтр в меню
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item id is compared with a string resource id; only that item closes the
		// screen.
		if (item.getItemId() == R.string.dialog_button_cancel) {
			finish();
			return true;
		} else {
			return false;
		}
	}
}
