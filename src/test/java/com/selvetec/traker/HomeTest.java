package com.selvetec.traker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.selvetec.seller.seller_main;
import com.welmedor.main.JournalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LicenseServerStandIn;

/** The launcher: home resolved from the manifest, its buttons, menu (settings password, exit) and SOS. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TrakerTestSupport {
    private LicenseServerStandIn licence;

    @After
    public void stop() {
        if (licence != null) licence.close();
    }

    private home startHome() throws Exception {
        licence = new LicenseServerStandIn();
        pref("LICENSE_HOST", licence.host());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(home.class.getName(), launch.getComponent().getClassName());
        home h = start(home.class, launch);
        waitFor(() -> dialogWith(IMEI) != null);   // the start-up check has ended (licence refused)
        nextScreen(h);
        return h;
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        home.tradeEnabled = true;
        home h = startHome();
        h.onResume();
        Object[][] expected = {
                {R.id.imageButton1, selvetec.class}, {R.id.imageButton2, etap_2.class}, {R.id.imageButton4, seller_main.class},
                {R.id.imageButton5, JournalActivity.class}, {R.id.imageView_info, about.class}};
        for (Object[] e : expected) {
            h.findViewById((Integer) e[0]).performClick();
            Intent i = shadowOf(h).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            if (e[1] != about.class) assertTrue(i.hasExtra("lite") || i.getBooleanExtra("is_safe", false));
        }
    }

    @Test
    public void sosWritesAnAlarmPoint() throws Exception {
        home h = startHome();
        AppUtils.dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pSpeed,pSatCount) VALUES ('161226','101500',30.52,50.45,0,7)");
        h.findViewById(R.id.imageButton3).performClick();
        AlertDialog sos = dialogWith(h.getString(R.string.alert_sos));
        assertNotNull(sos);
        sos.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> rows(AppUtils.dbHelper, "SELECT COUNT(*) FROM gps_log").equals("2;")));
        assertEquals("30.52|50.45|1;", rows(AppUtils.dbHelper, "SELECT pLongitude,pLatitude,pPaketType FROM gps_log ORDER BY fid DESC LIMIT 1"));
    }

    @Test
    public void settingsAreBehindThePasswordAndExitStopsTheAlarms() throws Exception {
        // the password is set on the security screen, which stores only its hash
        prefs_security security = start(prefs_security.class, new Intent());
        android.preference.Preference pwd = security.findPreference("PREFERENCES_PASSWORD");
        assertFalse(pwd.getOnPreferenceChangeListener().onPreferenceChange(pwd, "Secret"));
        assertEquals(32, prefs_security.getPreferencesPassword(app).length());
        home h = startHome();
        AlarmManager alarms = (AlarmManager) h.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());   // commands_timer, set at start-up

        for (String typed : new String[]{"wrong", " secret "}) {
            shadowOf(h).clickMenuItem(R.string.menu_preferences);
            AlertDialog ask = dialogWith(h.getString(R.string.security));
            EditText input = find(ask.getWindow().getDecorView());
            input.setText(typed);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            if (typed.equals("wrong")) assertNull(nextScreen(h));
            else assertEquals(prefs.class.getName(), nextScreen(h));
        }

        shadowOf(h).clickMenuItem(R.string.menu_about);
        assertEquals(about.class.getName(), nextScreen(h));

        shadowOf(h).clickMenuItem(R.string.menu_exit);
        assertTrue(h.isFinishing());
        assertTrue(home.killRequested);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    static EditText find(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
