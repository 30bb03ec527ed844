/*
 * Builds a form at run time from the parallel "headers" and "fields" arrays in the intent, then
 * fills it from one row of the named table, found by GUID. Each entry becomes a label plus either
 * an EditText or, for a space-separated spec, a catalog Spinner. Each control is tagged with its
 * column name so that findViewWithTag can match the loaded columns to controls. "allow_edit" then
 * enables or locks every matched control, and both the back button and the quit menu item lead to
 * the journal.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

/**
 * Класс просмотра и редактирования записи
 * 
 */
public class EditActivity extends Activity {

	//Реквизиты
	private String guid = null;
	private String topLabel = null;
	private String fullLabel = null;
	private String tableName = null;
	private String[] fieldNames = null;
	private String[] headers = null;
	/**
	 * The initializer is overwritten in onCreate, where a missing "allow_edit" extra means
	 * read-only.
	 */
	private boolean allowEdit = true;
	
	/*
	 * Функция инициализации экрана
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit);
		
		LinearLayout contentView = (LinearLayout)findViewById(R.id.edit_info_list);
		
		//Распаковываем реквизиты из интента
		guid = getIntent().getStringExtra("GUID");
		topLabel = getIntent().getStringExtra("label_top");
		fullLabel = getIntent().getStringExtra("label_full");
		tableName = getIntent().getStringExtra("table_name");
		fieldNames = getIntent().getStringArrayExtra("fields");
		headers = getIntent().getStringArrayExtra("headers");
		allowEdit = getIntent().getBooleanExtra("allow_edit", false);
		// The form is built only when the table name and both arrays exist and have equal length;
		// otherwise it stays empty.
		if ((tableName != null) && (fieldNames != null) && (headers != null) && (headers.length == fieldNames.length)) {
			TextView t = null;
			EditText e = null;
			Spinner b = null;
			String spinner_data[] = null;
			for (int i = 0; i < headers.length; i++) {
				t = new TextView(this);
				t.setTextColor(Color.rgb(0, 74, 153));
				// 5 dp of left padding, converted to pixels with the screen density.
				t.setPadding((int)Math.round(getResources().getDisplayMetrics().density * 5), 0, 0, 0);
				t.setText(headers[i]);
				contentView.addView(t);
				//Поле вида "колонка таблица поле_ключа поле_имени" отображается выпадающим списком
				if (fieldNames[i].contains(" ")) {
					// A spec needs four space-separated parts: column, table, key field and name
					// field. For example "A02 CATALOG_TRADE_POINTS GUID Name" tags the spinner
					// with "A02". Fewer parts throw ArrayIndexOutOfBoundsException.
					spinner_data = fieldNames[i].split(" ");
					b = AppUtils2.getSpinnerByTable(this, spinner_data[1], spinner_data[2], spinner_data[3]);
					b.setTag(spinner_data[0]);
					contentView.addView(b);
				} else {
					e = new EditText(this);
					e.setTag(fieldNames[i]);
					e.setTextColor(Color.BLACK);
					e.setTextSize(14);
					contentView.addView(e);
				}
			}
		}
		
		// Placeholder with an empty GUID and a "not selected" label; this one object is put at the
		// front of each spinner's adapter.
		SpinnerItem new_item = new SpinnerItem("", getString(R.string.item_not_selected_option));
		
		//Заполняем данные
		Cursor cur = null;
		if (guid != null) {
			// The GUID is bound as a parameter, and LIMIT 1 keeps only the first matching row.
			cur = AppUtils2.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM "+tableName+" WHERE GUID = ? LIMIT 1;", new String[]{guid});
			if ((cur != null) && (cur.getCount() > 0)) {
				cur.moveToFirst();
				
				View v = null;
				EditText e = null;
				Spinner b = null;
				CatalogAdapter adapter = null;
				
				// Columns without a control tagged with their name are skipped, so SELECT * may
				// return more columns than the form shows.
				for (int i = 0; i < cur.getColumnCount(); i++) {
					v = contentView.findViewWithTag(cur.getColumnName(i));
					if (v != null) {
						if (v instanceof Spinner) {
							b = (Spinner)v;
							adapter = (CatalogAdapter)b.getAdapter();
							if (adapter != null) 
							{
								// The placeholder is inserted before indexOfGuid runs, so the
								// returned position already counts it.
								adapter.addFirst(new_item);
								b.setSelection(adapter.indexOfGuid(cur.getString(i)));
							}
						}
						if (v instanceof EditText) {
							e = (EditText)v;
							if (e != null) {
								e.setText(cur.getString(i));
							}
						}
						// Focusability and enablement both follow allowEdit, so read-only controls
						// can neither be focused nor changed.
						v.setFocusable(allowEdit);
						v.setEnabled(allowEdit);
					}
				}
			}
			
			if ((cur != null) && (!cur.isClosed())) {
				cur.close();
			}
		}
		
		findViewById(R.id.edit_button_back_to_journal).setOnClickListener(new EditToJournalListener(this));
		
		if (topLabel != null) {
			((TextView)findViewById(R.id.edit_label_top)).setText(topLabel);
		}
		if (fullLabel != null) {
			((TextView)findViewById(R.id.edit_label_full)).setText(fullLabel);
		}
	}
	
	/*
	 * Функция, создающая меню
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_menu, menu);
		return true;
	}
	
	/*
	 * Функция, описывающая действие при выборе пункта меню
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.menu_quit_option) {
			Intent journal = new Intent(getApplicationContext(), JournalActivity.class);
			// CLEAR_TOP brings an existing journal in the task back to the front and finishes the
			// activities above it.
			journal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(journal);
			finish();
			return true;
		} else {
			return false;
		}
	}
}
