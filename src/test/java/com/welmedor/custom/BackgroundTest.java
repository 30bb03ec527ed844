package com.welmedor.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.SelvetecDbHelper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.TimeServerStandIn;
import stubs.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final long SHIFT = 3 * 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        AppUtils2.dbHelper = new SelvetecDbHelper(app);
        JournalActivity.currentTask = null;
    }

    /** The timer broadcast syncs the clock: from the daytime server, and over HTTP when no daytime server answers. */
    @Test
    public void timerTakesTheServerTimeOffset() throws Exception {
        try (TimeServerStandIn time = new TimeServerStandIn(SHIFT); ServerSocket closed = new ServerSocket(0)) {
            int deadPort = closed.getLocalPort();
            closed.close();
            prefs().putString("TIME_SERVERS", "127.0.0.1").putString("TIME_PORT", String.valueOf(time.getDaytimePort()))
                    .putString("TIME_URL", "http://127.0.0.1:" + deadPort + "/nist.php").commit();
            syncAndCheck(time, 1);
            // daytime refused: the HTTP fallback answers
            prefs().putString("TIME_PORT", String.valueOf(deadPort)).putString("TIME_URL", time.getUrl()).commit();
            syncAndCheck(time, 2);
        }
    }

    private void syncAndCheck(TimeServerStandIn time, int requests) throws Exception {
        AppUtils2.serverTimeOffset = 0;
        new TimerReceiver().onReceive(app, new Intent("com.welmedor.main.TIMER_INTENT"));
        for (int i = 0; i < 1000 && AppUtils2.serverTimeOffset == 0; i++) idle();
        long expected = System.currentTimeMillis() + SHIFT - SystemClock.elapsedRealtime();
        assertEquals(requests, time.getRequests());
        assertTrue("offset " + AppUtils2.serverTimeOffset, Math.abs(AppUtils2.serverTimeOffset - expected) < 5000);
    }

    /** Wi-Fi coming up checks for updates; only a newer version on the server posts the notification. */
    @Test
    public void wifiCheckNotifiesOfNewerVersion() throws Exception {
        Path folder = Files.createTempDirectory("upd");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try (UpdateServerStandIn upd = new UpdateServerStandIn(folder)) {
            prefs().putBoolean("MAIN_CHECKUPDATE", true).putString("UPDATE_CHECK_URL", upd.url("ver.html")).commit();
            Files.write(folder.resolve("ver.html"), "0.5".getBytes(StandardCharsets.US_ASCII));
            wifiUp(upd, 1);
            assertNull("older version: no notification", shadowOf(nm).getNotification(9));
            Files.write(folder.resolve("ver.html"), "99.0".getBytes(StandardCharsets.US_ASCII));
            wifiUp(upd, 2);
            for (int i = 0; i < 1000 && shadowOf(nm).getNotification(9) == null; i++) idle();
            assertNotNull(shadowOf(nm).getNotification(9));
        }
    }

    private void wifiUp(UpdateServerStandIn upd, int requests) throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        new WifiReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        for (int i = 0; i < 1000 && upd.getRequested().size() < requests; i++) idle();
        for (int i = 0; i < 50; i++) idle();   // let onPostExecute run
        assertEquals(requests, upd.getRequested().size());
    }

    /** Boot sets the repeating exchange alarm; the one-shot exchange without network retries itself in 30 s;
     *  a task alarm posts its reminder. */
    @Test
    public void alarmsScheduleAndRemind() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        prefs().putString("BGRD_EXCHANGE", "2").putString("BGRD_EXCHANGE_INT", "1800000").commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm repeating = alarms.getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(repeating.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1800000, repeating.getIntervalMs());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new AlarmReceiverOnce().onReceive(app, new Intent());
        assertNull(JournalActivity.currentTask);
        boolean retry = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            retry |= AlarmReceiverOnce.class.getName().equals(
                    shadowOf(a.operation).getSavedIntent().getComponent().getClassName())
                    && a.getTriggerAtMs() == SystemClock.elapsedRealtime() + 30000;
        }
        assertTrue("AlarmReceiverOnce rescheduled in 30 s", retry);

        new AlarmTaskReceiver().onReceive(app, new Intent().putExtra("MESSAGE", "Task 7 due"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Task 7 due", shadowOf(n).getContentText().toString());
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
