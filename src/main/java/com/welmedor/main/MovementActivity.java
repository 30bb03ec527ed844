/*
 * Hosts a two-tab movement document editor and routes menu commands to its first tab. onCreate
 * adds MovementPrimaryActivity under "tag1", passing on the GUID extra this activity was started
 * with, and adds MovementSecondaryActivity under "tag2". Both tabs get labels from
 * createTabIndicator. onOptionsItemSelected looks up the tag1 activity to save the document and
 * broadcasts a "refresh_tab" intent.
 */
package com.welmedor.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class MovementActivity extends TabActivity implements android.widget.TabHost.OnTabChangeListener{
	
	private TabHost tabHost;
	
	/**
	 * Builds a tab label sized from Dimens.tabScale: the height is 40 times that value, e.g. 1.5
	 * gives 60 px, and the right and bottom margins use the rounded value, never less than 1 px.
	 * The weight of 1 makes the labels share the width.
	 */
	private TextView createTabIndicator(String text) {
		float scale = getResources().getDimension(Dimens.tabScale);
		int dPixels = Math.round(scale);
		/* in case we get 0px from XML resource */
		if (dPixels == 0)
			dPixels = 1;
		TextView tabIndicator = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(40.0F * scale), 1);
		layoutParams.setMargins(0, 0, dPixels, dPixels);
		tabIndicator.setLayoutParams(layoutParams);
		tabIndicator.setText(text);
		// Styling failures are swallowed, which leaves a plain label.
		try {
			tabIndicator.setTextColor(AppUtils2.colorsFromXml(getResources(), Colors.tabText));
			tabIndicator.setGravity(Gravity.CENTER);
			tabIndicator.setBackgroundDrawable(getResources().getDrawable(Drawables.tabBackground));
		} catch (Exception e) {
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		tabIndicator.setPadding(Math.round(metrics.density * 8), 0, Math.round(metrics.density * 8), 0);

		return tabIndicator;
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Layouts.movement);
        tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent; 

        spec = tabHost.newTabSpec("tag1");
        
        spec.setIndicator(createTabIndicator(getString(Strings.movementPrimaryTab)));
        
        intent = new Intent(this, MovementPrimaryActivity.class);
        
        // Only the first tab receives the document GUID.
        intent.putExtra("GUID"
        		, this.getIntent().getStringExtra("GUID"));
        
        spec.setContent(intent);
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec("tag2");
        
        spec.setIndicator(createTabIndicator(getString(Strings.movementSecondaryTab)));
        
        intent = new Intent(this, MovementSecondaryActivity.class);

        spec.setContent(intent);
        tabHost.addTab(spec);

        tabHost.setOnTabChangedListener(this);
        
        AppUtils2.refreshDeviceId(getApplicationContext());
        
		findViewById(Ids.exitButton).setOnClickListener(new JournalExitPromptListener(this));

		findViewById(Ids.menuButton).setOnClickListener(new MovementOptionsMenuListener(this));
    }

    @Override
    public void onTabChanged(String tabId) {
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(Menus.movement, menu);
		return true;
	}

	/**
	 * Save and close broadcasts and finishes only when saveDocument(1) returns true, while plain
	 * save broadcasts whatever saveDocument(0) returns; unknown items return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("refresh_tab");
		broadcastIntent.putExtra("tab", Strings.refreshTab);
		if (item.getItemId()==Strings.menuSaveAndClose) {
			if (((MovementPrimaryActivity) getLocalActivityManager().getActivity("tag1")).saveDocument(1)){
				sendBroadcast(broadcastIntent);
				finish();
			}
			return true;
		} else {
			if (item.getItemId()==Strings.menuSave) {
				((MovementPrimaryActivity) getLocalActivityManager().getActivity("tag1")).saveDocument(0);
				sendBroadcast(broadcastIntent);
				return true;
			} else {
				if (item.getItemId()==Strings.menuClose) {
					finish();
					return true;
				}
			}
		}
		return false;
	}
	
}
