/*
 * Hosts an order as tabs: the order header, its positions, and optional returns and debts tabs
 * chosen by trade preferences. The static FilterActivity filter is copied in onCreate and written
 * back in onDestroy, so the tabs may change it while the order is open. The menu saves through the
 * header activity found by tag "tag1", and it broadcasts "refresh_tab" so the order list can
 * update. The header's state Bundle goes through instance state and is passed back to it after
 * restore.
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

import com.welmedor.prefs.PrefsTrade;

public class OrderActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private TabHost tabHost;
    private boolean savedFlag = false;
    private String savedContractorGuid = null;
    private String savedTradePointGuid = null;
    /**
     * Written to instance state under "savedStateOrderPrimaryActivity" and given to the header
     * activity in onRestoreInstanceState.
     */
    public Bundle savedPrimaryState = null;


    /**
     * Возвращает View, которая используется как Tab Indicator
     */
    private TextView createTabIndicator(String title) {
        // The line-width dimension is in pixels and rounded to at least 1. That width becomes the
        // right and bottom margin, which draws a separator line, and 40 times it becomes the
        // height. For example, 1.5 px gives 2 px margins and a height of 60. Weight 1 shares the
        // row equally.
        float dp = getResources().getDimension(R.dimen.title_line_width);
        int pixels = Math.round(dp);
        if (pixels == 0) pixels = 1;

        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Math.round(dp * 40),
                1
        );
        lp.setMargins(0, 0, pixels, pixels);
        tv.setLayoutParams(lp);
        tv.setText(title);
        //color
        try {
            tv.setTextColor(AppUtils2.colorsFromXml(getResources(), R.color.style_textview_title));
            tv.setGravity(Gravity.CENTER);

            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bottom));
        } catch (Exception e) {
        }
        // The horizontal padding is 8 dp.
        tv.setPadding(
                Math.round(8 * this.getResources().getDisplayMetrics().density),
                0,
                Math.round(8 * this.getResources().getDisplayMetrics().density),
                0
        );

        return tv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mdi);

        if (savedInstanceState != null) {
            if (savedInstanceState.keySet() != null && savedInstanceState.keySet().contains("savedStateOrderPrimaryActivity")) {
                // сохранились "внутренние" данные первого suba
                savedPrimaryState = savedInstanceState.getBundle("savedStateOrderPrimaryActivity");
            }
        }

        // сохранение предыдущего фильтра
        savedFlag = FilterActivity.filterEnabled;
        savedContractorGuid = FilterActivity.filterContractorGuid;
        savedTradePointGuid = FilterActivity.filterTradePointGuid;

        tabHost = getTabHost();


        // Tab for Primary
        TabHost.TabSpec primaryTab = tabHost.newTabSpec("tag1");
        primaryTab.setIndicator(createTabIndicator(getString(R.string.int_primary)));
        Intent primaryActivity = new Intent(this, OrderPrimaryActivity.class);
        if (this.getIntent().getStringExtra("GUID") != null) {
            primaryActivity.putExtra("GUID", this.getIntent().getStringExtra("GUID"));
        }
        if (this.getIntent().getStringExtra("GUID_CONTRACTOR") != null) {
            primaryActivity.putExtra("GUID_CONTRACTOR", this.getIntent().getStringExtra("GUID_CONTRACTOR"));
        }
        if (this.getIntent().getStringExtra("GUID_TRADE_POINT") != null) {
            primaryActivity.putExtra("GUID_TRADE_POINT", this.getIntent().getStringExtra("GUID_TRADE_POINT"));
        }
        primaryTab.setContent(primaryActivity);
        tabHost.addTab(primaryTab);

        // Tab for Secondary
        TabHost.TabSpec secondaryTab = tabHost.newTabSpec("tag2");
        secondaryTab.setIndicator(createTabIndicator(getString(R.string.int_positions)));
        Intent secondaryActivity = new Intent(this, OrderSecondaryActivity.class);
        secondaryTab.setContent(secondaryActivity);
        tabHost.addTab(secondaryTab);


        if (PrefsTrade.isBackInOrder(this)) {
            // Tab for Back Secondary
            TabHost.TabSpec secondaryBackTab = tabHost.newTabSpec("tag3");
            secondaryBackTab.setIndicator(createTabIndicator(getString(R.string.int_back_products)));
            Intent secondaryBackActivity = new Intent(this, BackProductSecondaryActivity.class);
            secondaryBackTab.setContent(secondaryBackActivity);
            tabHost.addTab(secondaryBackTab);
        }

        if (PrefsTrade.isDebtInOrder(this)) {

            // The debts tab needs both the preference and the debt tab being enabled; otherwise
            // only a toast is shown.
            if (AppUtils2.getEnabledTabs(this).contains(R.string.tab_debt)) {

                TabHost.TabSpec debtsTab = tabHost.newTabSpec("tag4");
                debtsTab.setIndicator(createTabIndicator(getString(R.string.tab_debt)));
                Intent debtsActivity = new Intent(this, InTabActivity.class);
                debtsActivity.putExtra("tabId", R.string.tab_debt);
                debtsTab.setContent(debtsActivity);
                tabHost.addTab(debtsTab);

            } else {
                AppUtils2.showToast(this, getString(R.string.int_debts_forbidden), true);
            }
        }


        tabHost.setOnTabChangedListener(this);
        AppUtils2.refreshDeviceId(getApplicationContext());

        findViewById(R.id.order_exit).setOnClickListener(new ConfirmExitClickListener(this));
        findViewById(R.id.menu_button).setOnClickListener(new OrderOpenMenuClickListener(this));
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // восстановление фильтра, если он был
        FilterActivity.filterEnabled = savedFlag;
        FilterActivity.filterContractorGuid = savedContractorGuid;
        FilterActivity.filterTradePointGuid = savedTradePointGuid;

        AppUtils2.sendRefreshBroadcasts(getApplicationContext());

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;

        // для обновления вкладки заказов
        Intent intent = new Intent("refresh_tab");
        intent.putExtra("tab", R.string.tab_order);

        // saveDocument(1) returns whether to leave. Refresh and finish happen only on true, while
        // save (0) always refreshes and keeps the order open.
        OrderPrimaryActivity priActivity = (OrderPrimaryActivity) getLocalActivityManager().getActivity("tag1");
        if (item.getItemId() == R.string.accept) {
            res = true;
            // вызов метода из Активити в табе
            boolean bContinue = priActivity.saveDocument(1);

            // надо ли возвращаться в список после записи?
            if (bContinue) {
                sendBroadcast(intent);
                finish();
            }
        } else if (item.getItemId() == R.string.save) {
            res = true;
            priActivity.saveDocument(0);
            sendBroadcast(intent);
        } else if (item.getItemId() == R.string.back) {
            res = true;
            finish();
        }


        return res;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OrderPrimaryActivity priActivity = (OrderPrimaryActivity) getLocalActivityManager().getActivity("tag1");
        if (priActivity != null) {
            // This runs after onCreate has rebuilt the tabs. savedPrimaryState may be null here,
            // and the positions table is reloaded.
            priActivity.restoreState(savedPrimaryState);
        }
        OrderSecondaryActivity secActivity = (OrderSecondaryActivity) getLocalActivityManager().getActivity("tag2");
        if (secActivity != null) {
            secActivity.reloadTable();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (savedPrimaryState != null) {
            outState.putBundle("savedStateOrderPrimaryActivity", savedPrimaryState);
        }
    }
}
