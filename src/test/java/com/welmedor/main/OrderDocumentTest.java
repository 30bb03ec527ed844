package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDocumentTest {

	@Before
	public void setUp() {
		freshDatabase();
	}

	private static String lineGuid() {
		return rows("SELECT GUID FROM DOCUMENT_ORDER_PRODUCT").replace(";", "");
	}

	@Test
	public void orderIsFilledPostedListedAndReopened() throws Exception {
		OrderActivity order = start(OrderActivity.class, null);
		OrderPrimaryActivity header = tab(order, "tag1", OrderPrimaryActivity.class, null);
		OrderSecondaryActivity lines = tab(order, "tag2", OrderSecondaryActivity.class, null);

		result(header, 1, Activity.RESULT_OK, contractorPick());
		assertEquals("C1", header.contractorEdit.getTag());

		// a product picked in the catalog becomes a line and opens the product card
		result(lines, 1, Activity.RESULT_OK, productPick());
		Intent card = shadowOf(lines).getNextStartedActivity();
		assertEquals(QuantityOtherActivity.class.getName(), card.getComponent().getClassName());
		Intent count = new Intent().putExtra("GUID", card.getStringExtra("GUID")).putExtra("COUNT", "3").putExtra("PRICE", "2.5");
		result(lines, 4, Activity.RESULT_OK, count);
		assertEquals("N1|3|2.5|7.5;", rows("SELECT A01,A04,A05,A06 FROM DOCUMENT_ORDER_PRODUCT"));

		// the cell editor changes the quantity of the line
		Intent cell = new Intent().putExtra("GUID", lineGuid()).putExtra("COLUMN_NAME", "A04").putExtra("COLUMN_VALUE", "5");
		result(lines, 2, Activity.RESULT_OK, cell);
		assertEquals("5|12.5;", rows("SELECT A04,A06 FROM DOCUMENT_ORDER_PRODUCT"));

		assertTrue(shadowOf(order).clickMenuItem(R.string.accept));
		assertTrue(order.isFinishing());
		String guid = header.documentGuid;
		assertEquals(guid + "|1|C1|TP1;", rows("SELECT GUID,IsPost,A03,A04 FROM DOCUMENT_ORDER"));
		assertTrue(journalLists(R.string.tab_order, guid));

		OrderActivity again = start(OrderActivity.class, new Intent().putExtra("GUID", guid));
		OrderPrimaryActivity reopened = tab(again, "tag1", OrderPrimaryActivity.class, new Intent().putExtra("GUID", guid));
		assertEquals(guid, reopened.documentGuid);
		assertEquals("Corner shop", reopened.contractorEdit.getText().toString());
	}

	@Test
	public void orderDiscountAboveHundredIsSavedAsShown() throws Exception {
		OrderActivity order = start(OrderActivity.class, null);
		OrderPrimaryActivity header = tab(order, "tag1", OrderPrimaryActivity.class, null);
		result(header, 1, Activity.RESULT_OK, contractorPick());
		((EditText) header.findViewById(R.id.discountPercentEdit)).setText("150");
		assertTrue(header.saveDocument(0));
		assertEquals("95;", rows("SELECT A06 FROM DOCUMENT_ORDER"));
	}

	@Test
	public void linesMergeAndSelectedLinesAreDeleted() throws Exception {
		OrderActivity order = start(OrderActivity.class, null);
		tab(order, "tag1", OrderPrimaryActivity.class, null);
		OrderSecondaryActivity lines = tab(order, "tag2", OrderSecondaryActivity.class, null);

		result(lines, 1, Activity.RESULT_OK, productPick());
		result(lines, 4, Activity.RESULT_OK, new Intent().putExtra("GUID", lineGuid()).putExtra("COUNT", "2").putExtra("PRICE", "2.5"));
		// the same product again: the earlier line's quantity is carried into one line
		result(lines, 1, Activity.RESULT_OK, productPick());
		assertEquals("1|2;", rows("SELECT count(*), CAST(total(A04) AS INTEGER) FROM DOCUMENT_ORDER_PRODUCT"));

		// selection mode, tick the line, delete the selected lines
		lines.findViewById(R.id.order_barcode).performClick();
		CheckBox box = (CheckBox) lines.listScroll.findViewById(666666);
		box.setChecked(true);
		lines.findViewById(R.id.order_cancel).performClick();
		clickPositive();
		assertEquals("", rows("SELECT GUID FROM DOCUMENT_ORDER_PRODUCT"));
	}

	@Test
	public void searchDialogFindsTheProductAndAddsItsLine() throws Exception {
		OrderActivity order = start(OrderActivity.class, null);
		tab(order, "tag1", OrderPrimaryActivity.class, null);
		OrderSecondaryActivity lines = tab(order, "tag2", OrderSecondaryActivity.class, null);
		lines.findViewById(R.id.order_search).performClick();
		android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) search.findViewById(R.id.search_text)).setText(" green ");
		search.findViewById(R.id.search_ok).performClick();
		Intent query = shadowOf(lines).getNextStartedActivity();
		assertEquals(InTabActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("green", query.getStringExtra("barcode"));

		// the search list offers the product; its pick comes back with request code 3
		InTabActivity found = start(InTabActivity.class, query);
		android.view.ViewGroup list = (android.view.ViewGroup) found.findViewById(IdRes.ListOfTabDocumentTableScroll);
		await(() -> list.getChildCount() > 0);
		android.view.ViewGroup table = (android.view.ViewGroup) list.getChildAt(0);
		assertEquals(1, table.getChildCount());
		table.getChildAt(0).performClick();
		idle();
		result(lines, 3, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
		assertEquals("N1;", rows("SELECT A01 FROM DOCUMENT_ORDER_PRODUCT"));
	}

	@Test
	public void blockedContractorAndOrderPostedIn1CAreNotSaved() throws Exception {
		OrderActivity order = start(OrderActivity.class, null);
		OrderPrimaryActivity header = tab(order, "tag1", OrderPrimaryActivity.class, null);
		result(header, 1, Activity.RESULT_OK, contractorPick().putExtra("A010", "1"));
		assertFalse(header.saveDocument(0));
		assertEquals("", rows("SELECT GUID FROM DOCUMENT_ORDER"));

		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,IsPost,DocNumber,A03) VALUES ('O2',datetime('now'),2,'ORD-2','C1')");
		OrderActivity again = start(OrderActivity.class, new Intent().putExtra("GUID", "O2"));
		OrderPrimaryActivity posted = tab(again, "tag1", OrderPrimaryActivity.class, new Intent().putExtra("GUID", "O2"));
		assertFalse(posted.saveDocument(0));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("1C"));
	}
}
