/*
 * Shows a merchandising document as two tabs: a primary one that receives the document GUID, and a
 * secondary one. The options menu fetches the primary tab's activity by the tag tag1 and saves
 * through it, so that tab must stay under that tag. After a save, a refresh_tab broadcast carries
 * saleTab under the key tab.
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

public class MerchandisingActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	private TabHost tabHost;

	// создает элемент вкладки
	// заголовок, и параметры
	private TextView createTabIndicator(String tabTitle) {
		// создаем TextView программно
		float density = getResources().getDimension(Dimens.tabScale);
		// Same sizing as the journal tabs: a tabScale below 0.5 still gives a 1-pixel border and
		// margin.
		int borderWidth = (int) Math.round(density);
		if (borderWidth == 0)
			borderWidth = 1;
		TextView tabTextView = new TextView(this);
		int nHeight = (int) Math.round(40 * density);
		LinearLayout.LayoutParams tabTextViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, nHeight, 1);
		tabTextViewLayout.setMargins(0, 0, borderWidth, borderWidth);
		tabTextView.setLayoutParams(tabTextViewLayout);
		tabTextView.setText(tabTitle);
		try {
			tabTextView.setTextColor(AppUtils2.colorsFromXml(getResources(), Colors.tabText));
			tabTextView.setGravity(Gravity.CENTER);
			tabTextView.setBackgroundDrawable(getResources().getDrawable(
					DrawableIds.tabBackground));
		} catch (Exception e) {
		}

		int nPaddingLeft = (int) Math.round(8 * getResources()
				.getDisplayMetrics().density);
		int nPaddingRight = (int) Math.round(8 * getResources()
				.getDisplayMetrics().density);
		tabTextView.setPadding(nPaddingLeft, 0, nPaddingRight, 0);

		return tabTextView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.merchandisingActivity);

		tabHost = getTabHost();

		TabHost.TabSpec firstTabSpec = tabHost.newTabSpec("tag1");
		firstTabSpec.setIndicator(createTabIndicator(getString(StringIds2.merchandisingPrimaryTitle)));
		Intent firstTabIntent = new Intent(this,
				MerchandisingPrimaryActivity.class);
		// Only the primary tab gets the GUID; a missing extra is passed on as null.
		firstTabIntent.putExtra("GUID", getIntent().getStringExtra("GUID"));
		firstTabSpec.setContent(firstTabIntent);
		tabHost.addTab(firstTabSpec);

		TabHost.TabSpec secondTabSpec = tabHost.newTabSpec("tag2");
		secondTabSpec.setIndicator(createTabIndicator(getString(StringIds2.merchandisingSecondaryTitle)));
		Intent secondTabIntent = new Intent(this,
				MerchandisingSecondaryActivity.class);
		secondTabSpec.setContent(secondTabIntent);
		tabHost.addTab(secondTabSpec);

		tabHost.setOnTabChangedListener(this);

		// сохраняем device_id
		AppUtils2.refreshDeviceId(getApplicationContext());

		findViewById(ViewIds.exitButton).setOnClickListener(
				new MerchExitClickListener(this));

		findViewById(ViewIds.optionsButton).setOnClickListener(new MerchOptionsClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.merchandisingMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Save and close finishes only when saveDocument(1) returns true, so a failed save keeps
		// the screen open. Plain save sends the broadcast whatever saveDocument(0) returns.
		if (item.getItemId() == StringIds2.menuSaveAndClose) {
			// сохраняем документ
			if (((MerchandisingPrimaryActivity) getLocalActivityManager()
					.getActivity("tag1")).saveDocument(1)) {
				intent = new Intent("refresh_tab");
				intent.putExtra("tab", StringIds2.saleTab);
				sendBroadcast(intent);
				finish();
			}
			return true;
		} else if (item.getItemId() == StringIds2.menuSave) {
			// сохраняем документ
			((MerchandisingPrimaryActivity) getLocalActivityManager()
					.getActivity("tag1")).saveDocument(0);
			intent = new Intent("refresh_tab");
			intent.putExtra("tab", StringIds2.saleTab);
			sendBroadcast(intent);
			return true;
		} else if (item.getItemId() == StringIds2.menuExit) {
			// выход без сохранения
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Switching between the two tabs triggers no action.
	 */
	@Override
	public void onTabChanged(String tabId) {
	}

}
