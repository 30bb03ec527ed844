/*
 * Lets the user enter a new trading point and store it in the local trade database. onCreate binds
 * the form and makes a provisional code from the current time. It fills the trade net spinner from
 * the tradenet table, with a blank-code entry first, then restores any saved field text and starts
 * LocationLoadTask. The menu's save item calls saveCurrentTT, which may first add a typed trade
 * net and then writes the clients_tt row. Back and the exit menu item both go through the same
 * confirmation dialog.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvetec.other.ItemAdapter;
import com.selvetec.other.NamedItem;
import com.selvetec.sync.GpsSearchTask;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;

public class seller_new_tt extends Activity {

	/**
	 * lonView and latView hold the coordinates as text; saveCurrentTT reads them back and
	 * onSaveInstanceState keeps them, so they act as the form's coordinate state.
	 */
	TextView lonView, latView;
	GpsSearchTask taskLoader=null;
	private EditText clientCode;
	private EditText clientNameField;
	private EditText commentField;
	EditText addressField;
	Spinner tradeNetSpinner;
	EditText tradeNetField;
	private ImageButton gpsButton;
	private ImageView saveButton;

	/**
	 * Stores every text field and both coordinate views under the keys onCreate checks one by one,
	 * so a recreated activity keeps the typed values and the generated code instead of making a
	 * new one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("editTextTTcod", clientCode.getText().toString());
		outState.putString("textViewLon", lonView.getText().toString());
		outState.putString("textViewLat", latView.getText().toString());
		outState.putString("editTextTTName", clientNameField.getText().toString());
		outState.putString("editTextTradeNet", tradeNetField.getText().toString());
		outState.putString("editTextTTAddress", addressField.getText().toString());
		outState.putString("editTextTTComment", commentField.getText().toString());
	}

	/**
	 * Validates the form and writes it with two SQL statements on the writable trade database. A
	 * failed check is reported through AppUtils.showMessage and stops the save; any exception is
	 * logged and shown instead of being thrown.
	 */
	final void saveCurrentTT() {

		try {
			final NamedItem selectedTradeNet = (NamedItem) tradeNetSpinner.getSelectedItem();
			String tradeNetCode = selectedTradeNet.getCode();
			// An empty code means the prepended new-trade-net entry is selected, so the text typed
			// in tradeNetField becomes the code.
			if (tradeNetCode.length() == 0) {
				tradeNetCode = tradeNetField.getText().toString().trim();
				if (tradeNetCode.length() == 0) {
					AppUtils.showMessage(this, getString(R.string.trade_net), true);
					return;
				} else {
					// The typed text is used as both code and name, with isUser set to 1, and OR
					// IGNORE keeps an existing row with the same code unchanged. This runs before
					// the client name check, so the row stays even if the save stops there.
					final String sql = "INSERT OR IGNORE INTO tradenet (cod,name,isUser) VALUES ('" + tradeNetCode.replaceAll("'", "''") + "','" + tradeNetCode.replaceAll("'", "''")
							+ "',1)";
					AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql);
				}
			}

			// Single quotes are doubled because the values are placed inside SQL string literals,
			// e.g. O'Neil becomes O''Neil.
			String clientNameStr = clientNameField.getText().toString().trim().replaceAll("'", "''");
			if (clientNameStr.length() == 0) {
				AppUtils.showMessage(this, getString(R.string.trade_edit_name), true);
				return;
			} else {
				String addressStr = addressField.getText().toString().trim().replaceAll("'", "''");
				String commentStr = commentField.getText().toString().trim().replaceAll("'", "''");
				// A comma decimal separator becomes a dot, so "37,6175" gives "37.6175", because
				// the value goes into the SQL text as a bare numeric literal.
				String longitudeStr = lonView.getText().toString().replaceAll(",", ".");
				String latitudeStr = latView.getText().toString().replaceAll(",", ".");
				// Anything that fails AppUtils.isNumber, such as an empty view, is stored as 0 so
				// the statement still parses.
				if (!AppUtils.isNumber(longitudeStr)) {
					longitudeStr = "0";
				}
				if (!AppUtils.isNumber(latitudeStr)) {
					latitudeStr = "0";
				}
				// OR REPLACE overwrites a row that conflicts on a unique key, so saving twice with
				// the same code updates the point rather than adding a second one.
				final String sql = "INSERT OR REPLACE INTO clients_tt (cod,tradenet_cod,name,adress_full,longitude,latitude,comment,isUser) VALUES ('"
						+ clientCode.getText().toString().replaceAll("'", "''") + "','" + tradeNetCode.replaceAll("'", "''") + "','" + clientNameStr + "','" + addressStr + "',"
							+ longitudeStr	+ "," + latitudeStr	+ ",'"	+ commentStr + "',1)";
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql);
			
				AppUtils.showMessage(this, getString(R.string.zone_save) + ": " + getString(android.R.string.ok), true);
			}
		} catch (Exception ex) {
			gps_timer.logAsync("Ош.saveCurrentTT: " + ex.getLocalizedMessage(), 0);
			AppUtils.showMessage(this, getString(R.string.trade_error) + ": " + ex.getLocalizedMessage(), true);
		}

	}

	/**
	 * THREAD_POOL_EXECUTOR lets the task run in parallel instead of queueing behind other
	 * AsyncTasks on the default serial executor.
	 */
	public final void loadTradeNetsInBackground() {
		LocationLoadTask loader = new LocationLoadTask(this);
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	/**
	 * Back does not finish the activity directly; it shows the same confirmation as the exit menu
	 * item.
	 */
	@Override
	public void onBackPressed() {
 		showExitDialog();
    	return;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tt);
		lonView = (TextView) this.findViewById(R.id.textViewLon);
		latView = (TextView) this.findViewById(R.id.textViewLat);
		clientCode = (EditText) this.findViewById(R.id.editTextTTcod);
		// The code pattern is two-digit year, month, day, 1–24 hour, minute and second after
		// "new_"; a restored state below replaces it.
		clientCode.setText("new_" + android.text.format.DateFormat.format("yy-MM-dd_kk-mm-ss", System.currentTimeMillis()));
		clientNameField = (EditText) this.findViewById(R.id.editTextTTName);
		tradeNetField = (EditText) this.findViewById(R.id.editTextTradeNet);
		addressField = (EditText) this.findViewById(R.id.editTextTTAddress);
		commentField = (EditText) this.findViewById(R.id.editTextTTComment);
		tradeNetSpinner = (Spinner) this.findViewById(R.id.spinnerTradeNet);
		// Index 0 gets a blank-code item, which saveCurrentTT treats as a request for a new trade
		// net typed into tradeNetField.
		ItemAdapter itemAdapter = AppUtils.createTableAdapter(this, "tradenet", "cod", "name", null);
		itemAdapter.prependItem(new NamedItem("", getString(R.string.new_trade_net)));
		tradeNetSpinner.setAdapter(itemAdapter);
		tradeNetSpinner.setOnItemSelectedListener(new TtSpinnerListener(this));

		gpsButton = (ImageButton) this.findViewById(R.id.imageButtonGpsOn);
		gpsButton.setOnClickListener(new SyncClickListener(this));

		saveButton = (ImageView) this.findViewById(R.id.imageSaveTT);
		saveButton.setOnClickListener(new RefreshClickListener(this));

		// Restoring runs after the views are bound. Each key is checked on its own, so a partial
		// bundle leaves the other fields at their defaults.
		if ((savedInstanceState != null) && (savedInstanceState.keySet() != null)) {
			if (savedInstanceState.keySet().contains("editTextTTcod"))	clientCode.setText(savedInstanceState.getString("editTextTTcod"));
			if (savedInstanceState.keySet().contains("textViewLon"))	lonView.setText(savedInstanceState.getString("textViewLon"));
			if (savedInstanceState.keySet().contains("textViewLat"))	latView.setText(savedInstanceState.getString("textViewLat"));			
			if (savedInstanceState.keySet().contains("editTextTTName"))	clientNameField.setText(savedInstanceState.getString("editTextTTName"));
			if (savedInstanceState.keySet().contains("editTextTradeNet"))	tradeNetField.setText(savedInstanceState.getString("editTextTradeNet"));			
			if (savedInstanceState.keySet().contains("editTextTTAddress"))	addressField.setText(savedInstanceState.getString("editTextTTAddress"));			
			if (savedInstanceState.keySet().contains("editTextTTComment"))	commentField.setText(savedInstanceState.getString("editTextTTComment"));			
		}

		loadTradeNetsInBackground();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_trade_table_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		// Menu items are matched against string resource ids; returning false for any other id
		// lets the framework's default handling continue.
		switch (item.getItemId()) {
			case R.string.menu_exit:
				showExitDialog();
				break;
			case R.string.zone_save:
				saveCurrentTT();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * FinishClickListener runs on confirmation; null passes no listener for the other choice.
	 */
	private void showExitDialog() {
		FinishClickListener exitListener = new FinishClickListener(this);
		AppUtils.showConfirmDialog(this, getString(R.string.close) + "?", exitListener, null, R.drawable.new_tt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
