package com.selvetec.traker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Fresh process state for the traker screen tests: databases, device id, granted permissions; dialog and SQL helpers. */
abstract class TrakerTestSupport {
    static final String IMEI = "356938035643809";
    Context app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppUtils.dbHelper = null;
        AppUtils.tradeDbHelper = null;
        AppUtils.init(app);
        gps_service.lastStatus = IMEI;
        home.serverIndex = 0;
        home.updateUrl = null;
        home.tradeEnabled = false;
        home.killRequested = false;
        started.clear();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    }

    void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, String.valueOf(value));
        e.commit();
    }

    /** Screens started by start() in this test. */
    static final java.util.List<ActivityController<?>> started = new java.util.ArrayList<ActivityController<?>>();

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Runs posted work several times, letting background threads and tasks finish in between. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(30); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** Waits until cond holds (background threads, AsyncTasks on the pool). */
    static boolean waitFor(java.util.function.BooleanSupplier cond) {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) idle();
        return cond.getAsBoolean();
    }

    /** The next started screen's class name (skips system intents such as permission requests). */
    static String nextScreen(Activity a) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (i.getComponent() != null) return i.getComponent().getClassName();
        return null;
    }

    /** The showing dialog whose texts contain text, or null. */
    static AlertDialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog && texts(d.getWindow().getDecorView()).contains(text))
                return (AlertDialog) d;
        return null;
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** All rows of a query as "a|b;c|d;". */
    static String rows(SQLiteOpenHelper db, String sql) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "|" : "").append(c.getString(i));
                b.append(';');
            }
        }
        return b.toString();
    }
}
