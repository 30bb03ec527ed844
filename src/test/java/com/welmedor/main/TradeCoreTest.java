package com.welmedor.main;

import static com.welmedor.main.DocumentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.welmedor.print.PrinterActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import android.os.Environment;
import android.preference.PreferenceManager;

import stubs.UpdateServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The trade module's own helpers as the screens use them: the tree list of the contractor picker
 * (com.welmedor.treeview) and the amount in words of a printed document (custom.AmountToWords).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeCoreTest {

	@Before
	public void setUp() {
		freshDatabase();
	}

	@Test
	public void contractorTreeFoldsAGroupAndReturnsThePickedContractor() {
		sql("INSERT INTO CATALOG_CONTRACTORS_GROUP (GUID,ParId,Name) VALUES ('CG1','','Shops')");
		sql("INSERT INTO CATALOG_CONTRACTORS (GUID,Name,NameUpper,GrpID0,A08) VALUES ('C9','Bakery','BAKERY','CG1','2')");
		ContractorActivity picker = start(ContractorActivity.class, null);
		ListView tree = (ListView) picker.findViewById(R.id.contractor_treeList);
		assertEquals(3, tree.getCount()); // the group, its contractor, the ungrouped C1
		int group = position(tree, "CG1");
		tree.performItemClick(tree.getAdapter().getView(group, null, tree), group, 0);
		assertEquals(2, tree.getCount());
		tree.performItemClick(tree.getAdapter().getView(group, null, tree), group, 0);
		assertEquals(3, tree.getCount());

		int bakery = position(tree, "C9");
		tree.performItemClick(tree.getAdapter().getView(bakery, null, tree), bakery, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("C9", picked.getStringExtra("GUID"));
		assertEquals("Bakery", picked.getStringExtra("Name"));
		assertEquals("2", picked.getStringExtra("A08"));
	}

	private static int position(ListView tree, String id) {
		for (int i = 0; i < tree.getCount(); i++)
			if (id.equals(tree.getItemAtPosition(i)))
				return i;
		throw new AssertionError(id + " not shown");
	}

	@Test
	public void printedOrderTellsItsSumInWords() {
		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A02,A03,A08) VALUES ('O1','2026-12-15 10:00:00','7','ORG1','C1',1021.45)");
		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A02,A03,A08) VALUES ('O2','2026-12-15 10:00:00','8','ORG1','C1',12)");
		sql("INSERT INTO DOCUMENT_ORDER (GUID,DT,DocNumber,A02,A03,A08) VALUES ('O3','2026-12-15 10:00:00','9','ORG1','C1',2.01)");
		sql("INSERT INTO DOCUMENT_ORDER_PRODUCT (GUID,DocID,A01,A03,A04,A05,A07) VALUES ('L1','O1','N1','U1',1,1021.45,1021.45)");
		assertTrue(printed("O1"), printed("O1").contains("(Одна тисяча двадцять одна гривня 45 копійок)"));
		assertTrue(printed("O2"), printed("O2").contains("(Дванадцять гривень 00 копійок)"));
		assertTrue(printed("O3"), printed("O3").contains("(Дві гривні 01 копійка)"));
	}

	private static String printed(String guid) {
		PrinterActivity printer = start(PrinterActivity.class,
				new Intent().putExtra("GUID", guid).putExtra("DOC_TYPE", R.string.tab_order));
		WebView receipt = (WebView) printer.findViewById(ViewIds.receiptWebView);
		return shadowOf(receipt).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aboutFindsANewerVersionAndTheJournalDownloadsIt() throws Exception {
		Path folder = Files.createTempDirectory("updates");
		Files.write(folder.resolve("ver.html"), "2.5".getBytes("UTF-8"));
		Files.write(folder.resolve("mt.apk"), new byte[] {1, 2, 3});
		try (UpdateServerStandIn updates = new UpdateServerStandIn(folder)) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("UPDATE_CHECK_URL", updates.url("ver.html"))
					.putString("UPDATE_APK_URL", updates.url("mt.apk")).commit();
			AboutActivity about = start(AboutActivity.class, null);
			about.findViewById(R.id.actionButton).performClick();
			Intent next = null;
			for (int i = 0; i < 200 && next == null; i++) {
				idle();
				next = shadowOf(about).getNextStartedActivity();
			}
			assertEquals(JournalActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(JournalActivity.showUpdateDialog);

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			JournalActivity journal = start(JournalActivity.class, next.putExtra("is_safe", true));
			new File(AppUtils2.storagePath + "/selvetec").mkdirs();
			for (android.app.Dialog d : ShadowDialog.getShownDialogs())
				if (journal.getString(StringIds2.updateDialogTitle).equals(shadowOf((AlertDialog) d).getTitle().toString()))
					((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			File apk = null;
			for (int i = 0; i < 200 && apk == null; i++) {
				idle();
				File[] got = new File(AppUtils2.storagePath + "/selvetec").listFiles((d, n) -> n.endsWith(".apk"));
				if (got != null && got.length > 0 && got[0].length() == 3) apk = got[0];
			}
			assertNotNull(apk);
			assertEquals(java.util.Arrays.asList("ver.html", "mt.apk"), updates.getRequested());
		}
	}
}
