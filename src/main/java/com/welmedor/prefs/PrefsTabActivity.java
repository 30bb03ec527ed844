/*
 * Hosts the settings screen as three tabs, each running its own preference activity: general
 * trading settings, print settings and scan settings. onCreate gives each tab a text label made by
 * createTabIndicator and wires the journal button. It passes the launcher's is_library flag only
 * to the general tab.
 */
package com.welmedor.prefs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.ColorRes;
import com.welmedor.main.DimenRes;
import com.welmedor.main.DrawableRes;
import com.welmedor.main.IdRes;
import com.welmedor.main.LayoutRes;
import com.welmedor.main.StringRes;

public class PrefsTabActivity extends TabActivity implements TabHost.OnTabChangeListener {
	@Override
	public void onTabChanged(String tabId) {
	}

	private TabHost tabHost;

	/**
	 * Sizes the label from a dimension resource: the height is 40 times that value and the right
	 * and bottom margins equal it once rounded. For example, a value of 1.5 gives a height of 60
	 * and margins of 2. The weight of 1 makes the tabs share the row width equally.
	 */
	private TextView createTabIndicator(String title) {
		float mScale = getResources().getDimension(DimenRes.resourceId);
		int mDistance = Math.round(1f * mScale);
		// A value below 0.5 rounds to 0, so the margin is raised to 1 to keep a visible gap
		// between tabs.
		if (mDistance == 0) {
			mDistance = 1;
		}
		TextView mTextview = new TextView(this);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(40 * mScale),
				1);
		
		textLayoutParams.setMargins(0, 0, mDistance,
				mDistance);
		mTextview.setLayoutParams(textLayoutParams);
		mTextview.setText(title);
		
		// Colour, gravity and background are applied best effort. Any failure is swallowed, and
		// the steps after the failing one are skipped, so the label keeps the defaults for those
		// steps.
		try {
			mTextview.setTextColor(AppUtils2.colorsFromXml(getResources(), ColorRes.secondResourceId));
			mTextview.setGravity(Gravity.CENTER);
			  mTextview.setBackgroundDrawable(getResources().getDrawable(DrawableRes.tabBackground));
		} catch (Exception ex) {
			
		}
		// Horizontal padding is 8 density-independent pixels on each side, for example 12 pixels
		// at a density of 1.5.
		mTextview.setPadding(
				Math.round(8 *getResources().getDisplayMetrics().density),0,
				Math.round(8 *getResources().getDisplayMetrics().density),0);
		return mTextview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Intent for the first tab

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.prefsTab);
		tabHost = getTabHost(); // The activity TabHost
		// Tab 1
		spec = tabHost.newTabSpec("tag1"); // Create a new TabSpec using tab host
		spec.setIndicator(createTabIndicator(getString(StringRes.generalTabTitle)));
		intent = new Intent(this, PrefsTrade.class); // Create a new Intent to launch an Activity for the tab
		// Only the general tab gets is_library; there it disables the update-check option.
		intent.putExtra("is_library", getIntent().getBooleanExtra("is_library", false));
		spec.setContent(intent); // Set the Intent on launch for the TabSpec
		tabHost.addTab(spec); // Add TabSpec to the TabHost
		// Tab 2
		spec = tabHost.newTabSpec("tag2");
		spec.setIndicator(createTabIndicator(getString(StringRes.printTabTitle)));
		spec.setContent(new Intent(this, PrefsTradePrint.class));
		tabHost.addTab(spec);
		// Tab 3
		spec = tabHost.newTabSpec("tag3");
		spec.setIndicator(createTabIndicator(getString(StringRes.scanTabTitle)));
		spec.setContent(new Intent(this, PrefsTradeScan.class));
		tabHost.addTab(spec);

		tabHost.setOnTabChangedListener(this);
		findViewById(IdRes.journalButton).setOnClickListener(new JournalButtonListener(this));
	}
}
