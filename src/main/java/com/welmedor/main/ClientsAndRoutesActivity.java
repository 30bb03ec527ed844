/*
 * Hosts two tabs in a TabHost, a contractor tree shown as an embedded activity and a route screen,
 * and shows a row of route-only buttons only while the route tab is visible. onCreate builds both
 * tab specs with indicators from createTabIndicator and wires the button listeners. It then opens
 * the route tab when the launching intent's "tabId" extra equals the route string resource id;
 * otherwise those buttons start hidden. After that, onTabChanged keeps their visibility in step by
 * comparing the tab tag with the route title string, which works because each tab spec is tagged
 * with its own title.
 */
package com.welmedor.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmedor.prefs.PrefsTrade;

/**
 * Класс, отображающий вкладки "Клиенты" и "Маршруты"
 *
 */
public class ClientsAndRoutesActivity extends TabActivity implements TabHost.OnTabChangeListener {
	
	private TabHost tabHost;
	private ImageView routeButton;
	private ImageView clientButton;
	ToggleButton toggleOne, toggleTwo;
	
	/**
	 * Set from the "is_library" extra in onCreate, false when the extra is absent.
	 */
	boolean isLibrary = false;
	
	/*
	 * Функция, создающая заголовки вкладок
	 */
	private TextView createTabIndicator(String tabTitle) {
		// getDimension already returns pixels, and the value serves twice: rounded as the right
		// and bottom margin, and as a multiplier for a 40-unit tab height; for example 1.5 gives a
		// 2 px margin and a 60 px height.
		float scale = this.getResources().getDimension(R.dimen.win_size);
		int resultHeight = Math.round(scale);
		int padding = (int)resultHeight;
		// A dimension that rounds to 0 still yields a 1 px margin, so neighbouring tabs keep a
		// gap.
		int border = padding == 0 ? 1 : padding;
		TextView resultView = new TextView(this);
		// Weight 1 on every indicator makes the tabs share the row width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(40 * scale), 1f);
		params.setMargins(0, 0, border, border);
		resultView.setLayoutParams(params);
        resultView.setText(tabTitle);
        // Any exception while applying colour, gravity or background is swallowed, so the
        // indicator still appears with its text and whatever styling was applied before the
        // failure.
        try {
            resultView.setTextColor(AppUtils2.colorsFromXml(this.getResources(), R.color.tab_title_color));
            resultView.setGravity(Gravity.CENTER);
            resultView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_bg));
		} catch (Exception e) {
		}
        // 8 dp of horizontal padding converted with the screen density; at density 2.0 that is 16
        // px on each side.
        resultView.setPadding(
        		Math.round(this.getResources().getDisplayMetrics().density * 8), 
        		0, 
        		Math.round(this.getResources().getDisplayMetrics().density * 8), 
        		0
        );
		return resultView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clients_and_routes);
		
		isLibrary = getIntent().getBooleanExtra("is_library", false);
		
		tabHost = getTabHost();
		
		//Добавляем заголовок и интент вкладки "Клиенты"
		TabHost.TabSpec tabClients = tabHost.newTabSpec(getString(R.string.main_tab_clients));
		// The spec's tag is the same title string that onTabChanged compares against, so tag and
		// indicator text must stay identical.
		tabClients.setIndicator(createTabIndicator(getString(R.string.main_tab_clients)));
		Intent intentClients = new Intent(this, ContractorActivity.class);
		// ContractorActivity loads contractor groups only when "show_group" is true, so this is
		// the inverse of the trade preference for the mode without groups.
		intentClients.putExtra("show_group", !PrefsTrade.isModeWithoutGroup(this));
		// With "internal" set, ContractorActivity hides its own search layout inside the tab.
		intentClients.putExtra("internal", true);
		tabClients.setContent(intentClients);
		tabHost.addTab(tabClients);
		
		//Добавляем заголовок и интент вкладки "Маршруты"
		TabHost.TabSpec tabRoutes = tabHost.newTabSpec(getString(R.string.tab_route));
        tabRoutes.setIndicator(createTabIndicator(getString(R.string.tab_route)));
		Intent intentTrips = new Intent(this, InTabActivity.class);
		// tabId carries a string resource id, not a tab index. FilterActivity compares the same
		// extra against R.string.tab_route.
		intentTrips.putExtra("tabId", R.string.tab_route);
		tabRoutes.setContent(intentTrips);
		tabHost.addTab(tabRoutes);
		
		// The listener reads routeButton and both toggles, which are looked up further down; any
		// tab switch made through setCurrentTab has to stay after those lookups.
		tabHost.setOnTabChangedListener(this);
		
		//Устанавливаем обработчики нажатия на кнопки
		View showJournalButton;
		showJournalButton = findViewById(R.id.journal_btn);
        showJournalButton.setOnClickListener(new OpenJournalListener(this));
        
        clientButton = (ImageView)findViewById(R.id.clients_btn);
        clientButton.setOnClickListener(new StartScreenClickListener(this));
        
        routeButton = (ImageView)findViewById(R.id.routes_btn);
        routeButton.setOnClickListener(new OpenFilterListener(this));
        
        toggleOne = (ToggleButton)findViewById(R.id.toggleOne);
        toggleOne.setOnClickListener(new ResetFilterListener(this));
        
        toggleTwo = (ToggleButton)findViewById(R.id.toggleTwo);
        toggleTwo.setOnClickListener(new TabsFToggleListener(this));
        
        //Отобразить нужную вкладку
        int focusedId = getIntent().getIntExtra("tabId", R.string.main_tab_clients);
        // The clients tab is current by default, so without a matching extra the else branch hides
        // the route controls. Switching to tab 1 instead makes TabHost call onTabChanged, which
        // shows them.
        if (focusedId == R.string.tab_route) {
        	tabHost.setCurrentTab(1);
        } else {
        	routeButton.setVisibility(View.INVISIBLE);
        	toggleOne.setVisibility(View.INVISIBLE);
        	toggleTwo.setVisibility(View.INVISIBLE);
        }
	}
	
	/*
	 * Функция смены вкладок
	 * @param tabId Идентификатор вкладки
	 */
	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag given to newTabSpec, which is the localized title of the route tab.
		if (tabId.equals(getString(R.string.tab_route))) {
			routeButton.setVisibility(View.VISIBLE);
			toggleOne.setVisibility(View.VISIBLE);
			toggleTwo.setVisibility(View.VISIBLE);
		} else {
			routeButton.setVisibility(View.INVISIBLE);
			toggleOne.setVisibility(View.INVISIBLE);
			toggleTwo.setVisibility(View.INVISIBLE);
		}
	}
}
