package com.welmedor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One list of the journal (a tab, or a screen of its own with "header"): LoadTableTask builds the
 * table for the mode tabId; "refresh_tab" broadcasts for that tab reload it. In search mode
 * (barcode, search_field) a picked row is returned as the result.
 */
public class InTabActivity extends Activity {
	int tabId;
	/** GUIDs of the rows checked in selection mode. */
	List<String> items = new ArrayList<String>();
	/** Ids of the row checkboxes and row icons, set by LoadTableTask. */
	int[] menuLabelIds = new int[0];
	int[] menuIconIds = new int[0];
	String barcode = null;
	int searchField = 0;
	/** Route document whose points are listed (routePoints mode). */
	String guid = null;
	String priceTypeGuid = null;
	/** Screen width in pixels. */
	int screenWidth = 0;
	DecimalFormat decimalFormat = new DecimalFormat("#0.00");
	private InTabTabReceiver tabReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean header = intent.getBooleanExtra("header", false);
		if (header)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.in_tab);
		if (AppUtils2.dbHelper == null)
			AppUtils2.dbHelper = new SelvetecDbHelper(getApplicationContext());

		tabId = intent.getIntExtra("tabId", StringIds2.orderTab);
		barcode = intent.getStringExtra("barcode");
		searchField = intent.getIntExtra("search_field", 0);
		priceTypeGuid = intent.getStringExtra("priceTypeGUID");
		guid = intent.getStringExtra("GUID");
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		View headerBar = findViewById(R.id.in_tab_header);
		if (header) {
			((TextView) findViewById(R.id.in_tab_title)).setText(getString(tabId));
			findViewById(R.id.in_tab_close).setOnClickListener(new CloseInTabListener(this));
		} else {
			headerBar.setVisibility(View.GONE);
		}

		tabReceiver = new InTabTabReceiver(this);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(tabReceiver, new IntentFilter("refresh_tab"), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(tabReceiver, new IntentFilter("refresh_tab"));

		new LoadTableTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabId);
	}

	@Override
	protected void onDestroy() {
		if (tabReceiver != null)
			unregisterReceiver(tabReceiver);
		super.onDestroy();
	}
}
