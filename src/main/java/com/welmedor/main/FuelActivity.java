/*
 * Edits one fuel document stored in the DOCUMENT_FUEL table. onCreate builds the form and fills
 * three catalog spinners, then either loads the row named by the intent's GUID or prefills a new
 * form from the newest stored row. recalculate turns the counter readings and rate into
 * consumption and a new balance. saveDocument writes every field back under documentGuid, but
 * refuses when postStatus marks the document as locked. A configured constant chooses the mode: at
 * "0" leaving asks for confirmation, otherwise drafts are autosaved at create and pause, and each
 * successful save broadcasts refresh_tab.
 */
package com.welmedor.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

public class FuelActivity extends Activity {

	/**
	 * Built on the first save and then kept, or read from the loaded row, so every later save of
	 * this document reuses the same number.
	 */
	private String docNumber;
	/**
	 * IsPost of the loaded row, 0 for a new form. saveDocument refuses at 4, and at 3 unless a
	 * configured constant is "1"; autosaves run only while it is 0.
	 */
	int postStatus = 0;
	
	/**
	 * DecimalFormat uses the default locale's decimal separator, so callers replace a comma with a
	 * dot after formatting to keep the shown text parseable.
	 */
	final DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");

	private final DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	private TextView headerView, infoView;
	
	private Spinner routeSpinner;
	EditText counterStartInput;
	EditText counterEndInput;

	/**
	 * Key written as GUID on every save: a fresh value from generateGuid in onCreate, replaced by
	 * the intent's GUID when that row exists, and kept across recreation through
	 * onSaveInstanceState.
	 */
	private String documentGuid;
	private Spinner fuelTypeSpinner;
	EditText remainderInput;
	EditText previousBalanceInput;
	EditText costField;
	EditText newBalanceField;
	private EditText remarksField;
	/**
	 * True once the form was loaded from a stored row or saved; it only keeps onCreate from
	 * autosaving an already stored document.
	 */
	private boolean saved = false;
	/**
	 * Cleared after posting so the pause that follows finish does not autosave a draft.
	 */
	private boolean autoSaveOnPause = true;
	EditText ratePercentInput;
	private Spinner fuelCardSpinner;
	private EditText extraField;
	
	// Recalculates consumption from the counters and the resulting fuel balance.
	void recalculate() {
		// Commas become dots so values typed with a comma parse with Double.parseDouble.
		String ratePercent = ratePercentInput.getText().toString().replace(',', '.');
		String counterStart = counterStartInput.getText().toString().replace(',', '.');
		String counterEnd = counterEndInput.getText().toString().replace(',', '.');
		// Checks run in order and the first invalid field stops the method with its error shown;
		// fields that passed have their error cleared.
		if (!AppUtils2.isValidNumber(counterStart)) {
			counterStartInput.setError(getString(StringRes.error_invalid_number));
			return;
		}
		counterStartInput.setError(null);
		if (!AppUtils2.isValidNumber(counterEnd)) {
			counterEndInput.setError(getString(StringRes.error_invalid_number));
			return;
		}
		counterEndInput.setError(null);
		if (!AppUtils2.isValidNumber(ratePercent)) {
			ratePercentInput.setError(getString(StringRes.error_invalid_number));
			return;
		}
		ratePercentInput.setError(null);
		
		// Example: start 1000, end 1150 and rate 10 give distance 150 and consumption 10 * 150 /
		// 100 = 15.0, written to costField.
		double distance = Double.parseDouble(counterEnd) - Double.parseDouble(counterStart);
		double consumption = Double.parseDouble(ratePercent) * distance / 100.0;
		costField.setText(oneDecimalFormat.format(consumption).replace(',', '.'));
		
		String previousBalance = previousBalanceInput.getText().toString().replace(',', '.');
		String remainder = remainderInput.getText().toString().replace(',', '.');
		// Only the remainder is required here; an empty or non-numeric previous balance counts as
		// 0 below.
		if (!AppUtils2.isNumeric(remainder)) {
			remainderInput.setError(getString(StringRes.error_invalid_number));
			return;
		}
		remainderInput.setError(null);
		// Continuing the example with remainder 20 and previous balance 5: difference 20 - 15 = 5,
		// new balance 5 + 5 = 10.0.
		double difference = Double.parseDouble(remainder) - consumption;
		double newBalance = (AppUtils2.isNumeric(previousBalance) ? Double.parseDouble(previousBalance) : 0.0) + difference;
		newBalanceField.setText(oneDecimalFormat.format(newBalance).replace(',', '.'));
	}
	
	public final boolean saveDocument(int isPost, boolean autoSave) {
		try {
			// Locked states end the save with a toast and false before any value is built, so
			// neither manual saves nor autosaves touch such a row.
			if (postStatus == 4 || (postStatus == 3 && !"1".equalsIgnoreCase(AppUtils2.getConstant1C(FuelActivity.this, "8DEB5086-FB67-436E-A5F7-5118CE0DC09E")))) {
				
				AppUtils2.showToast(FuelActivity.this, getString(StringRes.document) + " " + getString(StringRes.posted) + " 1C!", true);
				
				return false;
			}
			
			ContentValues values = new ContentValues();
			// A new format per call keeps this storage timestamp apart from the display format
			// used for the header.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dt = df.format(System.currentTimeMillis());
			// A positive serverTimeOffset is added to elapsedRealtime to get a timestamp based on
			// the server clock instead of the device clock.
			if (AppUtils2.serverTimeOffset > 0) {
				dt = df.format(AppUtils2.serverTimeOffset + SystemClock.elapsedRealtime());
			}
			if (docNumber == null) {
				Random rnd = new Random();
				// Up to two hex digits from nextInt(99), then the hex seconds with the first two
				// characters dropped; an eight-digit seconds value leaves six, so the text has
				// seven or eight characters before padLeftZeros with width 8.
				String tmg = Long.toHexString(rnd.nextInt(99)) + (Long.toHexString(System.currentTimeMillis()/1000).substring(2));
				docNumber = "FUEL-" + AppUtils2.padLeftZeros(tmg, 8);
			}
			values.put("GUID", documentGuid);
			values.put("DT", dt);
			values.put("IsPost", isPost);
			values.put("DocNumber", docNumber);
			// A selection that is not a SpinnerItem leaves its column out of the values.
			if (routeSpinner.getSelectedItem() != null && routeSpinner.getSelectedItem() instanceof com.welmedor.custom.SpinnerItem) {
				values.put("Route_GUID", ((com.welmedor.custom.SpinnerItem)routeSpinner.getSelectedItem()).getGuid());
			}
			if (fuelTypeSpinner.getSelectedItem() != null && fuelTypeSpinner.getSelectedItem() instanceof com.welmedor.custom.SpinnerItem) {
				values.put("A01", ((com.welmedor.custom.SpinnerItem)fuelTypeSpinner.getSelectedItem()).getGuid());
			}
			
			if (fuelCardSpinner.getSelectedItem() != null && fuelCardSpinner.getSelectedItem() instanceof com.welmedor.custom.SpinnerItem) {
				values.put("A09", ((com.welmedor.custom.SpinnerItem)fuelCardSpinner.getSelectedItem()).getGuid());
			}

			// Links the document to the newest visit log entry that has a visit GUID and no end
			// time; with none found, Parent_GUID is left out.
			String parentUID = AppUtils2.getTableStringValue(FuelActivity.this, "SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
			if (parentUID != null) values.put("Parent_GUID", parentUID);
			
			// Field texts are stored exactly as shown, without the comma-to-dot replacement that
			// recalculate applies when reading them.
			values.put("A02", remainderInput.getText().toString());
			values.put("A03", previousBalanceInput.getText().toString());
			values.put("A04", costField.getText().toString());
			values.put("A05", newBalanceField.getText().toString());
			
			values.put("A06", remarksField.getText().toString());
			
			values.put("A07", counterStartInput.getText().toString());
			values.put("A08", counterEndInput.getText().toString());
			
			values.put("A010", extraField.getText().toString());
			
			// For an autosave, matchesStoredRecord decides whether the write is skipped; IsPost
			// and DT are passed separately because DT is new on every call.
			if (autoSave && AppUtils2.matchesStoredRecord(FuelActivity.this, "DOCUMENT_FUEL", values, new String[]{"IsPost", "DT"})) {
				return false;
			}
			
			SQLiteDatabase db = AppUtils2.dbHelper.getWritableDatabase();
			
			// CONFLICT_REPLACE makes an insert that hits a table constraint replace the stored row
			// instead of failing.
			db.insertWithOnConflict("DOCUMENT_FUEL", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	
			String msg = getString(StringRes.document) + " " + getString(StringRes.saved).toLowerCase() + "!";
			AppUtils2.showToast(FuelActivity.this, isPost == 1 ? getString(StringRes.document) + " " + getString(StringRes.posted).toLowerCase() + "!" : msg, true);
			saved = true;
			return true;
			
		} catch (Exception e) {
			// Any failure, including one from the database, is logged in the background and
			// reported as false, so callers send no refresh broadcast.
			AppUtils2.sendLogInBackground("Ош.Save: " + e.getMessage(), FuelActivity.this);
			return false;
		}
	}
	
	@Override
	public void onBackPressed() {

		// The same constant that enables autosave: at "0" nothing is autosaved, so leaving goes
		// through a confirmation dialog handled by discardListener.
		if ("0".equalsIgnoreCase(AppUtils2.getConstant1C(FuelActivity.this, "03E9FA13-65E0-4DC3-9F7B-30EFF0670B4B"))) {
			AppUtils2.showConfirmDialog(FuelActivity.this, discardListener);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Field initializers run at construction, so both listeners exist before onCreate attaches
	 * recalcWatcher.
	 */
	private DialogInterface.OnClickListener discardListener = new DiscardDialogListener(this);

	private TextWatcher recalcWatcher = new RecalcTextWatcher(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_fuel);
		
		String docGuid = getIntent().getStringExtra("GUID");
		
		// A new key is generated first and replaced only when a stored row for the intent's GUID
		// is found below.
		documentGuid = AppUtils2.generateGuid("DOCUMENT_FUEL");
		
		SpinnerItem defItem = new SpinnerItem("", getString(StringRes.not_selected));
		
		long curDT = System.currentTimeMillis();
		if (AppUtils2.serverTimeOffset > 0) curDT = AppUtils2.serverTimeOffset + SystemClock.elapsedRealtime();
		
		headerView = ((TextView) findViewById(IdRes.fuel_header));
		headerView.setText(getString(StringRes.fuel) + " " + getString(StringRes.from) + " " + dateFormat.format(curDT));
		
		routeSpinner = (Spinner) findViewById(IdRes.route_spinner);
		CatalogAdapter routeAdapter = AppUtils2.createTableAdapter(FuelActivity.this, "DOCUMENT_ROUTE", "GUID", "DocNumber", null);
		// Each catalog adapter gets the shared not-selected entry at the front before any
		// selection is looked up.
		routeAdapter.addFirst(defItem);
		routeSpinner.setAdapter(routeAdapter);
		if (getIntent().hasExtra("Route_GUID") && getIntent().getStringExtra("Route_GUID") != null) {
			int selectedIndex = routeAdapter.indexOfGuid(getIntent().getStringExtra("Route_GUID"));
			routeSpinner.setSelection(selectedIndex);
		}
		
		counterStartInput = (EditText) findViewById(IdRes.counter_start);
		counterStartInput.addTextChangedListener(recalcWatcher);
		
		counterEndInput = (EditText) findViewById(IdRes.counter_end);
		counterEndInput.addTextChangedListener(recalcWatcher);
		
		infoView = (TextView) findViewById(IdRes.fuel_info);
		
		fuelCardSpinner = (Spinner) findViewById(IdRes.fuel_card_spinner);
		CatalogAdapter fuelCardAdapter = AppUtils2.createTableAdapter(FuelActivity.this, "CATALOG_FUEL_CARDS", "GUID", "Name", null);
		fuelCardAdapter.addFirst(defItem);
		fuelCardSpinner.setAdapter(fuelCardAdapter);
		
		fuelTypeSpinner = (Spinner) findViewById(IdRes.fuel_type_spinner);
		CatalogAdapter fuelTypeAdapter = AppUtils2.createTableAdapter(FuelActivity.this, "CATALOG_FUEL_TYPE", "GUID", "Name", null);
		fuelTypeAdapter.addFirst(defItem);
		fuelTypeSpinner.setAdapter(fuelTypeAdapter);
		
		previousBalanceInput = (EditText) findViewById(IdRes.previous_balance);
		previousBalanceInput.addTextChangedListener(recalcWatcher);
		
		extraField = (EditText) findViewById(IdRes.extra_field);
		
		remainderInput = (EditText) findViewById(IdRes.remainder);
		remainderInput.addTextChangedListener(recalcWatcher);
		
		newBalanceField = (EditText) findViewById(IdRes.new_balance);
		
		ratePercentInput = (EditText) findViewById(IdRes.rate_percent);
		// A numeric configured constant supplies the default rate; otherwise it falls back to 10.
		String zeroWorkingRatePercent = AppUtils2.getConstant1C(FuelActivity.this, "B3035F2E-69A7-4AE7-ACE2-2509C8A7B6EE");
		if (zeroWorkingRatePercent != null && AppUtils2.isNumeric(zeroWorkingRatePercent)) {
			ratePercentInput.setText(zeroWorkingRatePercent);
		} else {
			ratePercentInput.setText("10");
		}
		costField = (EditText) findViewById(IdRes.cost);
		

		remarksField = (EditText) findViewById(IdRes.remarks);

		// After recreation the saved GUID is copied into the intent when the intent has none, so
		// the same document is reloaded. If that key was never saved, no row matches and the new
		// key from generateGuid stays.
		if (savedInstanceState != null && savedInstanceState.keySet() != null && savedInstanceState.keySet().contains("GUID")) {
			if (getIntent().getStringExtra("GUID") == null) {
				getIntent().putExtra("GUID", savedInstanceState.getString("GUID"));
			}
		}
		docGuid = getIntent().getStringExtra("GUID");
		
		if (docGuid != null) {
			// Column 0 is DT converted by strftime to seconds since the epoch, multiplied by 1000
			// for the header; the other values are read by their position in this select list.
			String query = "SELECT strftime('%s',T1.DT,'utc'),T1.A01,T1.A02,T1.A03,T1.A04,T1.A05,T1.A06,T1.A07,T1.A08,T1.IsPost AS IsPost, T1.Route_GUID AS Route_GUID, T1.DocNumber AS DocNumber, T1.A09, T1.A010 FROM DOCUMENT_FUEL AS T1 WHERE T1.GUID = ? LIMIT 1";
			Cursor c = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, new String[]{docGuid});
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();

				documentGuid = docGuid;
				postStatus = c.getInt(c.getColumnIndex("IsPost"));
				
				headerView.setText(getString(StringRes.fuel) + " " + getString(StringRes.from) + " " + dateFormat.format(c.getLong(0)*1000));
				
				int selectedIndex = routeAdapter.indexOfGuid(c.getString(c.getColumnIndex("Route_GUID")));
				routeSpinner.setSelection(selectedIndex);
				
				int selectedFuelType = fuelTypeAdapter.indexOfGuid(c.getString(1));
				fuelTypeSpinner.setSelection(selectedFuelType);
				remainderInput.setText(c.getString(2));
				
				previousBalanceInput.setText(c.getString(3));
				costField.setText(c.getString(4));
				newBalanceField.setText(c.getString(5));
				remarksField.setText(c.getString(6));
				
				counterStartInput.setText(c.getString(7));
				counterEndInput.setText(c.getString(8));

				docNumber = c.getString(11);
				
				selectedIndex = fuelCardAdapter.indexOfGuid(c.getString(12));
				fuelCardSpinner.setSelection(selectedIndex);
				
				extraField.setText(c.getString(13));

				// Marks the loaded row as stored so onCreate does not autosave it again.
				saved = true;
			}
			
			if (c != null && !c.isClosed()) {
				c.close();
			}
		} else {
			// A new form continues from the newest row by DT: its new balance A05 becomes the
			// remainder and its end counter A08 becomes the start counter; IFNULL gives empty
			// strings in place of nulls.
			String query = "SELECT IFNULL(A05,''), IFNULL(A08,''), IFNULL(A01,''), IFNULL(A09,''), IFNULL(A010,'') FROM DOCUMENT_FUEL ORDER BY DT DESC LIMIT 1";
			String[] lastData = AppUtils2.getTableStringRow(this, query);
			
			// Anything other than five values leaves the form untouched.
			if (lastData.length == 5) {
				remainderInput.setText(lastData[0]);
				counterStartInput.setText(lastData[1]);
				
				// The fuel type, card and extra text are carried over only when the previous end
				// counter is non-empty.
				if (lastData[1].length() > 0) fuelTypeSpinner.setSelection(fuelTypeAdapter.indexOfGuid(lastData[2]));
				if (lastData[1].length() > 0) fuelCardSpinner.setSelection(fuelCardAdapter.indexOfGuid(lastData[3]));
				if (lastData[1].length() > 0) extraField.setText(lastData[4]);
				
			}
		}
		
		View saveButton = findViewById(IdRes.save_button);
		SaveClickListener btnSaveClickListener = new SaveClickListener(FuelActivity.this);
		saveButton.setOnClickListener(btnSaveClickListener);
		
		View cancelButton = findViewById(IdRes.cancel_button);
		CancelClickListener btnCancelClickListener = new CancelClickListener(FuelActivity.this);
		cancelButton.setOnClickListener(btnCancelClickListener);
		
		// Autosave at creation needs the constant not to be "0", a form not loaded from storage
		// and a draft status; when saveDocument returns false no broadcast is sent.
		if (!"0".equalsIgnoreCase(AppUtils2.getConstant1C(FuelActivity.this, "03E9FA13-65E0-4DC3-9F7B-30EFF0670B4B")) && !saved && postStatus == 0) {
			AppUtils2.sendLogInBackground("Автосохр. при создании", FuelActivity.this);
			if (saveDocument(0, true)) {
				Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.fuel);
				// From Android 14 the intent is limited to this app's package before it is sent.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					intent.setPackage(getPackageName());
				}                    
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.menu_fuel, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = true;
		
		Intent intent = new Intent("refresh_tab");
		intent.putExtra("tab", StringRes.fuel);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			intent.setPackage(getPackageName());
        }
		
		// Posting saves with IsPost 1 and closes the screen, saving keeps it open, and closing
		// finishes without a save here, though onPause may still autosave a draft.
		if (item.getItemId() == StringRes.action_post) {
			if (saveDocument(1, false)) {
				sendBroadcast(intent);
				autoSaveOnPause = false;
				finish();
			}
		} else if (item.getItemId() == StringRes.action_save) {
			if (saveDocument(0, false)) {
				sendBroadcast(intent);
			}
		} else if (item.getItemId() == StringRes.action_close) {
			finish();
		} else {
			res = false;
		}
		return res;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Skipped after posting, as set in onOptionsItemSelected.
		if (!autoSaveOnPause) return;
			
		// As at create, only a draft is autosaved, so a reopened posted document keeps its IsPost.
		if (!"0".equalsIgnoreCase(AppUtils2.getConstant1C(FuelActivity.this, "03E9FA13-65E0-4DC3-9F7B-30EFF0670B4B")) && postStatus == 0) {
			AppUtils2.sendLogInBackground("Автосохр.", FuelActivity.this);
			if (saveDocument(0, true)) {
				Intent intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringRes.fuel);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					intent.setPackage(getPackageName());
	            }	            
				sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the document key is kept; onCreate reloads the field values from storage through
		// it.
		outState.putString("GUID", documentGuid);
	}

}
