/*
 * Shows the rows of a query passed in the Intent, one page of 100 rows at a time, with a menu for
 * adding and editing rows. The query text decides the table: the Add and Edit items open
 * seller_table_edit with a table name and field list chosen by the FROM clause. For clients_tt,
 * the search button and first separator stay visible. Each time the screen returns to the front,
 * onResume starts a new CellRecords task with this activity, and the page is reloaded from
 * pageOffset.
 */
package com.selvetec.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.selvetec.traker.R;
import com.selvetec.traker.prefs_trade;

@SuppressWarnings("deprecation")
public class seller_table extends Activity {
	public String dbName="selvetec_trade.db";
	String query=null;
	String[] headers=null;
	/**
	 * -1 means no row is selected. onPrepareOptionsMenu enables the Edit item only for values of 0
	 * or more.
	 */
	int selectedRow=-1;
	private final int pageSize=100;
	/**
	 * Always a multiple of pageSize: 0, 100, 200 and so on.
	 */
	int pageOffset=0;
	private MenuItem editItem=null;
	MenuItem prevPageItem=null, nextPageItem=null;
	/**
	 * Read only when the options menu is created, to enable or disable the next-page item.
	 */
	boolean hasNextPage=true;
	boolean rightAlign=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_table);

		if (getIntent().getStringExtra("dbname")!=null)
			dbName=getIntent().getStringExtra("dbname");
		query=getIntent().getStringExtra("query");
		headers=getIntent().getStringArrayExtra("headers");
		rightAlign=getIntent().getBooleanExtra("is_right_align", false);
		View logoIV=findViewById(R.id.imageView_logoInfo);
		logoIV.setOnClickListener(new HomeButtonClickListener(this));
        View b=findViewById(R.id.imageView_menu);
        b.setOnClickListener(new LargeScreenMenuClickListener(this));
		View searchButton=findViewById(R.id.imageViewSearch);
        searchButton.setOnClickListener(new SearchButtonClickListener(this));

		View razdel1=findViewById(R.id.imageRazdel1);	//подстановка разделителей
		View razdel2=findViewById(R.id.imageRazdel2);
	    // Screens for any table other than clients_tt hide the search button and show the second
	    // separator instead of the first.
	    if (!query.toLowerCase().contains("from clients_tt")) {
			razdel2.setVisibility(View.VISIBLE);		
			razdel1.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi=getMenuInflater();
		mi.inflate(R.menu.menu_trade_table, menu);
		// Menu items are looked up by string resource ids, so the menu XML must use those ids as
		// item ids.
		editItem=menu.findItem(R.string.edit);
		prevPageItem=menu.findItem(R.string.prev_page);
		nextPageItem=menu.findItem(R.string.next_page);
		if (prevPageItem!=null)
			prevPageItem.setEnabled(false);
		if (nextPageItem!=null)
			nextPageItem.setEnabled(hasNextPage);
			
		// отключаем пункт меню "добавить" для таблицы "photo_log"
		if (query.toLowerCase().contains("photo_log")) 
			menu.findItem(R.string.add).setEnabled(false);
		
		return true;
		}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue=true;
		// One Intent is filled in for whichever case matches. It is started only when the query
		// names a known table.
		Intent intent=new Intent(getApplicationContext(), seller_table_edit.class);
		switch(item.getItemId()) {
			case R.string.add:
				// -1 is the same value selectedRow holds when no row is chosen.
				intent.putExtra("fid", -1);
				if (query.toLowerCase().contains("from clients_tt")) {
					intent.putExtra("table_name", "clients_tt");
					intent.putExtra("headers", headers);
					intent.putExtra("fields", new String[]{"fid", "tradenet_cod", "name", "adress_full", "comment", "cod", "latitude", "longitude"});
					startActivity(intent);
					}
				if (query.toLowerCase().contains("from tradenet")) {
					intent.putExtra("table_name", "tradenet");
					intent.putExtra("headers", headers);
					intent.putExtra("fields", new String[]{"fid", "cod", "name"});
					startActivity(intent);
					}
				// For photo_log, Add opens the order screen only when getPhotoTarget returns 1.
				// This table screen closes in both cases.
				if (query.toLowerCase().contains("from photo_log")) {
					if (prefs_trade.getPhotoTarget(this)==1)
						startActivity(new Intent(getApplicationContext(), seller_zayavka_v2.class));
					finish();
					}
				break;
			case R.string.edit:
				intent.putExtra("fid", selectedRow);
				if (query.toLowerCase().contains("from clients_tt")) {
					intent.putExtra("table_name", "clients_tt");
					intent.putExtra("headers", headers);
					intent.putExtra("fields", new String[]{"fid", "tradenet_cod", "name", "adress_full", "comment", "cod", "latitude", "longitude"});
					startActivity(intent);
					}
				if (query.toLowerCase().contains("from tradenet")) {
					intent.putExtra("table_name", "tradenet");
					intent.putExtra("headers", headers);
					intent.putExtra("fields", new String[]{"fid", "cod", "name"});
					startActivity(intent);
					}
				if (query.toLowerCase().contains("from photo_log")) {
					intent.putExtra("table_name", "photo_log");
					intent.putExtra("headers", headers);
					intent.putExtra("fields", new String[]{"fid", "pTime", "comment", "pPath", "cod_clients_tt"});
					startActivity(intent);
					}
				break;
			case R.string.prev_page:
				// The guard keeps the offset from going below 0: an offset of 200 becomes 100, and
				// an offset of 0 stays 0.
				if (pageOffset>0) {
					pageOffset-=pageSize;
					// onResume is called directly to start a new load task with the changed
					// offset.
					onResume();
					}
				break;
			case R.string.next_page:
				pageOffset+=pageSize;
				onResume();
				break;
			default:
				retValue=false;
		}
		return retValue;
	}

	// метод вызывается при каждом нажатии кнопки меню
	// меняем доступность/недоступность элементов меню в зависимости от выбранной строки
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// editItem is null until onCreateOptionsMenu has run.
		if (editItem!=null) {
			if (selectedRow>=0) {
				editItem.setEnabled(true);
				editItem.setCheckable(true);
				}
			else {
				editItem.setEnabled(false);
				editItem.setCheckable(false);
				}
			}
		return true;
		}

	// при каждом возврате на страницу обновляем её содержимое
	@Override
    protected void onResume() {
        super.onResume();
		// An AsyncTask can run only once, so each resume creates a new one. The thread pool
		// executor lets it run alongside other tasks.
		CellRecords cr1=new CellRecords(this);
		cr1.table=this;
		cr1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

}
