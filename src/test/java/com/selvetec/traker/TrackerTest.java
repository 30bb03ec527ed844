package com.selvetec.traker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.TrackingServerStandIn;
import stubs.TradeServerStandIn;

/**
 * The tracker: gps_service with its location listener, the GPS log, the packets to the tracking
 * server (text and binary), the status screen, SOS and the receivers and alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest extends TrakerTestSupport {
    TrackingServerStandIn server;

    @Before
    public void trackingServer() throws Exception {
        server = new TrackingServerStandIn();
        server.pointAtMe();
        gps_service.cacheManager = null;
        gps_service.gpsRequested = false;
        gps_service.lastFixTime = 0;
        gps_service.lastCellTime = 0;
        GpsLocationListener.lastLocation = null;
        GpsLocationListener.lastFilteredLocation = null;
        GpsLocationListener.speeds.clear();
        GpsLocationListener.speedTimes.clear();
        pref("PREFERENCES_CPU_ON", true);          // GPS stays on, one fix per interval
        pref("PREFERENCES_TRACKER_SERVERS", "4");  // the flash server (new web)
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    LocationManager startTracker() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(gps_service.class).create();
        gps_service.nextGpsQueryTime = 0;
        return lm;
    }

    static Location fix(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(10f);
        l.setBearing(90f);
        l.setAltitude(120);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void aFixIsLoggedAndSentToTheTrackingServer() {
        LocationManager lm = startTracker();
        assertTrue(gps_service.gpsRequested);
        shadowOf(lm).simulateLocation(fix(50.45, 30.52, 5f));
        assertTrue(waitFor(() -> server.getFlashSentences().size() == 1));
        String sentence = server.getFlashSentences().get(0);
        assertTrue(sentence, sentence.startsWith("SKr," + IMEI + ",4,6,00,,3,"));
        assertTrue(sentence, sentence.contains(",N5027.0000,E03031.2000,"));
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT pLatitude,pLongitude,isSendNewWeb FROM gps_log").equals("50.45|30.52|1;")));
        // 18 km/h is stored in knots
        assertEquals("9.7", rows(AppUtils.dbHelper, "SELECT round(pSpeed,1) FROM gps_log").replace(";", ""));
    }

    @Test
    public void aFixInTheSouthWestIsSentWithSAndW() {
        LocationManager lm = startTracker();
        shadowOf(lm).simulateLocation(fix(-33.45, -70.52, 5f));
        assertTrue(waitFor(() -> server.getFlashSentences().size() == 1));
        String sentence = server.getFlashSentences().get(0);
        assertTrue(sentence, sentence.contains(",S3327.0000,W07031.2000,"));
    }

    @Test
    public void fixesTooEarlyAreDroppedAndOutliersAreKeptButNotSent() {
        LocationManager lm = startTracker();
        shadowOf(lm).simulateLocation(fix(50.45, 30.52, 5f));
        assertTrue(waitFor(() -> server.getFlashSentences().size() == 1));
        // the next fix inside the interval is dropped
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        shadowOf(lm).simulateLocation(fix(50.46, 30.53, 5f));
        idle();
        assertEquals("1;", rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log"));
        // after the interval a fix with accuracy over 100 m is stored as already sent
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(30));
        Location bad = fix(50.47, 30.54, 5f);
        bad.setAccuracy(500f);
        shadowOf(lm).simulateLocation(bad);
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log").equals("2;")));
        assertEquals("50.47|1|1;", rows(AppUtils.dbHelper, "SELECT pLatitude,isSend,isSendNewWeb FROM gps_log WHERE fid=2"));
        idle();
        assertEquals(1, server.getFlashSentences().size());
    }

    @Test
    public void speedViaXyOfFixesHalfASecondApartIsStored() {
        pref("PREFERENCES_SPEED_VIA_XY", true);
        LocationManager lm = startTracker();
        Location first = fix(50.45, 30.52, 5f);
        shadowOf(lm).simulateLocation(first);
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log").equals("1;")));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(31));
        Location second = fix(50.45, 30.5201, 5f);
        second.setTime(first.getTime() + 500);
        shadowOf(lm).simulateLocation(second);
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log").equals("2;")));
        // 7.1 m in 0.5 s is 51 km/h, stored in knots
        assertEquals("27.6", rows(AppUtils.dbHelper, "SELECT round(pSpeed,1) FROM gps_log WHERE fid=2").replace(";", ""));
    }

    @Test
    public void timerStepsWorkHoursCellZonesAndEmulatedPoints() throws Exception {
        LocationManager lm = startTracker();
        assertTrue(gps_service.gpsRequested);
        java.util.Calendar now = java.util.Calendar.getInstance();
        int h = now.get(java.util.Calendar.HOUR_OF_DAY);
        pref("PREFERENCES_WORK_START", String.format("%02d:00", (h + 2) % 24));
        pref("PREFERENCES_WORK_STOP", String.format("%02d:00", (h + 3) % 24));
        new gps_timer().onReceive(app, new Intent());
        assertTrue(waitFor(() -> !gps_service.gpsRequested));

        // all day, every day; the phone enters a cell of a zone that turns the GPS off at once
        pref("PREFERENCES_WORK_START", "00:00");
        pref("PREFERENCES_WORK_STOP", "24:00");
        pref("PREFERENCES_WORK_SATURDAY", true);
        pref("PREFERENCES_WORK_SUNDAY", true);
        // with location off a step asks for nothing, and the next one asks once it is on
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        gps_service.nextGpsQueryTime = 0;
        new TimerReceiverRunnable(new gps_timer(), app).run();
        assertFalse(gps_service.gpsRequested);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new TimerReceiverRunnable(new gps_timer(), app).run();
        assertTrue(gps_service.gpsRequested);
        AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO cell_zones (zone_name,zone_id,cell_id,off_gps,off_gps_time) VALUES ('Office',5,1234,1,0)");
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        android.telephony.gsm.GsmCellLocation cell = new android.telephony.gsm.GsmCellLocation();
        cell.setLacAndCid(1, 1234);
        shadowOf(tm).setCellLocation(cell);
        idle();
        assertEquals(5, gps_service.currentZoneId);
        assertTrue(gps_service.cellHistory.contains(1234));
        new gps_timer().onReceive(app, new Intent());
        idle();
        assertFalse(gps_service.gpsRequested);
        // out of the zone the next step asks for the GPS again
        cell = new android.telephony.gsm.GsmCellLocation();
        cell.setLacAndCid(1, 999);
        shadowOf(tm).setCellLocation(cell);
        idle();
        assertEquals(0, gps_service.currentZoneId);
        gps_service.nextGpsQueryTime = 0;
        new gps_timer().onReceive(app, new Intent());
        assertTrue(waitFor(() -> gps_service.gpsRequested));

        // no fix in a metro station's cell: the station becomes an emulated point, written with the next fix
        pref("PREFERENCES_USE_METRO", true);
        pref("PREFERENCES_GSM_CHANGE_DELAY", "0");
        pref("PREFERENCES_BPS_BUFFER_SIZE", "1");
        AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO metro_cells (pName,Lon,Lat,cell_id) VALUES ('Khreshchatyk',30.523,50.447,987654)");
        cell = new android.telephony.gsm.GsmCellLocation();
        cell.setLacAndCid(1, 987654);
        shadowOf(tm).setCellLocation(cell);
        gps_service.lastGpsFixTime = 0;
        CellRecords.records.clear();
        new gps_timer().onReceive(app, new Intent());
        assertTrue(waitFor(() -> CellRecords.records.size() == 1));
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(50.45, 30.52, 5f));
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT pLatitude,CAST(pAccuracy AS INTEGER) FROM gps_log ORDER BY pLatitude").equals("50.447|1001;50.45|10;")));
        assertTrue(CellRecords.records.isEmpty());
    }

    @Test
    public void packetsBinaryEncryptedFortAndServerDown() throws Exception {
        // protocol 1 with a key: one encrypted SkyBinary packet, decoded by the server with the same key
        pref("PREFERENCES_TRACKER_PROTOCOL", "1");
        pref("ENCRYPT_KEY", "k3y");
        server.setKey("k3y");
        LocationManager lm = startTracker();
        shadowOf(lm).simulateLocation(fix(50.45, 30.52, 5f));
        assertTrue(waitFor(() -> server.getRecords().size() == 1));
        TrackingServerStandIn.Record r = server.getRecords().get(0);
        assertEquals(IMEI, r.deviceId);
        assertEquals(50.45, r.latitude, 1e-6);
        assertEquals(30.52, r.longitude, 1e-6);
        assertEquals(120, r.altitude);
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT isSendNewWeb FROM gps_log").equals("1;")));

        // the main ("fort") server takes the text sentences one by one; each accepted one is marked isSend
        String select = "SELECT fid,pDate,pTime,pLongitude,pLatitude,pAltitude,pSpeed,pBearing,pSatCount,pSignal,pBattery,pPaketType,"
                + "pDigital_1,pDigital_2,pDigital_3,pDigital_4,pAnalog_1,pAnalog_2,isPlug,pDigital_5,pDigital_6,pDigital_7,pDigital_8,"
                + "pDigital_9,pDigital_10,pDigital_11,pDigital_12 FROM gps_log WHERE isSend = 0";
        assertEquals("Отпр.1 из 1", FlashPacket.sendSentences(AppUtils.dbHelper.getReadableDatabase().rawQuery(select, null), IMEI, 0, app));
        assertEquals(1, server.getFortSentences().size());
        assertEquals("1;", rows(AppUtils.dbHelper, "SELECT isSend FROM gps_log"));

        // server down: nothing is marked and the next try waits 3 minutes
        AppUtils.dbHelper.getWritableDatabase().execSQL("UPDATE gps_log SET isSend = 0");
        server.close();
        assertEquals("Отпр.0 из 1", FlashPacket.sendSentences(AppUtils.dbHelper.getReadableDatabase().rawQuery(select, null), IMEI, 0, app));
        assertEquals("0;", rows(AppUtils.dbHelper, "SELECT isSend FROM gps_log"));
        assertTrue(gps_service.lastFixTime > android.os.SystemClock.elapsedRealtime() + 170000);
    }

    @Test
    public void aBatchOverTheLengthLimitIsConfirmedPacketByPacket() {
        java.util.List<FlashPacket> packets = new java.util.ArrayList<FlashPacket>();
        for (int i = 0; i < 30; i++) {
            String body = "SKr," + IMEI + ",4,6,00,,3,N5027.0000,E03031.2000," + i + "*";
            String cs = SelvetecDbHelper.xorChecksumHex(body);
            packets.add(new FlashPacket(0, body + cs + "!", cs, false));
        }
        assertEquals(30, nativecpp.sendFlashServerPackets(app, packets));
        assertEquals(30, server.getFlashSentences().size());
    }

    @Test
    public void statusScreenShowsTheLastFixAndStartsTheTracker() {
        AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pSpeed,pAccuracy,pStamp) "
                + "VALUES ('161226','101010',30.5234,50.4501,10,12,datetime('now','localtime'))");
        selvetec s = start(selvetec.class, new Intent().putExtra("lite", 1));
        assertTrue(waitFor(() -> ((TextView) s.findViewById(R.id.textViewLon)).getText().toString().equals("30.5234")));
        assertEquals("50.4501", ((TextView) s.findViewById(R.id.textViewLat)).getText().toString());
        assertEquals("18.5 " + s.getString(R.string.layout_main_kilimeters_per_hour), ((TextView) s.findViewById(R.id.textViewSpeed)).getText().toString());
        assertEquals("1+1", ((TextView) s.findViewById(R.id.textViewPakets)).getText().toString());
        Button button = (Button) s.findViewById(R.id.buttonStartStop);
        assertEquals(s.getString(R.string.menu_start), button.getText().toString());
        button.performClick();
        assertEquals(gps_service.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void widgetSosWritesTheAlarmPointAndTextsThePhones() {
        pref("PREFERENCES_SMS_PHONES", "+380501111111,+380502222222");
        pref("PREFERENCES_ENABLE_SMS", true);
        AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pSpeed,pStamp,isSend,isSendNewWeb) "
                + "VALUES ('161226','101010',30.52,50.45,0,datetime('now','localtime'),1,1)");
        startTracker();
        app.sendBroadcast(new Intent("com.send.sos").setPackage(app.getPackageName()));
        idle();
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log WHERE pPaketType=1").equals("1;")));
        // the SOS point is sent at once, flagged as SOS ("I" field)
        assertTrue(waitFor(() -> server.getFlashSentences().size() == 1));
        assertTrue(server.getFlashSentences().get(0).startsWith("SKr," + IMEI + ",4,I,01,"));
        assertTrue(waitFor(() -> shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams() != null));
        assertEquals("+380502222222", shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(app.getSystemService(SmsManager.class)).getLastSentTextMessageParams().getText().startsWith("http://maps.google.com/maps?q=50.45"));
    }

    @Test
    public void bootStartsTheTrackerAndTheCommandAlarmAsksTheServerAndSyncs() throws Exception {
        TradeServerStandIn trade = new TradeServerStandIn();
        try {
            pref("TRADE_SERVER_HOST", trade.host());
            pref("PREFERENCES_USE_TRACKER", true);
            pref("PREFERENCES_AUTOSTART", true);
            new bootupreceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(gps_service.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm commands = null;
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
                if (a.interval == 10 * 60 * 1000) commands = a;
            assertNotNull(commands);
            // the alarm's broadcast reaches commands_timer, whose task asks the server for commands
            pref("TRADE_SYNC_MESSAGES", true);
            pref("TRADE_SYNC_TASKS", true);
            commands.operation.send();
            idle();
            String synced = "";
            for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(etap_2_service.class.getName())) synced += i.getIntExtra("command", 0) + ";";
            assertEquals("6;8;", synced);   // messages and tasks sync with the commands
            assertTrue(waitFor(() -> {
                for (TradeServerStandIn.Request q : trade.getRequests())
                    if (q.method.equals("SyncCommands") && IMEI.equals(q.params.get("imei"))) return true;
                return false;
            }));
        } finally {
            trade.close();
        }
    }
}
