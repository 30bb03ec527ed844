package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.AsyncTask;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.TradeDbHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.TradeServerStandIn;

/** "Load data": the day's files come from GetTradeFileInfo/GetTradeFile, are unzipped and imported. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoadTaskTest {
	private TradeServerStandIn server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new TradeServerStandIn();
		fresh(server.host());
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static byte[] zip(String name, String xml) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** The files as seller_main's "load data" names them. */
	private void load() throws Exception {
		String[] files = AppUtils.splitItems(false);
		StringPair[] items = new StringPair[files.length];
		for (int i = 0; i < files.length; i++)
			items[i] = new StringPair(files[i], TradeDbHelper.tradeDirPath + files[i]);
		finish(new TradeLoadTask(activity, items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
	}

	private int downloads() {
		int n = 0;
		for (TradeServerStandIn.Request r : server.getRequests())
			if (r.method.equals("GetTradeFile"))
				n++;
		return n;
	}

	@Test
	public void clientsGoodsAndPlanAreImported() throws Exception {
		String[] files = AppUtils.splitItems(false);
		sql("INSERT INTO clients_tt (cod,name,isUser) VALUES ('NEW1','Kiosk made by the agent',1)");
		sql("INSERT INTO clients_tt (cod,name,isUser) VALUES ('OLD','Closed shop',0)");
		server.putFile(files[0], zip("clients_tt.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><points>"
				+ "<tradenet cod=\"N1\" name=\"Corner chain\"/>"
				+ "<tt cod=\"TT1\" tradenet_cod=\"N1\" name=\"Corner 1\" adress_full=\"Main st 1\" longitude=\"30.5\" latitude=\"50.4\"/>"
				+ "<tt cod=\"TT2\" tradenet_cod=\"N1\" name=\"Corner 2\" adress_full=\"Main st 2\"/></points>"));
		server.putFile(files[1], zip("goods.xml", "<goods><category GUID=\"C1\" Name=\"Drinks\"/><unit GUID=\"U1\" Name=\"pcs\"/>"
				+ "<item GUID=\"G1\" Name=\"Green tea\" Code=\"100\" Price=\"2.5\" CatGuid=\"C1\" UnitsGuid=\"U1\"/></goods>"));
		server.putFile(files[2], zip(files[2].replace(".zip", ".xml"), "<plan><tt code1C=\"TT1\" date=\"2026-12-16 09:00:00\" from=\"09:00\" to=\"10:00\" info=\"Order\" route=\"R1\"/></plan>"));

		load();
		assertEquals("NEW1|1;TT1|0;TT2|0;", rows("SELECT cod,isUser FROM clients_tt ORDER BY cod"));
		assertEquals("Corner 1|Main st 1|30.5;", rows("SELECT name,adress_full,longitude FROM clients_tt WHERE cod='TT1'"));
		assertEquals("N1|Corner chain;", rows("SELECT cod,name FROM tradenet"));
		assertEquals("G1|Green tea|GREEN TEA|2.5|C1;", rows("SELECT GUID,Name,NameUpper,Price,CatGuid FROM goods"));
		assertEquals("TT1|09:00|10:00|Order|R1;", rows("SELECT cod_clients_tt,pFromTime,pToTime,info,route FROM plan_log"));
		assertEquals(3, downloads());

		// files the phone already has are not fetched again; a plan the server no longer has is emptied
		server.putFile(files[2], null);
		load();
		assertEquals(3, downloads());
		assertEquals("", rows("SELECT * FROM plan_log"));
		assertEquals("NEW1|1;TT1|0;TT2|0;", rows("SELECT cod,isUser FROM clients_tt ORDER BY cod"));
	}
}
