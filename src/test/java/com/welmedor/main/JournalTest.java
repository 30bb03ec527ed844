package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The journal of the trade module: its tabs, lists, selection and delete, filter, start
 * screen and log, started as the program starts them (JournalActivity with is_safe=true).
 */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

	@Before
	public void setUp() {
		freshDatabase();
		JournalActivity.currentTask = null;
		// the filter keeps its values in static fields: start from an empty one
		FilterActivity.filterDateFrom = FilterActivity.filterDateTo = 0;
		FilterActivity.filterActiveOnly = false;
		FilterActivity.filterContractorGuid = FilterActivity.filterTradePointGuid = null;
		FilterActivity.filterContractGuid = FilterActivity.filterDeliveryTypeGuid = null;
		sql("INSERT INTO CATALOG_CONTRACTORS (GUID,Name,NameUpper) VALUES ('C2','Kiosk','KIOSK')");
		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A03,A08) VALUES ('O1','2026-12-15 10:00:00','0001','C1',10.5)");
		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A03,A08) VALUES ('O2','2026-12-15 11:00:00','0002','C2',20)");
		sql("INSERT INTO DOCUMENT_ORDER_PRODUCT (GUID,DocID,A01,A04) VALUES ('L1','O1','N1',1),('L2','O2','N1',2)");
	}

	private static JournalActivity journal() {
		return start(JournalActivity.class, new Intent().putExtra("is_safe", true).putExtra("is_library", true));
	}

	private static InTabActivity list(int tabId) {
		return start(InTabActivity.class, new Intent().putExtra("tabId", tabId));
	}

	/** The list's table, once its LoadTableTask has put it in place. */
	private static TableLayout table(InTabActivity list) {
		ViewGroup scroll = (ViewGroup) list.findViewById(IdRes.ListOfTabDocumentTableScroll);
		for (int i = 0; i < 100 && scroll.getChildCount() == 0; i++)
			idle();
		return (TableLayout) scroll.getChildAt(0);
	}

	/** Waits for the list to be loaded again (its table replaced) after a refresh. */
	private static TableLayout reloaded(InTabActivity list, TableLayout before) {
		for (int i = 0; i < 100 && table(list) == before; i++)
			idle();
		return table(list);
	}

	/** Robolectric starts no tab content: the list is made the journal's current tab here. */
	private static InTabActivity currentTab(JournalActivity journal, int tabId) {
		final InTabActivity list = list(tabId);
		shadowOf(list).setParent(journal);
		ReflectionHelpers.setField(android.app.ActivityGroup.class, journal, "mLocalActivityManager",
				new LocalActivityManager(journal, true) {
					@Override
					public Activity getCurrentActivity() {
						return list;
					}
				});
		return list;
	}

	@Test
	public void journalOpensItsTabsTopBarAndMenu() {
		JournalActivity journal = journal();
		ShadowTabHost tabs = shadowOf(journal.getTabHost());
		for (Object id : AppUtils2.getEnabledTabs(journal))
			assertNotNull(id.toString(), tabs.getSpecByTag(journal.getString((Integer) id)));
		assertNotNull(tabs.getSpecByTag(journal.getString(R.string.refreshTabName)));
		assertEquals(journal.getString(R.string.tab_order), journal.getTabHost().getCurrentTabTag());

		journal.findViewById(ViewIds.openDocumentButton).performClick();
		assertEquals(OrderActivity.class.getName(), shadowOf(journal).getNextStartedActivity().getComponent().getClassName());
		journal.findViewById(ViewIds.searchButton).performClick();
		assertEquals(FilterActivity.class.getName(), shadowOf(journal).getNextStartedActivity().getComponent().getClassName());

		shadowOf(journal).clickMenuItem(StringIds2.menuHeaderTabSecond);
		Intent history = shadowOf(journal).getNextStartedActivity();
		assertEquals(InTabActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(StringRes.tradeHistory, history.getIntExtra("tabId", 0));
		shadowOf(journal).clickMenuItem(StringIds2.menuReport);
		assertEquals(StringIds2.report_trademarks, shadowOf(journal).getNextStartedActivity().getIntExtra("reportId", 0));
		shadowOf(journal).clickMenuItem(StringIds2.menuLog);
		assertEquals(LogActivity.class.getName(), shadowOf(journal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabListsItsDocumentsAndReloadsOnRefresh() {
		InTabActivity orders = list(StringIds2.orderTab);
		TableLayout t = table(orders);
		assertNotNull(t.findViewWithTag("O1"));
		assertNotNull(t.findViewWithTag("O2"));
		TableRow total = (TableRow) t.getChildAt(t.getChildCount() - 1);
		assertEquals("30.50", ((TextView) total.getChildAt(total.getChildCount() - 1)).getText().toString().replace(',', '.'));

		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A03,A08) VALUES ('O3','2026-12-15 12:00:00','0003','C1',1)");
		orders.sendBroadcast(new Intent("refresh_tab").putExtra("tab", StringRes.debts));
		idle();
		assertSame(t, table(orders));
		orders.sendBroadcast(new Intent("refresh_tab").putExtra("tab", StringRes.orders));
		assertNotNull(reloaded(orders, t).findViewWithTag("O3"));

		sql("INSERT INTO DOCUMENT_DEBT (GUID,DT,DocNumber,A03,A07) VALUES ('D1','2026-12-01 09:00:00','77','C1',5)");
		assertNotNull(table(list(R.string.tab_debt)).findViewWithTag("D1"));
	}

	@Test
	public void cashListFitsItsRowsToTheText() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ROW_HEIGHT", "0").commit();
		sql("INSERT INTO DOCUMENT_CASH (GUID,DT,A02,A07) VALUES ('K1','2026-12-15 10:00:00','C1',15)");
		assertTrue(journalLists(R.string.tab_cash, "K1"));
	}

	@Test
	public void selectedOrAllDocumentsAreDeletedWithTheirLines() {
		JournalActivity journal = journal();
		InTabActivity orders = currentTab(journal, StringIds2.orderTab);
		table(orders);
		journal.findViewById(ViewIds.filterButton).performClick();
		CheckBox first = null;
		for (int id : orders.menuLabelIds)
			if (orders.findViewById(id) != null && "O1".equals(orders.findViewById(id).getTag()))
				first = (CheckBox) orders.findViewById(id);
		assertEquals(CheckBox.VISIBLE, first.getVisibility());
		assertFalse(journal.findViewById(ViewIds.cancelSelectionButton).isEnabled());
		first.setChecked(true);
		assertTrue(journal.findViewById(ViewIds.cancelSelectionButton).isEnabled());

		TableLayout before = table(orders);
		journal.findViewById(ViewIds.cancelSelectionButton).performClick();
		clickPositive();
		assertEquals("O2;", rows("SELECT GUID FROM DOCUMENT_ORDER"));
		assertEquals("L2;", rows("SELECT GUID FROM DOCUMENT_ORDER_PRODUCT"));
		assertNull(reloaded(orders, before).findViewWithTag("O1"));

		journal.findViewById(ViewIds.confirmSelectionButton).performClick();
		clickPositive();
		assertEquals("", rows("SELECT GUID FROM DOCUMENT_ORDER") + rows("SELECT GUID FROM DOCUMENT_ORDER_PRODUCT"));
	}

	@Test
	public void filterByContractorNarrowsTheList() throws Exception {
		sql("INSERT INTO CONSTANTS (GUID,VALUE) VALUES ('EA614964-30B8-4065-BD65-940E38DB1F31','1')"); // delivery types shown
		sql("INSERT INTO CATALOG_DELIVERY_TYPE (GUID,Name) VALUES ('D1','Courier')"); // one type only
		ActivityController<FilterActivity> screen = Robolectric.buildActivity(FilterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)).setup();
		FilterActivity filter = screen.get();
		((CheckBox) filter.findViewById(R.id.filter_date_check)).setChecked(true);
		((CheckBox) filter.findViewById(R.id.filter_use_contractor)).setChecked(true);
		filter.findViewById(R.id.filter_contractor_list).performClick();
		assertEquals(ContractorActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
		result(filter, 1, Activity.RESULT_OK, contractorPick());
		filter.findViewById(R.id.filter_button_ok).performClick();
		assertTrue(filter.isFinishing());
		screen.pause().stop().destroy();

		TableLayout t = table(list(StringIds2.orderTab));
		assertNotNull(t.findViewWithTag("O1"));
		assertNull(t.findViewWithTag("O2"));
	}

	@Test
	public void startScreenOpensEachItem() {
		HomeActivity home = start(HomeActivity.class, new Intent().putExtra("is_library", true));
		GridView grid = (GridView) home.findViewById(R.id.home_grid);
		for (int pos = 0; pos < grid.getCount(); pos++) {
			int id = (int) grid.getItemIdAtPosition(pos);
			grid.performItemClick(null, pos, id);
			Intent next = shadowOf(home).getNextStartedActivity();
			if (AppUtils2.getEnabledTabs(home).contains(id)) {
				assertEquals(JournalActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(home.getString(id), next.getStringExtra("OPEN_TAB"));
			} else if (id == StringIds2.tabList) {
				assertEquals(StringRes.messages, next.getIntExtra("tabId", 0));
			} else if (id == StringIds2.settings || id == StringIds2.clientsAndRoutes) {
				assertNotNull(next);
			} else {
				assertNull(home.getString(id), next);
				assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
			}
		}
	}

	@Test
	public void logShowsTheWrittenLines() {
		sql("INSERT INTO sean_log (pTime,pText) VALUES (datetime('now'),'Exchange finished')");
		LogActivity log = start(LogActivity.class, null);
		idle();
		assertTrue(((TextView) log.findViewById(IdRes.logText)).getText().toString().contains("Exchange finished"));
	}

	@Test
	public void journalHandsOverToTheStartScreenUnlessATabIsAsked() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("USE_HOME", true).putBoolean("USE_VISIT_CONTROL", true).commit();
		JournalActivity journal = journal();
		assertTrue(journal.isFinishing());
		Intent home = shadowOf(journal).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("is_safe", false));

		JournalActivity debts = start(JournalActivity.class, new Intent().putExtra("is_safe", true)
				.putExtra("OPEN_TAB", RuntimeEnvironment.getApplication().getString(R.string.tab_debt)));
		assertFalse(debts.isFinishing());
		assertEquals(debts.getString(R.string.tab_debt), debts.getTabHost().getCurrentTabTag());
		debts.findViewById(ViewIds.sendButton).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(debts).getNextStartedActivity().getComponent().getClassName());
		assertTrue(debts.isFinishing());
	}
}
