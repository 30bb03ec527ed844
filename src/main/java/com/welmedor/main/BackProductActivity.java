/*
 * Hosts a product-return document in two tabs. The first tab runs BackProductPrimaryActivity with
 * this activity's GUID extra passed on; the second runs BackProductSecondaryActivity. Both tab
 * labels are TextViews built by createTabIndicator. The options menu saves through the primary
 * tab's saveDocument, which it reaches through the local activity manager under "tag1". It then
 * broadcasts a "refresh_tab" intent so listeners can reload. Save-and-close finishes only when the
 * save succeeds.
 */
package com.welmedor.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class BackProductActivity extends TabActivity implements TabHost.OnTabChangeListener {
	
	private TabHost tabHost;
  
	/**
	 * The tab_divider_width dimension, in pixels, is used twice: rounded as the divider margin and
	 * as the multiplier for the 40-unit height. Example: at 1.5 px the divider rounds to 2 and the
	 * height to round(40*1.5)=60 px.
	 */
	private TextView createTabIndicator(String label) {		
		
		int tabHeight = 40;
		
		TextView tv = new TextView(this);
		float scale = getResources().getDimension(R.dimen.tab_divider_width);
		int divider = Math.round(scale);
		
		// A dimension below 0.5 px rounds to zero, so it is raised to 1 to keep a visible gap
		// between tabs.
		if (divider==0) divider = 1;
		
		// A layout weight of 1 makes the tabs share the width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(tabHeight*scale), 1);
		lp.setMargins(0, 0, divider, divider);
		tv.setLayoutParams(lp);
		tv.setText(label);
		
		// If the colour selector or background drawable fails to load, the label keeps its default
		// styling instead of crashing tab creation.
		try {
			
			tv.setTextColor(AppUtils2.colorsFromXml(this.getResources(), R.xml.textview_selector));
	        tv.setGravity(Gravity.CENTER);
	        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
	        
		} catch (Exception e) {
			
		}
        
        // The 8 dp horizontal padding is converted to pixels; at density 2.0 each side gets 16 px.
        tv.setPadding(Math.round(8*getResources().getDisplayMetrics().density), 0, Math.round(8*getResources().getDisplayMetrics().density), 0);
        
        return tv;
	}
    /**
     * Called when the activity is first created.
     */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
                
        this.setContentView(R.layout.backproduct_layout);
        
        tabHost = getTabHost();
        
        // "tag1" must match the id that onOptionsItemSelected passes to getActivity to find the
        // primary tab.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1").setIndicator(this.createTabIndicator(this.getString(R.string.primaryTabTitle)));
        
        Intent tabIntent = new Intent(this, BackProductPrimaryActivity.class);
        // The primary tab loads an existing document only when this GUID is non-null; otherwise it
        // starts a new one.
        tabIntent.putExtra("GUID", getIntent().getStringExtra("GUID"));
        
        tabSpec.setContent(tabIntent);
        
        tabHost.addTab(tabSpec);
        
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tag2").setIndicator(this.createTabIndicator(this.getString(R.string.secondaryTabTitle)));
        
        Intent tabIntent2 = new Intent(this, BackProductSecondaryActivity.class);
        
        tabSpec2.setContent(tabIntent2);
        
        tabHost.addTab(tabSpec2);
        
        this.tabHost.setOnTabChangedListener(BackProductActivity.this);
        
        AppUtils2.refreshDeviceId(getApplicationContext());
        
        this.findViewById(R.id.actionButton).setOnClickListener(new BackProductDialogListener(BackProductActivity.this));
		this.findViewById(R.id.saveButton).setOnClickListener(new BackProductOptionsMenuListener(BackProductActivity.this));
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		this.getMenuInflater().inflate(R.menu.back_product_menu, menu);
		
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
    	
    	boolean result = true;
		
    	Intent refreshIntent = new Intent("refresh_tab");
    	// The "tab" extra carries the int resource id of refreshTabName, not its text.
    	refreshIntent.putExtra("tab", R.string.refreshTabName);
    	
    	if (aItem.getItemId() == R.string.saveAndCloseItem) {
			
			// The cast expects the tab registered as "tag1" to have been created as a
			// BackProductPrimaryActivity.
			BackProductPrimaryActivity activityPrimary = (BackProductPrimaryActivity)this.getLocalActivityManager().getActivity("tag1");
			// Type 1 posts the document. Finishing waits for success, so a refused save leaves the
			// user on the form to correct it.
			if (activityPrimary.saveDocument(1)) {
				
				this.sendBroadcast(refreshIntent);
				
				this.finish();
			}

		} else if (aItem.getItemId() == R.string.saveItem) {
			
			BackProductPrimaryActivity activityPrimary = (BackProductPrimaryActivity)this.getLocalActivityManager().getActivity("tag1");
			// Type 0 saves a draft. The refresh broadcast is sent whatever saveDocument returns.
			activityPrimary.saveDocument(0);
			
			this.sendBroadcast(refreshIntent);

		} else if (aItem.getItemId() == R.string.closeItem) {
			
			this.finish();
			
		} else
			
			result = false;
    	
    	return result;
    }
    
    @Override
	public void onTabChanged(String tabId) {
    	
        
    }
}
