package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.selvetec.traker.AppUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.TradeServerStandIn;

/** The exchanges of the seller's menu and of the service with the trade server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTasksTest {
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

	private static void waitFor(String sql, String expected) throws Exception {
		for (int i = 0; i < 100 && !rows(sql).equals(expected); i++) {
			Thread.sleep(30);
			idle();
		}
		assertEquals(expected, rows(sql));
	}

	@Test
	public void newGoodsTakeTheServersGuid() throws Exception {
		String local = "00000001-0000-0000-0000-000000000001";
		sql("INSERT INTO goods (GUID,Name,Code,Price) VALUES (?,'Lemon tea','200',3)", local);
		sql("INSERT INTO goods (GUID,Name) VALUES ('G-OLD','Black tea')");
		sql("INSERT INTO monitoring_goods (GUID,DocGUID,GoodGUID) VALUES ('M1','D1',?)", local);
		sql("INSERT INTO photo_log (pPath,goods_guid) VALUES ('/x.jpg',?)", local);
		finish(new GoodsSyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		JSONObject sent = server.getReceived("SyncGoods").get(0);
		assertEquals("Lemon tea", sent.getString("Name"));
		assertEquals(1, server.getReceived("SyncGoods").size());
		String global = rows("SELECT GUID FROM goods WHERE Name='Lemon tea'").replace(";", "");
		assertFalse(global.startsWith("00000001-0000-"));
		assertEquals(global + ";", rows("SELECT GoodGUID FROM monitoring_goods"));
		assertEquals(global + ";", rows("SELECT goods_guid FROM photo_log"));
	}

	@Test
	public void finishedRoutesAndBankLogAreSent() throws Exception {
		sql("INSERT INTO cost_route (fid,sTime,fTime,rideType,region) VALUES (1,'2026-12-15 08:00:00','2026-12-15 18:00:00',2,3)");
		sql("INSERT INTO cost_route (fid,sTime,rideType,region) VALUES (2,'2026-12-16 08:00:00',2,3)");
		sql("INSERT INTO cost_route_points (route_id,pTime,route_cost,mileage,fuel_cost,cod_clients_tt) VALUES (1,'2026-12-15 10:00:00',12.5,40,0.3,'TT1')");
		sql("INSERT INTO cost_route_ab_log (fid,cTime,uTime,cod_clients_tt,comment) VALUES (9,'2026-12-15 10:00:00','2026-12-15 11:00:00','TT1','photo')");
		finish(new CostSyncTask(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		JSONObject route = server.getReceived("SetCostAccounting").get(0);
		assertEquals(1, server.getReceived("SetCostAccounting").size());
		assertEquals("TT1", route.getJSONArray("cost_to_point").getJSONObject(0).getString("cod_clients_tt"));
		assertEquals("TT1", server.getReceived("SetCostAccounting/ablog").get(0).getString("cod_clients_tt"));
		assertEquals("1|1;2|0;", rows("SELECT fid,is_send FROM cost_route ORDER BY fid"));
		assertEquals("", rows("SELECT * FROM cost_route_ab_log"));
	}

	@Test
	public void tasksAndMessagesGoBothWays() throws Exception {
		sql("INSERT INTO trade_task (task_id,user_name,code,message,finish_date,finish_message,is_send) VALUES (4,'boss','T4','Count the shelf','2026-12-16 11:00:00','done',0)");
		server.addTask(new JSONObject().put("task_id", 5).put("user_name", "boss").put("code", "T5").put("priority", 1)
				.put("create_date", 1765800000L).put("term_date", 1765900000L).put("message", "Photo the window").put("description", "")
				.put("tt_code", "TT1").put("params", new JSONArray().put(new JSONObject().put("id", "p1").put("label", "Shelf").put("value", "2"))));
		// times go up and come down as UTC epochs, in any zone
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Kiev"));
		try {
			finish(new TradeTaskSync(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
			assertEquals(rows("SELECT strftime('%s','2026-12-16 11:00:00','utc')"),
					server.getReceived("SetGetTasksExt").get(0).getLong("finish_date") + ";");
			assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1765800000000L) + ";",
					rows("SELECT create_date FROM trade_task WHERE task_id=5"));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
		assertEquals("done", server.getReceived("SetGetTasksExt").get(0).getString("finish_message"));
		assertEquals("4|1;5|0;", rows("SELECT task_id,is_send FROM trade_task ORDER BY task_id"));
		assertEquals("5|Photo the window|TT1;", rows("SELECT task_id,message,tt_code FROM trade_task WHERE task_id=5"));
		assertEquals("5|p1|Shelf|2;", rows("SELECT task_id,id,label,value FROM trade_task_param"));

		sql("INSERT INTO trade_message (mtype,mdate,message,is_process) VALUES (0,'2026-12-16 10:00:00','Shop closed',0)");
		server.addMessage("Office", "Call me", new Date());
		finish(new MessageSyncTask(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals("Shop closed", server.getReceived("SetGetMessages").get(0).getString("message"));
		assertEquals("0|Shop closed|1;1|Call me|0;", rows("SELECT mtype,message,is_process FROM trade_message ORDER BY fid"));
	}

	@Test
	public void commandsAreTakenRunAndReported() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("UPDATE_SERVERS", server.url()).commit();
		server.addCommand(7, "report;photo");
		finish(new CommandSyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		waitFor("SELECT command_id,command,is_process FROM commands ORDER BY fid", "7|report|1;7|photo|0;");
		assertNotNull(server.getSettingsFile("preferences/android_selvetec_" + IMEI + ".xml"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("NEED_UPLOAD_SETTINGS", true));

		// the run command is reported back and, once the server has it, removed; the next one runs
		finish(new CommandSyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		waitFor("SELECT command,is_process FROM commands ORDER BY fid", "photo|1;");
		assertEquals("report", server.getReceived("SyncCommands").get(0).getString("command"));
	}

	@Test
	public void theRouteDistanceComesFromTheServer() throws Exception {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("ddMMyy");
		day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		String today = day.format(new Date());
		AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pDigital_10,pDigital_11,pStamp,isSend,isSendNewWeb)"
				+ " VALUES (?,'100000',1,0,datetime('now'),1,1)", new Object[] {today});
		AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pDigital_10,pDigital_11,pStamp,isSend,isSendNewWeb)"
				+ " VALUES (?,'120000',0,1,datetime('now'),1,1)", new Object[] {today});
		// the server's track of the route (the app sends the times shifted by the Kiev offset)
		long start = day.parse(today).getTime() + 10 * 3600000L - 2 * 3600000L;
		server.addTrackPoint(start + 600000, 30.5, 50.40);
		server.addTrackPoint(start + 1200000, 30.5, 50.41);
		server.addTrackPoint(start - 3600000, 31.5, 50.41);
		finish(new LastDistanceTask(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		assertEquals("1112", PreferenceManager.getDefaultSharedPreferences(activity).getString("LAST_DISTANCE", ""));
	}

	@Test(timeout = 20000)
	public void theDistanceIsAskedForEvenWhenUnsentPointsCannotBeSent() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PREFERENCES_TRACKER_SERVERS", "2").commit();
		AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pDigital_10,pDigital_11,pStamp,isSend,isSendNewWeb)"
				+ " VALUES ('161226','100000',30.5,50.4,1,0,datetime('now'),0,0)");
		assertNotNull(finish(new LastDistanceTask(activity, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)));
	}

	private static String rows(String sql) {
		return sql.contains("commands") ? TradeTestEnv.rows(AppUtils.dbHelper, sql) : TradeTestEnv.rows(sql);
	}
}
