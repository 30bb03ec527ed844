package com.selvetec.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.selvetec.seller.seller_main;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.etap_2;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.selvetec;
import com.welmedor.main.JournalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The five home-screen widgets reach their screens; the start/stop widget starts a route. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Context app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void fresh() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.dbHelper = null;
        AppUtils.tradeDbHelper = null;
        AppUtils.init(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places the widget, taps the view, returns the screen it opened. */
    private Intent tap(Class<? extends android.appwidget.AppWidgetProvider> provider, int initialLayout, int button) {
        int id = widgets.createWidgets(provider, initialLayout, 1)[0];
        View placed = widgets.getViewFor(id);
        placed.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachWidgetOpensItsScreen() {
        assertEquals(selvetec.class.getName(), tap(alarm_widget.class, R.layout.widget_message, R.id.imageButtonTracker).getComponent().getClassName());
        assertEquals(etap_2.class.getName(), tap(alarm_widget.class, R.layout.widget_message, R.id.imageButtonControl).getComponent().getClassName());
        Intent photo = tap(photo_widget.class, R.layout.widget_photo, R.id.imageButtonPhoto);
        assertEquals(seller_main.class.getName(), photo.getComponent().getClassName());
        assertEquals("photo", photo.getAction());
        assertEquals(seller_main.class.getName(), tap(seller_widget.class, R.layout.widget_trade, R.id.imageButtonTrade).getComponent().getClassName());
        Intent journal = tap(tradenew_widget.class, R.layout.widget_agent, R.id.imageButtonAgent);
        assertEquals(JournalActivity.class.getName(), journal.getComponent().getClassName());
        assertTrue(journal.getBooleanExtra("is_library", false));
    }

    @Test
    public void startStopWidgetStartsARoute() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("TO_SEND_REC_COUNT", 12).commit();
        int id = widgets.createWidgets(startstop_widget.class, R.layout.widget_startstop, 1)[0];
        View placed = widgets.getViewFor(id);
        placed.findViewById(R.id.imageTrackerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialogIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("STARTSTOP_SERVICE", dialogIntent.getAction());
        placed = widgets.getViewFor(id);
        assertEquals("12", ((TextView) placed.findViewById(R.id.textViewCounter)).getText().toString());

        AppUtils.dbHelper.getWritableDatabase().execSQL(
                "INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude,pSpeed,pSatCount) VALUES ('161226','101500',30.52,50.45,0,7)");
        widget_dialog_activity dialog = Robolectric.buildActivity(widget_dialog_activity.class, dialogIntent).setup().get();
        assertEquals(dialog.getString(R.string.start_route) + "?", ((TextView) dialog.findViewById(R.id.textViewComment)).getText().toString());
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals(gps_service.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(600000L, shadowOf(alarms).peekNextScheduledAlarm().interval);   // commands_timer every 10 minutes
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("SERVICE_TRACKER_RUN", 0));
        // the route start is marked in the track (LastDistanceTask measures from it)
        android.database.Cursor c = AppUtils.dbHelper.getReadableDatabase().rawQuery(
                "SELECT pLongitude,pDigital_10,pDigital_11 FROM gps_log ORDER BY fid DESC LIMIT 1", null);
        assertTrue(c.moveToFirst());
        assertEquals("30.52|1|0", c.getString(0) + "|" + c.getInt(1) + "|" + c.getInt(2));
        c.close();
        assertTrue(dialog.isFinishing());
    }
}
