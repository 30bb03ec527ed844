package com.selvetec.traker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.subethamail.wiser.Wiser;

import stubs.MonitoringServerStandIn;
import stubs.TradeServerStandIn;

/**
 * The controller: etap_2 with etap_2_service against the monitoring server over SOAP and HTTP, the
 * object report, the object's route on the map, and the service's other commands.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends TrakerTestSupport {
    MonitoringServerStandIn server;
    long day;
    etap_2_report lastReport;

    @Before
    public void monitoringServer() throws Exception {
        server = new MonitoringServerStandIn();
        server.setCredentials("fleet", "pw");
        server.addObject(7, "Car 7", "Trucks", 30.0, 50.0, "norm", "16.12.2026 00:30"); // its route moves it
        server.addObject(8, "Car 8", "Vans", 30.70, 50.50, "alarm", "16.12.2026 00:35");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        day = c.getTimeInMillis();
        server.addRoutePoint(7, day + 600000, 30.50, 50.45, 0);
        server.addRoutePoint(7, day + 1200000, 30.55, 50.46, 40);
        server.addRoutePoint(7, day + 1800000, 30.60, 50.47, 30);
        server.addStop(7, day + 60000, day + 600000, "Main st 1", 30.50, 50.45);
        long now = System.currentTimeMillis();
        server.addRoutePoint(8, now - 1800000, 30.60, 50.47, 0);
        server.addRoutePoint(8, now - 1200000, 30.65, 50.485, 50);
        server.addRoutePoint(8, now - 600000, 30.70, 50.50, 40);
        server.addEvent(1, 8, "C", "Door", System.currentTimeMillis() - 600000, 0, "Opened", 30.70, 50.50, "Depot", false);
        pref("PREFERENCES_SERVER_LOGIN", "fleet");
        pref("PREFERENCES_SERVER_PASSWORD", "pw");
        pref("PREFERENCES_CONTROL_SERVERS", "99");
        pref("PREFERENCES_CONTROL_HOST", server.host());
        home.controllerEnabled = true;
        etap_2_service.connecting = false;
        etap_2_service.lastRequestTime = 0;
        etap_2_service.cookie = "";
        etap_2_service.setServerUrls(app);
    }

    @After
    public void stopServer() {
        server.close();
        // the report's refresh timer and the map's route task run until their screen is destroyed
        for (org.robolectric.android.controller.ActivityController<?> c : started)
            c.pause().stop().destroy();
    }

    static String protocolOf(MonitoringServerStandIn s, String method, int from) {
        List<MonitoringServerStandIn.Call> calls = s.getCalls();
        for (int i = from; i < calls.size(); i++)
            if (calls.get(i).method.equals(method)) return calls.get(i).protocol;
        return null;
    }

    @Test
    public void loginListsTheObjectsByGroupAndTheEvents() {
        String[][] apis = { { "0", "SOAP" }, { "1", "GET" }, { "2", "POST" } };
        for (String[] api : apis) {
            pref("PREFERENCES_SERVER_API", api[0]);
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM SOAP_GetAllObjects");
            AppUtils.dbHelper.getWritableDatabase().execSQL("DELETE FROM SOAP_AlarmTable");
            int before = server.getCalls().size();
            etap_2 screen = start(etap_2.class, new Intent().putExtra("lite", 1));
            screen.findViewById(R.id.imageView2).performClick();   // start: service command 99
            Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(99, service.getIntExtra("command", 0));
            Robolectric.buildService(etap_2_service.class, service).create().startCommand(0, 1);
            assertTrue(waitFor(() -> server.getMethods().subList(before, server.getMethods().size()).contains("Disconnect")));
            assertTrue(waitFor(() -> !etap_2_service.connecting));
            idle();
            assertEquals(api[1], protocolOf(server, "GetAllObjects", before));
            assertEquals("7|Car 7|Trucks|norm|30.6|50.47;8|Car 8|Vans|alarm|30.7|50.5;",
                    rows(AppUtils.dbHelper, "SELECT ID,name,group_x,image,Lon,Lat FROM SOAP_GetAllObjects WHERE login='fleet' ORDER BY ID"));
            assertEquals("Car 8|2|Opened|Depot;", rows(AppUtils.dbHelper, "SELECT avto_number,priority,message,address FROM SOAP_AlarmTable"));
            // the first run shows one group and hides the others (group_list); the events page lists the event
            assertTrue(screen.contactListView.getExpandableListAdapter().getGroupCount() >= 1);
            assertEquals(1, ((ListView) screen.findViewById(R.id.eventsList)).getAdapter().getCount());
            screen.finish();
        }
        // the controller's settings screen holds the server address the app used
        etap_2 screen = start(etap_2.class, new Intent().putExtra("lite", 1));
        shadowOf(screen).clickMenuItem(R.string.menu_preferences);
        assertEquals(prefs_control.class.getName(), nextScreen(screen));
        prefs_control settings = start(prefs_control.class, new Intent());
        assertEquals(server.host(), ((android.preference.EditTextPreference) settings.findPreference("PREFERENCES_CONTROL_HOST")).getText());
    }

    @Test
    public void anAlertWithoutObjectNumberKeepsTheOtherEvents() {
        // object 99 is unknown to the server, so its event comes without a number; it asks for an alert
        server.addEvent(2, 99, "C", "Door", System.currentTimeMillis() - 500000, 0, "Ghost", 30.70, 50.50, "Depot", true);
        server.addEvent(3, 8, "S", "Fuel", System.currentTimeMillis() - 400000, 0, "Low", 30.70, 50.50, "Depot", false);
        pref("PREFERENCES_SERVER_API", "1");
        int before = server.getCalls().size();
        etap_2 screen = start(etap_2.class, new Intent().putExtra("lite", 1));
        screen.findViewById(R.id.imageView2).performClick();
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(etap_2_service.class, service).create().startCommand(0, 1);
        assertTrue(waitFor(() -> server.getMethods().subList(before, server.getMethods().size()).contains("Disconnect")));
        assertTrue(waitFor(() -> !etap_2_service.connecting));
        idle();
        assertEquals("Opened;Ghost;Low;", rows(AppUtils.dbHelper, "SELECT message FROM SOAP_AlarmTable ORDER BY event_id"));
    }

    @Test
    public void aRefusedLoginIsShownAndCleared() {
        pref("PREFERENCES_SERVER_API", "0");
        pref("PREFERENCES_SERVER_PASSWORD", "bad");
        etap_2 screen = start(etap_2.class, new Intent().putExtra("lite", 1));
        screen.findViewById(R.id.imageView2).performClick();
        Robolectric.buildService(etap_2_service.class, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(waitFor(() -> dialogWith("Неверный логин или пароль") != null));
        assertEquals("[ConnectToServer]", server.getMethods().toString());
        assertEquals("0;", rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM SOAP_GetAllObjects"));
        dialogWith("Неверный логин или пароль").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("", etap_2_service.lastMessage);
    }

    String[] reportRows(String api, int type) throws Exception {
        pref("PREFERENCES_SERVER_API", api);
        etap_2_report.reportType = type;
        etap_2_report.reportId = 7;
        etap_2_report r = start(etap_2_report.class, new Intent());
        lastReport = r;
        // no report is loaded while an exchange is running (one of an earlier test may still end)
        assertTrue(waitFor(() -> !etap_2_service.connecting));
        // start and end of the period: today 00:00 and 23:59 (the pickers' defaults)
        android.app.Dialog[] shown = new android.app.Dialog[1];
        for (int i = 0; i < 2; i++) {
            android.app.Dialog before = shown[0];
            assertTrue(waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != before && shown[0].isShowing()));
            ((AlertDialog) shown[0]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(waitFor(() -> server.getMethods().contains("Disconnect")));
        assertTrue(waitFor(() -> ((GridView) r.findViewById(R.id.gridView1)).getAdapter() != null
                && ((GridView) r.findViewById(R.id.gridView1)).getAdapter().getCount() > 5));
        List<String> cells = new ArrayList<String>();
        for (Object cell : r.reportRows)   // the rows the grid shows
            cells.add(String.valueOf(cell));
        return cells.toArray(new String[0]);
    }

    @Test
    public void mileageReportShowsTheServersDayAndTotal() throws Exception {
        String[] soap = reportRows("0", 1);
        String all = String.join("|", soap);
        assertTrue(all, all.contains("Итого|7.42"));
        assertEquals("SOAP", protocolOf(server, "GetReport", 0));
        assertEquals("dist", server.getCalls().get(server.getMethods().indexOf("GetReport")).params.get("report_type"));
        // the column chooser hides a column of the grid
        etap_2_report r = lastReport;
        shadowOf(r).clickMenuItem(R.string.skin);
        AlertDialog columns = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(columns.getListView()).populateItems();
        columns.getListView().performItemClick(null, 2, 2);
        columns.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        GridView grid = (GridView) r.findViewById(R.id.gridView1);
        assertEquals(4, grid.getNumColumns());
        assertEquals(soap.length / 5 * 4, grid.getAdapter().getCount());
    }

    @Test
    public void parkingReportOverHttp() throws Exception {
        String all = String.join("|", reportRows("1", 2)).replace('\n', ' ');
        assertTrue(all, all.contains("Main st 1"));
        assertEquals("GET", protocolOf(server, "GetReport", 0));
    }

    @Test
    public void sensorsOfTheObjectAreColouredByState() throws Exception {
        server.addParam(7, "Fuel", "54 l", "norm");
        server.addParam(7, "Door", "open", "alarm");
        pref("PREFERENCES_SERVER_API", "2");
        etap_2_report.reportType = 99;   // the object menu's "sensors" choice
        etap_2_report.reportId = 7;
        etap_2_report r = start(etap_2_report.class, new Intent());
        assertTrue(waitFor(() -> server.getMethods().contains("Disconnect")));
        assertTrue(waitFor(() -> r.reportRows.size() >= 4));
        assertTrue(r.reportRows.toString(), r.reportRows.containsAll(java.util.Arrays.asList(
                "Fuel", "<font color='green'>54 l</font>", "Door", "<font color='red'>open</font>")));
        assertEquals("POST", protocolOf(server, "GetObjParams", 0));
    }

    @Test
    public void refreshAlarmStartsAForegroundSession() {
        new etap2_timer().onReceive(app, new Intent());
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(etap_2_service.class.getName(), service.getComponent().getClassName());
        assertEquals(99, service.getIntExtra("command", 0));
        assertTrue(service.getBooleanExtra("is_foreground", false));
    }

    @Test
    public void mapOpensOnTheObjectsRoute() throws Exception {
        pref("PREFERENCES_SERVER_API", "2");
        // as the object list sets them before opening the map
        etap_2_newopenmap.objectId = 8;
        etap_2_newopenmap.latitude = 50.50;
        etap_2_newopenmap.longitude = 30.70;
        etap_2_newopenmap.mapSource = 0;
        etap_2_newopenmap map = start(etap_2_newopenmap.class, new Intent());
        shadowOf(map).clickMenuItem(R.string.h2_map_route_period);   // the last 24 hours
        assertTrue(waitFor(() -> server.getMethods().contains("Disconnect")));
        idle();
        assertEquals("3;", rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM SOAP_GetRoute"));
        double km = (MonitoringServerStandIn.distance(30.60, 50.47, 30.65, 50.485) + MonitoringServerStandIn.distance(30.65, 50.485, 30.70, 50.50)) / 1000;
        assertEquals(String.format(java.util.Locale.ROOT, "%.2f", km), etap_2_service.reportValue);
        IGeoPoint center = map.mapView.getMapCenter();
        assertEquals(50.485, center.getLatitudeE6() / 1E6, 0.005);
        assertEquals(30.65, center.getLongitudeE6() / 1E6, 0.005);
    }

    @Test
    public void offlineMapTilesComeFromTheVisibleMapFiles() throws Exception {
        java.io.File maps = new java.io.File(AppUtils.APP_DIR + "maps");
        maps.mkdirs();
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "osmdroid/tiles").mkdirs();
        java.io.File file = new java.io.File(maps, "kyiv.sqlitedb");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE tiles (x INTEGER, y INTEGER, z INTEGER, image BLOB)");
        db.execSQL("CREATE TABLE info (provider INTEGER)");
        db.execSQL("INSERT INTO tiles VALUES (3, 5, 7, ?)", new Object[] { new byte[] { 1, 2, 3 } });   // z = 17 - zoom
        db.close();
        com.selvetec.tiles.LocalDbTileSource source = new com.selvetec.tiles.LocalDbTileSource("LocalDb", app, 1, 17);
        String name = source.getTileRelativeFilenameString(new org.osmdroid.tileprovider.MapTile(10, 3, 5));
        assertTrue(name, name.startsWith("/sky_"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, java.nio.file.Files.readAllBytes(
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "osmdroid/tiles" + name + ".tile").toPath()));
        assertEquals("/none", source.getTileRelativeFilenameString(new org.osmdroid.tileprovider.MapTile(11, 3, 5)));
        // a map hidden in the map list is skipped
        AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO map_list (map_path, map_hide) VALUES (?, 1)", new Object[] { file.getAbsolutePath() });
        assertEquals("/none", source.getTileRelativeFilenameString(new org.osmdroid.tileprovider.MapTile(10, 3, 5)));
    }

    @Test
    public void serviceCommandsSendQueuedMailAndTheCallLog() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Wiser smtp = Wiser.port(port);
        smtp.start();
        TradeServerStandIn trade = new TradeServerStandIn();
        try {
            pref("SMTP_HOST", "127.0.0.1:" + port);
            pref("SMTP_LOGIN", "agent@company.example");
            pref("SMTP_PASSWORD", "x");
            pref("TRADE_SERVER_HOST", trade.host());
            AppUtils.dbHelper.getWritableDatabase().execSQL(
                    "INSERT INTO mail_log (pStamp,pEmail,pSubject,pText,isSend) VALUES (datetime('now'),'boss@company.example','Report','Done',0)");
            AppUtils.tradeDbHelper.getWritableDatabase().execSQL(
                    "INSERT INTO call_log (call_type,phone,time_ring,time_start,time_end) VALUES (1,'+380501234567',datetime('now'),datetime('now'),datetime('now'))");
            Robolectric.buildService(etap_2_service.class, new Intent().putExtra("command", 1)).create().startCommand(0, 1);
            assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT isSend FROM mail_log").equals("1;")));
            assertEquals(1, smtp.getMessages().size());
            assertEquals("boss@company.example", smtp.getMessages().get(0).getEnvelopeReceiver());
            Robolectric.buildService(etap_2_service.class, new Intent().putExtra("command", 7)).create().startCommand(0, 2);
            assertTrue(waitFor(() -> rows(AppUtils.tradeDbHelper, "SELECT is_send FROM call_log").equals("1;")));
            assertEquals("+380501234567", trade.getReceived("SetCalls").get(0).getString("phone"));
        } finally {
            trade.close();
            smtp.stop();
        }
    }
}
