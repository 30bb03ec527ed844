package com.selvetec.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selvetec.traker.AppUtils;
import com.selvetec.traker.home;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

/** Shared start-up of the seller tests: fresh databases (as at process start), screens, dialogs, SQL checks. */
abstract class SellerTestSupport {

    @Before
    public void freshProcess() {
        if (AppUtils.dbHelper != null) AppUtils.dbHelper.close();
        if (AppUtils.tradeDbHelper != null) AppUtils.tradeDbHelper.close();
        AppUtils.dbHelper = null;
        AppUtils.tradeDbHelper = null;
        AppUtils.init(RuntimeEnvironment.getApplication());
        home.serverIndex = 0;
        home.agentEnabled = true;
        seller_main.pendingPhotoCheck = false;
        seller_main.needsSync = false;
    }

    static SQLiteDatabase db() {
        return AppUtils.tradeDbHelper.getWritableDatabase();
    }

    static void sql(String statement, Object... args) {
        db().execSQL(statement, args);
    }

    /** The rows of a query as "a,b;c,d;". */
    static String rows(String query) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = db().rawQuery(query, null)) {
            while (c.moveToNext())
                for (int i = 0; i < c.getColumnCount(); i++)
                    out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
        }
        return out.toString();
    }

    static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, String.valueOf(value));
        e.commit();
    }

    /** A trade net N1 with one point TT1 (at 50.0/50.0, radius 100 m). */
    static void seedPoint(String code, String comment) {
        sql("INSERT OR IGNORE INTO tradenet (cod,name,isUser) VALUES ('N1','Net one',0)");
        sql("INSERT INTO clients_tt (cod,tradenet_cod,name,adress_full,comment,isUser,longitude,latitude,radius) VALUES (?,'N1','Shop','Main st 1',?,0,50.0,50.0,100)", code, comment);
    }

    /** Runs posted work and the AsyncTasks until everything is quiet. */
    static void settle() {
        int quiet = 0;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try { Thread.sleep(15); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    static void yes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        settle();
    }
}
