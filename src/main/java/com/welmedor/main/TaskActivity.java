/*
 * Shows one task document as a row of tabs. onCreate always builds two tabs, each run by its own
 * activity started with the caller's "GUID" extra, and adds a third only when that extra is
 * present. createTabIndicator builds every tab label. The options menu saves through the activity
 * hosted under "tag1" and broadcasts "refresh_tab" when the save succeeds, so that tag has to stay
 * the same as the first tab's tag.
 */
package com.welmedor.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class TaskActivity extends TabActivity implements TabHost.OnTabChangeListener {
    public TabHost tabHost;

    /**
     * Builds a tab label. Its height is 40 tab units and it has a right and bottom margin of one
     * rounded tab unit, at least 1 px; for example, a scale of 1.5 gives pad 2 and a height of 60.
     */
    private TextView createTabIndicator(String txt) {    		
    	final float scale = getResources().getDimension(DimenRes.tab_unit);
    	int pad = Math.round(scale); 
    	if (pad==0) pad = 1;
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(40*scale), 1);			
		lp.setMargins(0, 0, pad, pad);
		tv.setLayoutParams(lp);
		tv.setText(txt);
		// If the colour, gravity or background lookup fails, the error is swallowed and the tab
		// still shows its text.
		try {
			tv.setTextColor(AppUtils2.colorsFromXml(getResources(), ColorRes.tab_text));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundDrawable(getResources().getDrawable(DrawableRes.tab_background));
		} catch (Exception e) {}
		// Converts 8 dp of horizontal padding to pixels, so a density of 2 gives 16 px on each
		// side.
		tv.setPadding(Math.round(8*getResources().getDisplayMetrics().density),0,Math.round(8*getResources().getDisplayMetrics().density),0);
		return tv;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.task);

        tabHost = getTabHost();

        TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
        spec.setIndicator(createTabIndicator(getString(StringRes.tab_main)));
        Intent it = new Intent(this, TaskPrimaryActivity.class);
        it.putExtra("GUID", getIntent().getStringExtra("GUID"));
        spec.setContent(it);
        tabHost.addTab(spec);
        
        spec = tabHost.newTabSpec("tag2");
        spec.setIndicator(createTabIndicator(getString(StringRes.tab_info)));
        it = new Intent(this, TaskSecondaryActivity.class);
        it.putExtra("GUID", getIntent().getStringExtra("GUID"));
        spec.setContent(it);
        tabHost.addTab(spec);

        // The third tab exists only when the screen opens an existing document, that is, when a
        // GUID was passed in.
        if (getIntent().getStringExtra("GUID") != null) {
        	spec = tabHost.newTabSpec("tag3");
        	spec.setIndicator(createTabIndicator(getString(StringRes.tab_extra)));
        	it = new Intent(this, TaskTertiaryActivity.class);
        	it.putExtra("GUID", getIntent().getStringExtra("GUID"));
        	spec.setContent(it);
        	tabHost.addTab(spec);
        }

        tabHost.setOnTabChangedListener(this);      
    	AppUtils2.refreshDeviceId(getApplicationContext()); 
    	findViewById(IdRes.buttonJournal).setOnClickListener(new JournalOpenListener(this));
    	findViewById(IdRes.buttonMenu).setOnClickListener(new TaskMenuListener(this));
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.task, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	Intent intent = new Intent ("refresh_tab");
		intent.putExtra("tab", StringRes.tab_tasks);
    	
		// Save-and-close posts the document (1) and closes only if saving succeeded. Plain save
		// stores it unposted (0) and stays open.
		if (item.getItemId()==StringRes.save_and_close) {//Save
    		// "tag1" must match the tag given to the first tab in onCreate, or the hosted primary
    		// activity cannot be found.
    		TaskPrimaryActivity activity = (TaskPrimaryActivity)getLocalActivityManager().getActivity("tag1"); 			
    		if (activity.saveDocument(1)) {
    			sendBroadcast(intent);
    			finish();
    		}
    	}
    	else if (item.getItemId()==StringRes.save) {
    		TaskPrimaryActivity activity = (TaskPrimaryActivity)getLocalActivityManager().getActivity("tag1"); 			
    		if (activity.saveDocument(0))
    		sendBroadcast(intent);    	
    	}
    	else if (item.getItemId()==StringRes.close) {	     
    		finish();
    	}
    	else {
    		// Returning false passes items not handled here on to the default handling.
    		result = false;
    	}	
    	return result;		
	}

	@Override
	public void onTabChanged(String tabId) {}
}
