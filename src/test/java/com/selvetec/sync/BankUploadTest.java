package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selvetec.seller.seller_main;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.home;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BankSoapStandIn;
import stubs.TradeServerStandIn;

/** The bank courier flavour (server 26): refusals, loan photos, delivery results and document photos go to the bank. */
@RunWith(RobolectricTestRunner.class)
public class BankUploadTest {
	private TradeServerStandIn server;
	private BankSoapStandIn bank;
	private seller_main menu;
	private final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};

	@Before
	public void setUp() throws Exception {
		server = new TradeServerStandIn();
		bank = new BankSoapStandIn();
		fresh(server.host());
		home.serverIndex = 26;
		menu = Robolectric.buildActivity(seller_main.class, new Intent().putExtra("lite", 1)).setup().get();
		PreferenceManager.getDefaultSharedPreferences(menu).edit()
			.putString("AB_DELIVERY_ENDPOINT", bank.url("delivery")).putString("AB_EA_ENDPOINT", bank.url("ea"))
			.putString("AB_IP_ENDPOINT", bank.url("ip")).putString("AB_LOAN_ENDPOINT", bank.url("loan"))
			.putString("TRADE_THIS_PHONE", "+380501234567").putString("TRADE_THIS_USER", "Ivan Courier")
			.putString("TRADE_PHOTO_TARGET", "1").commit();
	}

	@After
	public void tearDown() {
		home.serverIndex = 0;
		bank.close();
		server.close();
	}

	private File photo(String name) throws Exception {
		File f = new File(TradeDbHelper.tradeDirPath, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg);
		}
		return f;
	}

	private static void waitFor(String sql, String expected) throws Exception {
		for (int i = 0; i < 150 && !rows(sql).equals(expected); i++) {
			Thread.sleep(30);
			idle();
		}
		assertEquals(expected, rows(sql));
	}

	@Test
	public void courierResultsReachTheBankAndTheStatusComesBack() throws Exception {
		sql("INSERT INTO clients_tt (cod,name,adress_full,comment) VALUES ('TT1','Client 1','Street 1','DeliveryWF;1')");
		sql("INSERT INTO photo_log (pTime,cod_clients_tt,pPath,comment,photo_type) VALUES (datetime('now'),'TT1','','111',3)");
		sql("INSERT INTO photo_log (pTime,cod_clients_tt,pPath,comment,photo_type) VALUES (datetime('now'),'$LoanWF123',?,'photo911',0)",
				photo("loan.jpg").getAbsolutePath());
		sql("INSERT INTO iloan_log (dealNo,deliveryCode,comment) VALUES ('$LoanWF123','Ok','signed')");
		sql("INSERT INTO clients_tt (cod,name,adress_full,comment) VALUES ('TT2','Client 2','Street 2','MPPIL;2')");
		sql("INSERT INTO plan_log (cod_clients_tt,pTime,pStatus) VALUES ('TT2','2026-12-16 09:00:00',1)");
		sql("INSERT INTO photo_log (pTime,cod_clients_tt,pPath,comment,photo_type) VALUES (datetime('now'),'TT2',?,'shelf',3)",
				photo("passport.jpg").getAbsolutePath());

		menu.sendPhotos(new Integer[] {0, 2, 3});
		waitFor("SELECT pStatus FROM plan_log", "2;");

		BankSoapStandIn.Call refusal = bank.getCalls("setDocuments").get(0);
		assertEquals("TT1|111|DeliveryWF|1", refusal.fields.get("code1C") + "|" + refusal.fields.get("docId") + "|"
				+ refusal.fields.get("codeProcess") + "|" + refusal.fields.get("docStatus"));
		assertEquals("", rows("SELECT * FROM clients_tt WHERE cod='TT1'"));
		assertEquals("123", bank.getCalls("addDocumentsPhoto").get(0).fields.get("dealNo"));
		BankSoapStandIn.Call delivery = bank.getCalls("confirmDelivery").get(0);
		assertEquals("loan|123|Ok|signed", delivery.endpoint + "|" + delivery.fields.get("dealNo") + "|"
				+ delivery.fields.get("deliveryCode") + "|" + delivery.fields.get("comment"));
		assertEquals("", rows("SELECT * FROM iloan_log"));
		BankSoapStandIn.Call document = bank.getCalls("setDocuments").get(1);
		assertEquals("delivery|TT2|shelf", document.endpoint + "|" + document.fields.get("code1C") + "|" + document.fields.get("docType"));
		assertArrayEquals(jpeg, document.document());
		assertEquals("TT2", bank.getCalls("getStatusDocuments").get(0).fields.get("code1C"));
		assertEquals("", rows("SELECT * FROM photo_log"));
	}

	@Test
	public void aRefusedSignatureKeepsTheRefusalAndAClosedDealIsDropped() throws Exception {
		bank.setSecrets("other", "other");
		sql("INSERT INTO clients_tt (cod,name,comment) VALUES ('TT1','Client 1','MPPIL;1')");
		sql("INSERT INTO photo_log (pTime,cod_clients_tt,pPath,comment,photo_type) VALUES (datetime('now'),'TT1','','111',3)");
		sql("INSERT INTO iloan_log (dealNo,deliveryCode,comment) VALUES ('$LoanWF77','Ok','first')");
		finish(new SoapUploadTask(menu, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals("", rows("SELECT * FROM iloan_log"));
		assertEquals("TT1|111;", rows("SELECT cod_clients_tt,comment FROM photo_log"));
		assertEquals(0, bank.getCalls("setDocuments").size());

		// the deal was confirmed already: the bank refuses a second result and the phone forgets it
		sql("INSERT INTO iloan_log (dealNo,deliveryCode,comment) VALUES ('$LoanWF77','ClientRejected','again')");
		finish(new SoapUploadTask(menu, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals("", rows("SELECT * FROM iloan_log"));
		assertEquals(1, bank.getCalls("confirmDelivery").size());

		// without a full phone number of the courier no document photo is sent
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("TRADE_THIS_PHONE", "0501234567").commit();
		UploadItem item = new UploadItem(photo("doc.jpg").getAbsolutePath(), "image");
		item.code = "TT1";
		item.prefix = "shelf";
		Object error = finish(new PhotoUploadTask(menu, new UploadItem[] {item}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals(menu.getString(com.selvetec.traker.R.string.this_phone_number) + "!", error);
		assertEquals(0, bank.getCalls("addDocumentsPhoto").size());
	}

	@Test
	public void anOrdinaryPhotoAfterALoanPhotoGoesToItsOwnEndpoint() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(menu).edit()
			.putString("AB_LOAN_USER", "loan-user").putString("AB_EA_USER", "ea-user").commit();
		UploadItem loan = new UploadItem(photo("deal.jpg").getAbsolutePath(), "image");
		loan.code = "$LoanWF55";
		loan.prefix = "passport";
		UploadItem doc = new UploadItem(photo("shelf.jpg").getAbsolutePath(), "image");
		doc.code = "TT2";
		doc.prefix = "shelf";
		doc.attempts = 1;
		finish(new PhotoUploadTask(menu, new UploadItem[] {loan, doc}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		BankSoapStandIn.Call second = bank.getCalls("addDocumentsPhoto").get(1);
		assertEquals("ea|ea-user|TT2", second.endpoint + "|" + second.user + "|" + second.fields.get("cardHashNumber"));
	}
}
