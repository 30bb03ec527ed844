package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeDocumentsTest {

	@Before
	public void setUp() {
		freshDatabase();
	}

	private static String guidOf(String table) {
		return rows("SELECT GUID FROM " + table).replace(";", "");
	}

	@Test
	public void returnIsFilledPostedAndListed() throws Exception {
		BackProductActivity doc = start(BackProductActivity.class, null);
		BackProductPrimaryActivity header = tab(doc, "tag1", BackProductPrimaryActivity.class, null);
		BackProductSecondaryActivity lines = tab(doc, "tag2", BackProductSecondaryActivity.class, null);
		result(header, 1, Activity.RESULT_OK, contractorPick());
		result(lines, 1, Activity.RESULT_OK, productPick());
		String line = guidOf("DOCUMENT_BACKPRODUCT_PRODUCT");
		result(lines, 4, Activity.RESULT_OK, new Intent().putExtra("GUID", line).putExtra("COUNT", "2").putExtra("PRICE", "2.5"));

		assertTrue(shadowOf(doc).clickMenuItem(R.string.saveAndCloseItem));
		assertTrue(doc.isFinishing());
		assertEquals(header.documentGuid + "|1|C1", rows("SELECT GUID,IsPost,A02 FROM DOCUMENT_BACKPRODUCT").replace(";", ""));
		assertEquals(header.documentGuid + "|N1|2", rows("SELECT DocID,A01,CAST(A04 AS INTEGER) FROM DOCUMENT_BACKPRODUCT_PRODUCT").replace(";", ""));
		assertTrue(journalLists(R.string.refreshTabName, header.documentGuid));
	}

	@Test
	public void returnTabOfAnOrderWritesItsLinesToTheOrdersReturn() throws Exception {
		OrderActivity order = start(OrderActivity.class, null);
		OrderPrimaryActivity header = tab(order, "tag1", OrderPrimaryActivity.class, null);
		BackProductSecondaryActivity returns = tab(order, "tag3", BackProductSecondaryActivity.class, null);
		result(returns, 1, Activity.RESULT_OK, productPick());
		assertTrue(header.saveDocument(0));
		assertEquals(rows("SELECT GUID_BACKPRODUCT FROM DOCUMENT_ORDER"), rows("SELECT DocID FROM DOCUMENT_BACKPRODUCT_PRODUCT"));
		assertEquals(header.backProductGuid + ";", rows("SELECT GUID FROM DOCUMENT_BACKPRODUCT"));
	}

	@Test
	public void merchandisingIsFilledSavedAndListed() throws Exception {
		MerchandisingActivity doc = start(MerchandisingActivity.class, null);
		MerchandisingPrimaryActivity header = tab(doc, "tag1", MerchandisingPrimaryActivity.class, null);
		MerchandisingSecondaryActivity lines = tab(doc, "tag2", MerchandisingSecondaryActivity.class, null);
		result(header, 1, Activity.RESULT_OK, contractorPick());
		sql("INSERT INTO CATALOG_NOMENCLATURE_COMPETITORS (GUID,A01,Name) VALUES ('K1','N1','Rival tea')");
		result(lines, 3, Activity.RESULT_OK, new Intent().putExtra("GUID_NOMENCLATURE_COMPETITORS", "K1").putExtra("GO_TREE", false));
		String line = guidOf("DOCUMENT_MERCH_PRODUCT");
		result(lines, 4, Activity.RESULT_OK, new Intent().putExtra("GUID", line).putExtra("COUNT", "6").putExtra("PRICE", "3"));

		assertTrue(shadowOf(doc).clickMenuItem(StringIds2.menuSaveAndClose));
		assertEquals(header.documentGuid + "|1|C1", rows("SELECT GUID,IsPost,A02 FROM DOCUMENT_MERCH").replace(";", ""));
		assertEquals("K1|6|3;", rows("SELECT A01,A04,A05 FROM DOCUMENT_MERCH_PRODUCT"));
		assertTrue(journalLists(R.string.tab_merch, header.documentGuid));
	}

	@Test
	public void movementIsFilledSavedAndListed() throws Exception {
		sql("INSERT INTO CATALOG_STORAGE (GUID,Name) VALUES ('S1','Main'),('S2','Van')");
		sql("INSERT INTO CATALOG_DELIVERY_TYPE (GUID,Name) VALUES ('D1','Courier')"); // one type only
		MovementActivity doc = start(MovementActivity.class, null);
		MovementPrimaryActivity header = tab(doc, "tag1", MovementPrimaryActivity.class, null);
		MovementSecondaryActivity lines = tab(doc, "tag2", MovementSecondaryActivity.class, null);
		result(lines, 1, Activity.RESULT_OK, productPick());
		String line = guidOf("DOCUMENT_MOVEMENT_PRODUCT");
		assertFalse(line.isEmpty());

		assertTrue(shadowOf(doc).clickMenuItem(Strings.menuSaveAndClose));
		assertTrue(doc.isFinishing());
		assertEquals(header.documentGuid + "|1", rows("SELECT GUID,IsPost FROM DOCUMENT_MOVEMENT").replace(";", ""));
		assertEquals(header.documentGuid + ";", rows("SELECT DocID FROM DOCUMENT_MOVEMENT_PRODUCT"));
		assertTrue(journalLists(R.string.tab_move, header.documentGuid));
	}

	@Test
	public void cashReceiptTakesTheKeypadAmountAndIsListed() throws Exception {
		CashActivity cash = start(CashActivity.class, null);
		result(cash, 1, Activity.RESULT_OK, contractorPick());
		// the amount field opens the keypad; its result is the amount
		cash.amountEdit.performClick();
		Intent keypad = shadowOf(cash).getNextStartedActivity();
		assertEquals(QuantityActivity.class.getName(), keypad.getComponent().getClassName());
		result(cash, 2, Activity.RESULT_OK, new Intent().putExtra("COLUMN_VALUE", "125.5"));

		assertTrue(shadowOf(cash).clickMenuItem(StringIds2.menuPost));
		assertTrue(cash.isFinishing());
		assertEquals(cash.documentGuid + "|1|125.5", rows("SELECT GUID,IsPost,A07 FROM DOCUMENT_CASH").replace(";", ""));
		assertTrue(journalLists(R.string.tab_cash, cash.documentGuid));
	}

	@Test
	public void cashOpensFromADebtOfAContractorMissingFromTheCatalog() {
		sql("INSERT INTO DOCUMENT_DEBT (GUID,DT,A02,A03,A05,A07) VALUES ('D1','2026-12-01 09:00:00','ORG1','CX','0F1E2D3C-4B5A-6978-8796-A5B4C3D2E1F0',5)");
		CashActivity cash = start(CashActivity.class, new Intent().putExtra("GUID_DEBT", "D1"));
		assertFalse(cash.isFinishing());
	}

	@Test
	public void visitIsSavedAndListed() throws Exception {
		sql("INSERT INTO CATALOG_VISIT_RESULT (GUID,Name) VALUES ('VR1','Order taken')");
		VisitActivity visit = start(VisitActivity.class, null);
		result(visit, 1, Activity.RESULT_OK, contractorPick());
		((EditText) visit.findViewById(R.id.edit_comment)).setText("came by");
		assertTrue(shadowOf(visit).clickMenuItem(StringIds2.menu_post));
		assertEquals("1|C1|came by", rows("SELECT IsPost,A02,A05 FROM DOCUMENT_VISIT").replace(";", ""));
		assertTrue(journalLists(R.string.tab_visit, visit.visitGuid));
	}

	@Test
	public void visitKeepsItsContract() throws Exception {
		sql("INSERT INTO CATALOG_CONTRACTS (GUID,Name,A02,A05) VALUES ('K1','Contract 1','C1','ORG1')");
		sql("INSERT INTO DOCUMENT_VISIT (GUID,DT,IsPost,A01,A02,A03,A012) VALUES ('V1',datetime('now','localtime'),0,'ORG1','C1','TP1','K1')");
		VisitActivity visit = start(VisitActivity.class, new Intent().putExtra("GUID", "V1"));
		assertTrue(shadowOf(visit).clickMenuItem(StringIds2.menu_post));
		assertEquals("K1;", rows("SELECT A012 FROM DOCUMENT_VISIT"));
	}

	@Test
	public void taskItemGetsItsResultAndTheTaskIsListed() throws Exception {
		TaskActivity task = start(TaskActivity.class, null);
		TaskPrimaryActivity header = tab(task, "tag1", TaskPrimaryActivity.class, null);
		assertTrue(shadowOf(task).clickMenuItem(StringRes.save));
		String guid = header.docGuid;
		assertEquals(guid + "|0", rows("SELECT GUID,IsPost FROM DOCUMENT_TASK").replace(";", ""));

		// an item of the kind "done / not done" is added through the items tab's dialog
		sql("INSERT INTO DOCUMENT_TASK_INFO_TYPE (GUID,Name,A01) VALUES ('TT1','Shelf check','B65C3F4C-6CBE-4675-9685-9F3C62BE199E')");
		TaskSecondaryActivity items = tab(task, "tag2", TaskSecondaryActivity.class, new Intent().putExtra("GUID", guid));
		items.findViewById(R.id.image_select).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		Spinner type = findSpinner((android.view.ViewGroup) d.getWindow().getDecorView());
		type.setSelection(1);
		clickPositive();
		String item = rows("SELECT GUID FROM DOCUMENT_TASK_INFO WHERE DocID='" + guid + "' AND A01='TT1'").replace(";", "");
		assertFalse(item.isEmpty());

		JobResultActivity job = start(JobResultActivity.class, new Intent().putExtra("GUID", item).putExtra("Name", "Shelf check")
				.putExtra("GUID_TYPE", "B65C3F4C-6CBE-4675-9685-9F3C62BE199E"));
		job.statusSpinner.setSelection(0);
		job.findViewById(R.id.job_result_save).performClick();
		assertEquals("Done;", rows("SELECT A04 FROM DOCUMENT_TASK_INFO WHERE GUID='" + item + "'"));
		assertTrue(job.isFinishing());
		assertTrue(journalLists(R.string.tab_task, guid));
	}

	@Test
	public void documentsWantAContractorOnceTheModuleRequiresIt() throws Exception {
		AppUtils2.initialized = true;
		OrderActivity order = start(OrderActivity.class, null);
		assertFalse(tab(order, "tag1", OrderPrimaryActivity.class, null).saveDocument(0));
		BackProductActivity ret = start(BackProductActivity.class, null);
		assertFalse(tab(ret, "tag1", BackProductPrimaryActivity.class, null).saveDocument(0));
		MerchandisingActivity merch = start(MerchandisingActivity.class, null);
		assertFalse(tab(merch, "tag1", MerchandisingPrimaryActivity.class, null).saveDocument(0));
		TaskActivity task = start(TaskActivity.class, null);
		assertFalse(tab(task, "tag1", TaskPrimaryActivity.class, null).saveDocument(0));
		CashActivity cash = start(CashActivity.class, null);
		assertFalse(cash.saveDocument(0));
		assertEquals("", rows("SELECT GUID FROM DOCUMENT_ORDER UNION SELECT GUID FROM DOCUMENT_BACKPRODUCT UNION SELECT GUID FROM DOCUMENT_MERCH UNION SELECT GUID FROM DOCUMENT_TASK UNION SELECT GUID FROM DOCUMENT_CASH"));

		// with the contractor picked the cash receipt is saved
		result(cash, 1, Activity.RESULT_OK, contractorPick());
		assertTrue(cash.saveDocument(0));
	}

	private static Spinner findSpinner(android.view.ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			android.view.View v = g.getChildAt(i);
			if (v instanceof Spinner) return (Spinner) v;
			if (v instanceof android.view.ViewGroup) {
				Spinner s = findSpinner((android.view.ViewGroup) v);
				if (s != null) return s;
			}
		}
		return null;
	}
}
