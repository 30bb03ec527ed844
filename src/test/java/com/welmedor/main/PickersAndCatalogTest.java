package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welmedor.treeview.TreeViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PickersAndCatalogTest {

	@Before
	public void setUp() {
		freshDatabase();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static void setPickers(ViewGroup g, java.time.LocalDate d) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof android.widget.DatePicker)
				((android.widget.DatePicker) v).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
			else if (v instanceof ViewGroup)
				setPickers((ViewGroup) v, d);
		}
	}

	@Test
	public void contractorIsPickedFromTheTreeAndFromTheSearch() {
		ContractorActivity tree = start(ContractorActivity.class, null);
		click(tree.treeView, tree.treeAdapter.indexOfId("C1"));
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		assertEquals("C1", shadowOf(tree).getResultIntent().getStringExtra("GUID"));
		assertEquals("Corner shop", shadowOf(tree).getResultIntent().getStringExtra("Name"));

		ContractorActivity search = start(ContractorActivity.class, null);
		((EditText) search.findViewById(R.id.contractor_search_field)).setText("corner");
		idle();
		assertEquals(View.VISIBLE, search.resultsList.getVisibility());
		ListView results = search.resultsList;
		results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
		assertEquals("C1", shadowOf(search).getResultIntent().getStringExtra("GUID"));
	}

	@Test
	public void routePointOpensAnOrderForItsContractor() {
		sql("INSERT INTO DOCUMENT_ROUTE (GUID,DT,DocNumber) VALUES ('R1',datetime('now'),'R-1')");
		sql("INSERT INTO DOCUMENT_ROUTE_POINTS (GUID,DocID,A01,A02,A03) VALUES ('RP1','R1','C1','TP1',datetime('now'))");
		RouteActivity route = start(RouteActivity.class, new Intent().putExtra("GUID", "R1"));
		ListView points = (ListView) route.findViewById(R.id.route_list);
		assertEquals(1, points.getAdapter().getCount());
		click(points, 0);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		Intent order = shadowOf(route).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("C1", order.getStringExtra("GUID_CONTRACTOR"));
		assertEquals("TP1", order.getStringExtra("GUID_TRADE_POINT"));
	}

	@Test
	public void catalogProductIsPickedWithItsRestFromTreeAndSearch() {
		Intent forOrder = new Intent().putExtra("parent", StringIds2.nomenclature_root).putExtra("priceTypeGUID", "PT1");
		NomenclatureActivity catalog = start(NomenclatureActivity.class, forOrder);
		await(() -> catalog.treeView.getAdapter() != null);
		// group, then the product: the product's table opens and its row is the pick
		click(catalog.treeView, ((com.welmedor.treeview.TreeViewAdapter) catalog.treeView.getAdapter()).indexOfId("G1"));
		click(catalog.treeView, ((com.welmedor.treeview.TreeViewAdapter) catalog.treeView.getAdapter()).indexOfId("N1"));
		ViewGroup scroll = (ViewGroup) catalog.findViewById(R.id.tableScroll);
		await(() -> scroll.getChildCount() > 0);
		ViewGroup table = (ViewGroup) scroll.getChildAt(0);
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.nomenclature_bottom_buttons).getVisibility());
		table.getChildAt(0).performClick();
		Intent pick = shadowOf(catalog).getResultIntent();
		assertEquals("N1", pick.getStringExtra("GUID_NOMENCLATURE"));
		assertEquals(7.0, pick.getDoubleExtra("NOMENCLATURE_REST", 0), 0.001);

		NomenclatureActivity search = start(NomenclatureActivity.class, forOrder);
		((EditText) search.findViewById(R.id.search_phrase)).setText("green");
		idle();
		assertEquals(1, search.resultList.getAdapter().getCount());
	}

	@Test
	public void recycledCatalogRowDoesNotKeepTheProductsRest() {
		NomenclatureActivity catalog = start(NomenclatureActivity.class,
				new Intent().putExtra("parent", StringIds2.nomenclature_root).putExtra("priceTypeGUID", "PT1"));
		await(() -> catalog.treeView.getAdapter() != null);
		click(catalog.treeView, ((TreeViewAdapter) catalog.treeView.getAdapter()).indexOfId("G1"));
		TreeViewAdapter adapter = (TreeViewAdapter) catalog.treeView.getAdapter();
		View row = adapter.getView(adapter.indexOfId("N1"), null, catalog.treeView);
		TextView amount = (TextView) row.findViewById(R.id.treeRowAmount);
		assertTrue(amount.getText().toString(), amount.getText().toString().startsWith("7"));
		row = adapter.getView(adapter.indexOfId("G1"), row, catalog.treeView);   // the row is recycled for the group
		assertEquals("", ((TextView) row.findViewById(R.id.treeRowAmount)).getText().toString());
	}

	@Test
	public void reportCountsOrderedUnitsOfThePeriod() {
		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,IsPost,A03) VALUES ('O1',datetime('now','localtime'),1,'C1')");
		sql("INSERT INTO DOCUMENT_ORDER_PRODUCT (GUID,DocID,A01,A03,A04) VALUES ('L1','O1','N1','U1',4)");
		ReportActivity report = start(ReportActivity.class, new Intent().putExtra("reportId", StringIds2.report_trademarks));
		// the period: today in both pickers of the dialog
		java.time.LocalDate today = java.time.LocalDate.now();
		AlertDialog period = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		setPickers((ViewGroup) period.getWindow().getDecorView(), today);
		clickPositive();
		ViewGroup reportScroll = (ViewGroup) report.findViewById(R.id.report_scroll);
		await(() -> reportScroll.getChildCount() > 0);
		TableLayout body = (TableLayout) reportScroll.getChildAt(0);
		assertNotNull(body);
		// header row of the group and total rows
		assertTrue(body.getChildCount() > 0);
		assertTrue(((android.widget.TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(2)).getText().toString().startsWith("1"));
	}
}
