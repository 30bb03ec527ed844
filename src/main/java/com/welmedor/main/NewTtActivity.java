/*
 * Lets a user create or edit a new trade point. onCreate builds the form and fills four spinners
 * from catalog tables. If a GUID arrives in the intent or the saved state, onCreate loads that row
 * of DOCUMENT_NEW_TRADE_POINTS into the widgets. saveDocument reads the same widgets back into a
 * row that replaces any row with the same key, and when posting it also writes a linked row into
 * CATALOG_TRADE_POINTS. The document GUID, the generated number, the coordinates and the
 * contractor GUID (kept in contractorEdit's tag) are shared by loading, saving and
 * onSaveInstanceState, so onCreate must have bound every widget before any save runs.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmedor.custom.CatalogAdapter;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.prefs.PrefsTrade;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

public class NewTtActivity extends Activity {
	private EditText nameEdit;
	private EditText contractorEdit;
	private EditText numberEdit;
	private EditText remarkEdit;
	private Spinner organizationSpinner;
	private Spinner priceTypeSpinner;
	private Spinner payTypeSpinner;
	private Spinner deliveryTypeSpinner;
	private TextView headerTextView;
	
	/**
	 * Generated fresh in onCreate and replaced by the requested GUID only when that row is found.
	 * It is the key for both inserts, so saving repeatedly overwrites one document instead of
	 * adding copies.
	 */
	private String documentGuid;
	
	/**
	 * Stays 0 when there is no fix. saveDocument writes a coordinate only when it is above zero,
	 * so 0 leaves the column out of the row.
	 */
	public double latitude = 0;
	public double longitude = 0;

	private final DecimalFormat amountFormat = new DecimalFormat("#0.00");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
	
	private DialogInterface.OnClickListener exitListener = new ExitConfirmListener(this);
	/**
	 * Null until a row is loaded or the first save generates a number; later saves reuse it, so
	 * the number does not change between saves.
	 */
	private String docNumber;
	/**
	 * Holds the IsPost value of a loaded document; it stays 0 for a new one.
	 */
	int postStatus = 0;
	
	/**
	 * isPost goes into IsPost, and any value above zero also triggers the catalog write. The
	 * result is true whenever no exception is thrown; the insert's row id only decides whether the
	 * catalog row is written.
	 */
	public final boolean saveDocument(final int isPost){
		boolean b = false;
		try {
			final ContentValues values = new ContentValues();
			
			final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String xStartTime = timestampFormat.format(System.currentTimeMillis());
			// The sum is formatted as an epoch time, so the offset has to carry the whole
			// difference between the boot clock and the server's epoch time, not just a small
			// correction.
			if(AppUtils2.serverTimeOffset>0) xStartTime = timestampFormat.format(SystemClock.elapsedRealtime() + AppUtils2.serverTimeOffset);
			//значит новый документ
			if(docNumber == null){
				// A random 0–98 in hex (one or two digits) followed by the epoch seconds in hex
				// minus their first two digits; e.g. random 10 and seconds 0x66a1b2c3 give "a" +
				// "a1b2c3", which padLeftZeros takes to 8 characters after "NEWTT".
				String dt = Long.toHexString((new Random()).nextInt(99))
						+ Long.toHexString(System.currentTimeMillis()/1000).substring(2);
				docNumber = "NEWTT" + AppUtils2.padLeftZeros(dt, 8);
			}
			
			values.put("GUID", documentGuid);
			values.put("DT", xStartTime);//Дата время
			values.put("IsPost", isPost);
			values.put("DocNumber", docNumber);
			// Only this spinner is checked with instanceof; the other spinners cast their
			// selection straight to SpinnerItem.
			if(organizationSpinner.getSelectedItem()!=null
					&& organizationSpinner.getSelectedItem() instanceof SpinnerItem)
				values.put("A02", ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid());
			
			values.put("A03", nameEdit.getText().toString());
			// The contractor GUID comes from the tag, not the visible text, so a typed name with
			// no picked contractor saves no A04.
			if(contractorEdit.getTag()!=null)
				values.put("A04", contractorEdit.getTag().toString());
			// A non-numeric entry is dropped. Because CONFLICT_REPLACE deletes and reinserts the
			// row, any earlier A06 value is lost rather than kept.
			if(AppUtils2.isNumeric(numberEdit.getText().toString()) )
				values.put("A06", numberEdit.getText().toString());
			if(priceTypeSpinner.getSelectedItem()!=null){
				SpinnerItem spinnerItem =((SpinnerItem)priceTypeSpinner.getSelectedItem()); 
				values.put("A07", spinnerItem.getGuid());
			}
			values.put("A011", remarkEdit.getText().toString());
			
			if(latitude > 0) values.put("A014", latitude);
			if(longitude > 0) values.put("A015", longitude);
			
			values.put("A016", 100);
			
			if(payTypeSpinner.getSelectedItem()!=null)
				values.put("A019", ((SpinnerItem)payTypeSpinner.getSelectedItem()).getGuid());
			if(deliveryTypeSpinner.getSelectedItem()!=null)
				values.put("A020", ((SpinnerItem)deliveryTypeSpinner.getSelectedItem()).getGuid());
			
			// Links the document to the most recent visit whose endTime is still null; with no
			// open visit, Parent_GUID is left out.
			final String trGuid = AppUtils2.getTableStringValue(this,"SELECT Visit_GUID FROM TT_VISIT_LOG WHERE endTime IS NULL AND Visit_GUID IS NOT NULL ORDER BY fid DESC LIMIT 1");
			if(trGuid!=null) values.put("Parent_GUID", trGuid);
			
			final long newDocID = AppUtils2.dbHelper.getWritableDatabase().insertWithOnConflict("DOCUMENT_NEW_TRADE_POINTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			// The catalog row reuses the same form values under different column names, for
			// example organization goes to A021 and remark to A07. A019 holds the document GUID,
			// which ties the catalog entry back to its document.
			if(newDocID > -1 && isPost>0){
				values.clear();
				values.put("GUID", documentGuid);
				if(organizationSpinner.getSelectedItem()!=null
						&& organizationSpinner.getSelectedItem() instanceof SpinnerItem)
					values.put("A021", ((SpinnerItem)organizationSpinner.getSelectedItem()).getGuid());
				
				values.put("Name", nameEdit.getText().toString());
				if(contractorEdit.getTag()!=null)
					values.put("A02", contractorEdit.getTag().toString());
				if(AppUtils2.isNumeric(numberEdit.getText().toString()) )
					values.put("A012", numberEdit.getText().toString());
				if(priceTypeSpinner.getSelectedItem()!=null){
					SpinnerItem spinnerItem =((SpinnerItem)priceTypeSpinner.getSelectedItem()); 
					values.put("A08", spinnerItem.getGuid());
				}
				values.put("A07", remarkEdit.getText().toString());
				
				if(latitude > 0) values.put("A09", latitude);
				if(longitude > 0) values.put("A010", longitude);
				values.put("A019", documentGuid);
				AppUtils2.dbHelper.getWritableDatabase().insertWithOnConflict("CATALOG_TRADE_POINTS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			
			// Only isPost equal to 1 reports "posted"; 0 and any other value report "saved".
			String message = getString(StringRes.msg_document) + " " + getString(StringRes.msg_saved).toLowerCase() + "!";
			if(isPost == 1)
				message = getString(StringRes.msg_document) + " " + getString(StringRes.msg_posted).toLowerCase() + "!";
			AppUtils2.showToast(this, message, true);
			b = true;
		}
		catch (Exception e) {
			// On failure the user gets no toast; the error is only logged and false is returned.
			AppUtils2.sendLogInBackground("Ош.Save: " + e.getMessage(), this);
		}
		return b;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, as when the picker is left without choosing, changes nothing. Request
		// code 1 fills the contractor name and puts its GUID in the tag that saveDocument reads.
		if(data != null){
			switch (requestCode) {
			case 1:
				contractorEdit.setText(data.getStringExtra("Name"));
				contractorEdit.setTag(data.getStringExtra("GUID"));
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes directly; closing is left to exitListener once the user confirms.
		AppUtils2.showConfirmDialog(this, exitListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.new_tt);
		// An intent GUID takes precedence over the one kept in the saved state.
		String requestedGuid = getIntent().getStringExtra("GUID");
		if(requestedGuid == null && savedInstanceState != null)
			requestedGuid = savedInstanceState.getString("GUID");
		final String requestedDocGuid = requestedGuid;
		// A new key is made up front and kept unless the requested row is actually found below.
		documentGuid = AppUtils2.generateGuid("DOCUMENT_NEW_TRADE_POINTS");

		SpinnerItem defaultSpinnerItem = new SpinnerItem("", getString(StringRes.empty_item_name));
		
		long xStartTime = System.currentTimeMillis();
		// Uses the same clock rule as saveDocument, so the header time matches the saved DT of a
		// new document.
		if(AppUtils2.serverTimeOffset>0) xStartTime = SystemClock.elapsedRealtime() + AppUtils2.serverTimeOffset;

		double[] coordinates = AppUtils2.getLastGpsLocation(this, true);//координаты

		if(coordinates!=null){
			// getLastGpsLocation returns [longitude, latitude].
			latitude = coordinates[1];
			longitude = coordinates[0];
		}
		else if(requestedDocGuid==null){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			final String title_text = getString(StringRes.coordinates_dialog_title);
			builder1.setTitle(title_text);
			final String[] items = {getString(StringRes.option_retry), getString(StringRes.new_trade_point) + " ("
					+ getString(StringRes.no_coordinates).toLowerCase() + ")", getString(StringRes.option_cancel)};
			builder1.setItems(items, new SaveOptionListener(this));
			builder1.show();
		}

		ArrayAdapter.createFromResource(this, ArrayRes.new_tt_items, android.R.layout.simple_spinner_item);
		
		headerTextView = (TextView) findViewById(IdRes.header_text);
		headerTextView.setText(getString(StringRes.new_trade_point) + " " + getString(StringRes.dated) + " " + dateFormat.format(xStartTime));
			
		nameEdit = (EditText) findViewById(IdRes.name_edit);
					
		organizationSpinner = (Spinner) findViewById(IdRes.organization_spinner);
		final CatalogAdapter organizationAdapter = AppUtils2.createTableAdapter(this, "CATALOG_ORGANIZATION", "GUID", "Name", null);
		organizationSpinner.setAdapter(organizationAdapter);
		// Preselects the organization whose GUID getConstant1C returns for this key; indexOfGuid
		// maps that GUID to a spinner position.
		organizationSpinner.setSelection(organizationAdapter.indexOfGuid(AppUtils2.getConstant1C(this, "13FAF2A0-3D1E-469E-BC53-CDADA6AC1375")));

		contractorEdit = (EditText) findViewById(IdRes.contractor_edit);
		contractorEdit.setOnClickListener(new ContractorPickListener(this));
		
		numberEdit = (EditText) findViewById(IdRes.number_edit);

		priceTypeSpinner = (Spinner) findViewById(IdRes.price_type_spinner);
		final CatalogAdapter priceTypeAdapter = AppUtils2.createTableAdapter(this, "PRICE_TYPE", "GUID", "Name", null);
		priceTypeSpinner.setAdapter(priceTypeAdapter);

		payTypeSpinner = (Spinner) findViewById(IdRes.pay_type_spinner);
		final CatalogAdapter payTypeAdapter = AppUtils2.createTableAdapter(this, "DOCUMENT_PAY_TYPE_TYPE", "GUID", "Name", null);
		payTypeSpinner.setAdapter(payTypeAdapter);

		deliveryTypeSpinner = (Spinner) findViewById(IdRes.delivery_type_spinner);
		final CatalogAdapter deliveryTypeAdapter = AppUtils2.createTableAdapter(this, "CATALOG_DELIVERY_TYPE", "GUID", "Name", null);
		deliveryTypeSpinner.setAdapter(deliveryTypeAdapter);

		remarkEdit = (EditText) findViewById(IdRes.remark_edit);

		// Copies the saved GUID into the intent so that a later recreation finds it there first.
		if(savedInstanceState != null && savedInstanceState.keySet()!= null && savedInstanceState.keySet().contains("GUID") && getIntent().getStringExtra("GUID")==null)
			getIntent().putExtra("GUID", savedInstanceState.getString("GUID"));

		//значит не новый документ
		if(requestedDocGuid != null){
			// The strftime expression returns epoch seconds, later multiplied by 1000 for the
			// header. Columns 0–9 are read by position, so the select list order must match those
			// reads. IFNULL makes an empty A06 show as "0".
			final String selectSQL = "SELECT strftime('%s',T1.DT,'utc'),T1.A02,T1.A04,T2.Name,T1.A03"
					+ ",IFNULL(T1.A06,0),T1.A07,T1.A011,T1.A019,T1.A020,T1.IsPost AS IsPost"
					+ ", T1.A014 AS lat, T1.A015 AS lon, T1.DocNumber AS DocNumber "
					+ "FROM DOCUMENT_NEW_TRADE_POINTS AS T1 "
					+ "LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T1.A04=T2.GUID "
					+ "WHERE T1.GUID = ? LIMIT 1";
			
			final Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(selectSQL, new String[]{requestedDocGuid});
			// If no row matches, the form stays at its defaults and the generated GUID is kept, so
			// a save creates a new document.
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				this.documentGuid = requestedDocGuid;
				
				latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
				longitude = cursor.getDouble(cursor.getColumnIndex("lon"));
				
				postStatus = cursor.getInt( cursor.getColumnIndex("IsPost") );
				docNumber = cursor.getString( cursor.getColumnIndex("DocNumber") );
				
				headerTextView.setText(getString(StringRes.new_trade_point) + " " + getString(StringRes.dated) + " "
						+ dateFormat.format(cursor.getLong(0) * 1000));
				
				CatalogAdapter currentOrganizationAdapter = (CatalogAdapter)organizationSpinner.getAdapter();
				organizationSpinner.setSelection(currentOrganizationAdapter.indexOfGuid(cursor.getString(1)));
				
				contractorEdit.setText(cursor.getString(3));
				contractorEdit.setTag(cursor.getString(2));
				
				nameEdit.setText(cursor.getString(4));
				
				numberEdit.setText(cursor.getString(5));
				
				CatalogAdapter pricesAdapter = (CatalogAdapter)priceTypeSpinner.getAdapter();
				priceTypeSpinner.setSelection(pricesAdapter.indexOfGuid(cursor.getString(6)));
				
				remarkEdit.setText(cursor.getString(7));
				
				CatalogAdapter currentPayTypeAdapter = (CatalogAdapter)payTypeSpinner.getAdapter();
				payTypeSpinner.setSelection(currentPayTypeAdapter.indexOfGuid(cursor.getString(8)));
				
				CatalogAdapter currentDeliveryAdapter = (CatalogAdapter)deliveryTypeSpinner.getAdapter();
				deliveryTypeSpinner.setSelection(currentDeliveryAdapter.indexOfGuid(cursor.getString(9)));
			}
			if(cursor!=null && (!cursor.isClosed()))
				cursor.close();
		}
		
		// The contractor tag from the saved state is used only when loading did not set one, so
		// the stored row wins over the saved state.
		if(savedInstanceState != null
				&& savedInstanceState.keySet()!= null
				&& savedInstanceState.keySet().contains("editTextContractor")
				&& contractorEdit.getTag() == null)
			contractorEdit.setTag(savedInstanceState.getString("editTextContractor"));
		
		//Кнопки
		findViewById(IdRes.save_button).setOnClickListener(new SaveButtonListener(this));
		findViewById(IdRes.cancel_button).setOnClickListener(new CancelButtonListener(this));
	}
	
		//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(MenuRes.new_tt_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean issued = true;

        Intent intent = new Intent("refresh_tab");
        intent.putExtra("tab", StringRes.tab_new_trade_points);
        // On API 34 and above, restricts the refresh broadcast to this app's own package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(getPackageName());
        }

        // Save-and-close posts with isPost 1 and finishes only if the save succeeded. Plain save
        // stores with isPost 0 and broadcasts the refresh whatever the result.
        if (item.getItemId() == StringRes.menu_save_close) { // save and close
            if (saveDocument(1)) {
                sendBroadcast(intent);
                finish();
            }
        } else if (item.getItemId() == StringRes.menu_save) { // save and stay
            saveDocument(0);
            sendBroadcast(intent);
        } else if (item.getItemId() == StringRes.menu_close) { // Close
            finish();
        } else {
            issued = false;
        }

        return issued;
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// On recreation this GUID is treated as a requested document. It is restored only if its
		// row exists, so an unsaved new form gets a fresh GUID after rotation.
		outState.putString("GUID", documentGuid);
		if(contractorEdit.getTag() != null)
			outState.putString("editTextContractor", contractorEdit.getTag().toString());
	}
}
