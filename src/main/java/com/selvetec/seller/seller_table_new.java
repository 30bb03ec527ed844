/*
 * Shows the monitoring table for one document and lets the user add goods to it. The table itself
 * is filled by SellerTableLoader on a background thread and reloaded when a "refresh_tab"
 * broadcast reaches refreshReceiver. Adding goes through two child screens in order: seller_goods
 * (request 1) returns the chosen good and its linked goods, which are inserted into
 * monitoring_goods and then opened in seller_quantity (request 2). The values returned from
 * seller_quantity are written back to the same rows by their GUID. After each database write a
 * refresh broadcast is sent so the table shows the change.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class seller_table_new extends Activity {

	int tabId = R.string.monitoring;
	/**
	 * Document GUID and trade point code, both taken from the launching intent; without docGuid no
	 * rows are ever inserted.
	 */
	String docGuid = null,ttCode = null;
	/**
	 * Remembers the last good returned from seller_goods, so the next "add" can pass it back as
	 * "lastGoodGUID".
	 */
	private String lastGoodGuid = null;
	private boolean showHeader = true; 

    /**
     * Placeholder width, replaced by the display's real pixel width in onCreate.
     */
    float screenWidth = 240;

    /**
     * Start as empty arrays and an empty list rather than null.
     */
    public int[] pendingIds = new int[0],pendingCounts = new int[0];
    public List items = new ArrayList();
    
	/**
	 * Two fixed decimals, e.g. 5 formats as "5.00" and 0.5 as "0.50".
	 */
	private final DecimalFormat priceFormat = new DecimalFormat("#0.00");
	
	/**
	 * Holds this activity; it is registered in onCreate and must be unregistered in onDestroy so
	 * the activity is not kept alive.
	 */
	private BroadcastReceiver refreshReceiver = new RefreshReceiver(this); 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && requestCode == 1)
			{
			// "LINKED" carries the codes of goods linked to the chosen one, and "GUID" carries the
			// chosen good itself.
			String[] goodsCodes  = data.getStringArrayExtra("LINKED");
			String goodGUID = data.getStringExtra("GUID");
			lastGoodGuid = goodGUID;

			// every linked good gets its own row in the document
			if (docGuid != null && goodsCodes != null)
				for (int i = 0; i < goodsCodes.length; i++)
					AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO monitoring_goods (GUID, DocGUID, GoodGUID) " +
							"VALUES (?,?,?)",
							new Object[] {UUID.randomUUID().toString().toUpperCase(), docGuid, goodsCodes[i]});

			// The chosen good is inserted after its linked goods, each with a new upper-case
			// random UUID as its row key.
			if (docGuid != null && goodGUID != null)
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("INSERT INTO monitoring_goods (GUID, DocGUID, GoodGUID) " +
						"VALUES (?,?,?)",
						new Object[] {UUID.randomUUID().toString().toUpperCase(), docGuid, goodGUID});
			// The quantity screen opens only for a chosen good; linked goods alone are inserted
			// but not opened for editing.
			if (docGuid != null && goodGUID != null)
				{
				Intent intg = new Intent(getApplicationContext(),seller_quantity.class);
				Cursor c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(
						"SELECT T1.GUID, ifnull(T3.Name||' - ','')||T2.Name, T1.PRICE, T1.REST, " +
						"T1.FACE, T1.REFUND " +
						"FROM monitoring_goods AS T1 " +
						"LEFT JOIN goods AS T2 ON T2.GUID=T1.GoodGUID " +
						"LEFT JOIN goods_categories AS T3 ON T3.GUID=T2.CatGuid " +
						"WHERE T1.DocGUID=? AND T1.GoodGUID=?", new String[] {docGuid, goodGUID});
				// If no row is found, the intent goes out without GUID or PRICE extras.
				if (c != null && c.getCount() > 0)
					{
					c.moveToFirst();
					intg.putExtra("GUID", c.getString(0));
					intg.putExtra("PRICE", c.getString(2));
					intg.putExtra("COUNT", c.getString(3));
					intg.putExtra("FACE", c.getString(4));
					intg.putExtra("REFUND", c.getString(5));
					intg.putExtra("pageName", c.getString(1));
					}
				if (c != null && !c.isClosed()) c.close();
				
				// Linked rows are sent as parallel arrays, where index i of every array describes
				// the same row.
				if (goodsCodes != null && goodsCodes.length>0)
					{
					// Empty defaults mean the child screen gets empty arrays, not null, when the
					// query finds nothing.
					String[] 
							guids = new String[0], 
							prices = new String[0],
							counts = new String[0], 
							faces = new String[0], 
							refunds = new String[0],
							pageNames = new String[0];
					String sql = "";
					// One placeholder per linked code, with the document GUID first; e.g. two
					// codes give "?,?" and args {docGuid, code0, code1}.
					String[] args = new String[goodsCodes.length + 1];
					args[0] = docGuid;
					for (int i = 0; i < goodsCodes.length; i++)
						{
						if (sql.length() > 0) sql+=",";
						sql+="?";
						args[i + 1] = goodsCodes[i];
						}
					sql = "SELECT T1.GUID, ifnull(T3.Name||' - ','')||T2.Name, T1.PRICE, T1.REST, " +
							"T1.FACE, T1.REFUND " +
							"FROM monitoring_goods AS T1 " +
							"LEFT JOIN goods AS T2 ON T2.GUID=T1.GoodGUID " +
							"LEFT JOIN goods_categories AS T3 ON T3.GUID=T2.CatGuid " +
							"WHERE T1.DocGUID=? AND T1.GoodGUID IN (" + sql + ")";
					c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery(sql, args);
					if (c != null && c.getCount()>0)
						{
						guids = new String[c.getCount()];
						prices = new String[c.getCount()];
						counts = new String[c.getCount()];
						faces = new String[c.getCount()];
						refunds = new String[c.getCount()];
						pageNames = new String[c.getCount()];
						c.moveToFirst();
						for (int i=0;i<c.getCount();i++)
							{
							guids[i] = c.getString(0);
							prices[i] = c.getString(2);
							counts[i] = c.getString(3);
							faces[i] = c.getString(4);
							refunds[i] = c.getString(5);
							pageNames[i] = c.getString(1);
							c.moveToNext();
							}
						}
					if (c != null && !c.isClosed()) c.close();
					intg.putExtra("GUIDS", guids);
					intg.putExtra("PRICES", prices);
					intg.putExtra("COUNTS", counts);
					intg.putExtra("FACES", faces);
					intg.putExtra("REFUNDS", refunds);
					intg.putExtra("pageNames", pageNames);
					}

				// Request code 2 routes the edited values to the update branch below.
				startActivityForResult(intg,2);
				}
			// Sent right after the inserts, even while the quantity screen is opening, so the
			// table already lists the new rows.
			Intent refreshIntent = new Intent("refresh_tab");
			refreshIntent.putExtra("tabId",R.string.monitoring);
			sendBroadcast(refreshIntent);
			}
		
		if (data != null && requestCode == 2)
			{
			String guid = data.getStringExtra("GUID");
			String price = data.getStringExtra("PRICE"),
					count = data.getStringExtra("COUNT"), 
					face = data.getStringExtra("FACE"), 
					refund = data.getStringExtra("REFUND");
			// CAST(? AS NUMERIC) stores the string extras as numbers, e.g. "12.50" is stored as
			// 12.5.
			AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE monitoring_goods " + "SET PRICE=CAST(? AS NUMERIC), REST=CAST(? AS NUMERIC), " +
					"FACE=CAST(? AS NUMERIC), REFUND=CAST(? AS NUMERIC) " + "WHERE GUID=?",
					new Object[] {price, count, face, refund, guid});

			if (data.getStringArrayExtra("GUIDS") != null)
				{
				String[] 
						guids = data.getStringArrayExtra("GUIDS"), 
						prices = data.getStringArrayExtra("PRICES"), 
						counts = data.getStringArrayExtra("COUNTS"), 
						faces = data.getStringArrayExtra("FACES"), 
						refunds = data.getStringArrayExtra("REFUNDS");
				// The PRICES, COUNTS, FACES and REFUNDS arrays are indexed by the GUIDS position,
				// so each must be at least as long as GUIDS.
				for (int i=0; i<guids.length; i++)
					AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
							"UPDATE monitoring_goods " +
							"SET PRICE=CAST(? AS NUMERIC), REST=CAST(? AS NUMERIC), " +
							"FACE=CAST(? AS NUMERIC), REFUND=CAST(? AS NUMERIC) " +
							"WHERE GUID=?",
							new Object[] {prices[i], counts[i], faces[i], refunds[i], guids[i]});
				}
			
			Intent refreshIntent = new Intent("refresh_tab");
			refreshIntent.putExtra("tabId",R.string.monitoring);
			sendBroadcast(refreshIntent);
			}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);

        Intent intent = getIntent();
        if (intent != null)
        	{
			tabId = intent.getIntExtra("tabId", R.string.monitoring);
			// The document GUID and "CODE" extra are kept for the inserts and for the seller_goods
			// request.
			docGuid = intent.getStringExtra("GUID");
			ttCode = intent.getStringExtra("CODE");
	        showHeader = intent.getBooleanExtra("header", true);
	        TextView pageName = (TextView) findViewById(R.id.pageName);
	        pageName.setText(getString(tabId));
	        pageName.setOnClickListener(new FinishActivityClickListener(this));
	        findViewById(R.id.imageView_logoSky).setOnClickListener(new FinishActivityClickListener(this));
	        // With the header hidden, the top bar is removed and onCreateOptionsMenu adds no
	        // items.
	        if (!showHeader)
	        	{
	        	RelativeLayout topBar = (RelativeLayout) findViewById(R.id.relativeLayout_TopBar);
	        	topBar.setVisibility(RelativeLayout.GONE);
	        	}
        	}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stores the real display width, replacing the 240 default.
		screenWidth = metrics.widthPixels;

		SellerTableLoader sellerTableLoader = new SellerTableLoader(this, (byte) 0);
		int id = getIntent().getIntExtra("tabId", tabId);
		// The tab id goes to the loader, which runs on the shared thread pool so the UI thread is
		// not blocked.
		sellerTableLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] {id});
		
		IntentFilter intFilt = new IntentFilter("refresh_tab");
		// On API 26 and above the receiver is registered as not exported.
		if (Build.VERSION.SDK_INT >= 26)
			registerReceiver(refreshReceiver, intFilt, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(refreshReceiver, intFilt);

		findViewById(R.id.imageView_menu).setOnClickListener(new LargeScreenMenuClickListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returns true even when nothing is inflated.
		if (showHeader) getMenuInflater().inflate(R.menu.menu_monitoring, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Menu item ids are compared with string resource ids.
		if (item.getItemId() == R.string.add)
			{
			Intent intent = new Intent(getApplicationContext(),seller_goods.class);
			intent.putExtra("parent", R.string.monitoring);
			intent.putExtra("lastGoodGUID", lastGoodGuid);
			intent.putExtra("ttCODE", ttCode);
			// Request code 1 routes the chosen goods to the insert branch of onActivityResult.
			startActivityForResult(intent,1);
			}
		else if (item.getItemId() == R.string.menu_exit)
			{
			finish();
			}
		else
			return false;
		return true;
		
	}

}
