package com.welmedor.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import com.welmedor.custom.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen of the trade module: a grid of the journal's tabs and of the other sections
 * (messages, clients and routes, directories, reports, exchange, settings).
 */
public class HomeActivity extends Activity {
	boolean isLibrary = false;

	private static int iconOf(int itemId) {
		if (itemId == R.string.tab_order) return R.drawable.shoppingcart_checkout;
		if (itemId == R.string.tab_merch) return R.drawable.camera;
		if (itemId == R.string.tab_debt || itemId == R.string.tab_cash) return R.drawable.calculator;
		if (itemId == R.string.tab_task) return R.drawable.tasks;
		if (itemId == R.string.tab_visit) return R.drawable.point_route;
		if (itemId == R.string.tab_move) return R.drawable.arrow;
		if (itemId == R.string.tab_route) return R.drawable.finish_route;
		if (itemId == StringIds2.tabList) return R.drawable.message;
		if (itemId == StringIds2.clientsAndRoutes) return R.drawable.user_manage;
		if (itemId == StringIds2.directories) return R.drawable.folder;
		if (itemId == StringIds2.exchange) return R.drawable.network;
		if (itemId == StringIds2.settings) return R.drawable.application;
		return R.drawable.document_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_activity);
		if (AppUtils2.dbHelper == null)
			AppUtils2.dbHelper = new SelvetecDbHelper(getApplicationContext());
		isLibrary = getIntent().getBooleanExtra("is_library", false);

		List<Integer> ids = new ArrayList<Integer>(AppUtils2.getEnabledTabs(this));
		ids.add(StringIds2.tabList);
		ids.add(StringIds2.clientsAndRoutes);
		ids.add(StringIds2.directories);
		ids.add(StringIds2.reports);
		ids.add(StringIds2.exchange);
		ids.add(StringIds2.settings);
		int[] itemIds = new int[ids.size()];
		int[] iconIds = new int[ids.size()];
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = ids.get(i);
			iconIds[i] = iconOf(itemIds[i]);
		}
		GridView grid = (GridView) findViewById(R.id.home_grid);
		grid.setAdapter(new MenuAdapter(this, itemIds, iconIds));
		grid.setOnItemClickListener(new HomeMenuItemClickListener(this));

		findViewById(R.id.home_close).setOnClickListener(new CloseHomeListener(this));
		findViewById(R.id.home_log).setOnClickListener(new OpenLogListener(this));
		findViewById(R.id.home_agent).setOnClickListener(new SendAgentBroadcastListener(this));
	}
}
