/*
 * Lists the points of the route document whose GUID arrives as the GUID extra. The title shows the
 * dates the points fall on. The list is bound through a SimpleCursorAdapter to a query that adds,
 * for each point, order counts and sums for its day and debt totals. The weekday toggles mark the
 * weekday of the earliest point. Back and the close menu item both finish the activity.
 */
package com.welmedor.main;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmedor.custom.CursorViewBinder;

public class RouteActivity extends Activity {
	private ListView pointList;
	private String guid;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.route);
        
        guid = getIntent().getStringExtra("GUID");
        
        RadioGroup radioGroup = (RadioGroup)findViewById(ViewIds.toggle_group);
        radioGroup.setOnCheckedChangeListener(new ToggleFontListener(this));
		
		pointList = (ListView)findViewById(ViewIds.route_list);
		pointList.setOnItemClickListener(new RouteItemClickListener(this));
		
		findViewById(ViewIds.button_back).setOnClickListener(new CloseClickListener(this));
		findViewById(ViewIds.button_menu).setOnClickListener(new RouteMenuListener(this));
        
    	try{
    		TextView titleTextView = (TextView)findViewById(ViewIds.title_text);
    		// GROUP_CONCAT yields a single row of distinct dd.mm.yyyy dates joined by commas, so
    		// the LIMIT doesn't cap how many dates are joined.
    		String maxDate = AppUtils2.getTableStringValue(this, "SELECT GROUP_CONCAT(DISTINCT strftime('%d.%m.%Y',A03)) FROM DOCUMENT_ROUTE_POINTS WHERE DocID='"+escapeSql(guid)+"' LIMIT 100");
    		titleTextView.setText(getString(StringIds2.route)+" "+maxDate);
    		
    		// _id is the row id column CursorAdapter requires. cnt and smm count and sum orders
    		// for the same contractor and trade point dated on the point's calendar day. debt
    		// totals that pair's debt at any date. Rows sort by A05, then by the point time.
    		String query = "SELECT T1.ROWID AS _id, "
    				+ "strftime('%d.%m %H:%M',T1.A03) AS dt, "
    				+ "T2.Name||' '||IFNULL(T3.Name,'') AS tt, "
    				+ "T1.A04 AS info, "
    				
    				+ "(SELECT COUNT(*) FROM DOCUMENT_ORDER AS X1 WHERE X1.A03=T1.A01 AND X1.A04=T1.A02 AND date(X1.DT)=date(T1.A03)) AS cnt, "
    				+ "IFNULL((SELECT SUM(X1.A08) FROM DOCUMENT_ORDER AS X1 WHERE X1.A03=T1.A01 AND X1.A04=T1.A02 AND date(X1.DT)=date(T1.A03)),0) AS smm, "
    				+ "IFNULL((SELECT SUM(X1.A07) FROM DOCUMENT_DEBT AS X1 WHERE X1.A03=T1.A01 AND X1.A04=T1.A02),0) AS debt,"
    				+ "'' AS other, T1.GUID AS GUID, T1.A01 AS GUID_CONTRACTOR, T1.A02 AS GUID_TRADE_POINT "
    				
    				+ "FROM DOCUMENT_ROUTE_POINTS AS T1 "
    				+ "LEFT JOIN CATALOG_CONTRACTORS AS T2 ON T2.GUID=T1.A01 "
    				+ "LEFT JOIN CATALOG_TRADE_POINTS AS T3 ON T3.GUID=T1.A02 "
    				+ "WHERE T1.DocID=? ORDER BY T1.A05, T1.A03 LIMIT 1000";
    		
    		// This query binds the GUID as a parameter; a null GUID becomes the text null.
    		Cursor cursor = AppUtils2.dbHelper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(guid)});
    		// The activity manages the cursor's lifecycle.
    		startManagingCursor(cursor);
    		
    		
    		// cnt is mapped twice, to the count view and to the status view, and CursorViewBinder
    		// decides how each is shown.
    		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getApplicationContext(), LayoutRes.route_item, cursor,
    				new String[]{"dt", "tt", "info", "debt", "cnt", "smm", "cnt"}, 
    				new int[]{ViewIds.route_date, ViewIds.route_point, ViewIds.route_info, ViewIds.route_debt, ViewIds.route_count, ViewIds.route_sum, ViewIds.route_status});
    		adapter.setViewBinder(new CursorViewBinder());
			pointList.setAdapter(adapter);
        }
        catch(Exception e){
        	// Any failure above is logged, and the list is left without an adapter.
        	AppUtils2.sendLogInBackground("Ош.событий: "+e.getLocalizedMessage(), this);
        	
        }
        
        // Indices 0 to 6 line up with SQLite's %w, where 0 is Sunday and 6 is Saturday.
        int[] togglers = {ViewIds.toggle_day_0, ViewIds.toggle_day_1, ViewIds.toggle_day_2, ViewIds.toggle_day_3, ViewIds.toggle_day_4, ViewIds.toggle_day_5, ViewIds.toggle_day_6};
        String weekdayString = "SELECT strftime('%w',A03) FROM DOCUMENT_ROUTE_POINTS WHERE DocID='"+escapeSql(guid)+"' ORDER BY A03 LIMIT 1";
        Integer weekday = AppUtils2.getTableIntegerValue(this, weekdayString);
        
        ToggleButton missing = (ToggleButton)findViewById(ViewIds.toggle_no_day);
        missing.setEnabled(false);
        missing.setChecked(false);
        
    	for(int idx=0; idx<togglers.length; idx++){
    		ToggleButton toggler = (ToggleButton)findViewById(togglers[idx]);
    		// Only the toggle for the earliest point's weekday is checked and stays enabled; all
    		// others are disabled. When no weekday is found, all seven are disabled.
    		if(weekday!=null && weekday==idx)toggler.setChecked(true);
    		else toggler.setEnabled(false);
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.route, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
      boolean result = false;
      // The selected id is compared with StringIds2.menu_close; any other item returns false.
      if(item.getItemId()==StringIds2.menu_close){
  		this.finish();
  		result = true;
  	  }
  	  return result;
    } 

	@Override
	public void onBackPressed() {
    	this.finish();
	}
	
	public void onToggle(View view) {
		((RadioGroup)view.getParent()).check(view.getId());
		AppUtils2.showToast(this, "!", false);
	}
	
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}
}
