package com.welmedor.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.selvetec.seller.seller_goods;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.welmedor.custom.AlarmReceiver;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.SelvetecDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {

    /** The settings screen opens its three tabs; the general tab keeps home screen and visit control apart
     *  and sets up the background exchange when its mode was changed. */
    @Test
    public void tabsOpenAndTradeEnforcesItsDependencies() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils2.dbHelper = new SelvetecDbHelper(app);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("USE_VISIT_CONTROL", true).putBoolean("VISIT_FAST_PHOTO", true).commit();
        PrefsTabActivity tabs = Robolectric.buildActivity(PrefsTabActivity.class,
                new Intent().putExtra("is_library", true)).setup().get();
        // the tab host opens each tab's screen from its intent (Robolectric's TabHost keeps the specs)
        @SuppressWarnings("unchecked") Class<? extends PreferenceActivity>[] screens =
                new Class[]{PrefsTrade.class, PrefsTradePrint.class, PrefsTradeScan.class};
        String[] keys = {"USE_HOME", "PRINTER_IP", "SCAN_TYPE"};
        Intent[] intents = new Intent[3];
        for (int i = 0; i < 3; i++) {
            intents[i] = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tag" + (i + 1))).getContentAsIntent();
            assertEquals(screens[i].getName(), intents[i].getComponent().getClassName());
            if (i > 0) {
                PreferenceActivity tab = Robolectric.buildActivity(screens[i], intents[i]).setup().get();
                assertNotNull(keys[i], tab.findPreference(keys[i]));
            }
        }
        assertTrue(intents[0].getBooleanExtra("is_library", false));

        ActivityController<PrefsTrade> ctl = Robolectric.buildActivity(PrefsTrade.class, intents[0]).setup();
        PrefsTrade trade = ctl.get();
        CheckBoxPreference home = (CheckBoxPreference) trade.findPreference("USE_HOME");
        CheckBoxPreference visits = (CheckBoxPreference) trade.findPreference("USE_VISIT_CONTROL");
        CheckBoxPreference photo = (CheckBoxPreference) trade.findPreference("VISIT_FAST_PHOTO");
        assertFalse("visit control on: home is locked", home.isEnabled());
        assertTrue(photo.isEnabled());
        visits.setChecked(false);
        assertTrue(home.isEnabled());
        assertFalse(photo.isEnabled());
        assertFalse(prefs.getBoolean("VISIT_FAST_PHOTO", true));
        home.setChecked(true);
        assertTrue(prefs.getBoolean("USE_HOME", false));
        assertFalse("home on: visit control is locked", visits.isEnabled());
        home.setChecked(false);
        assertTrue(visits.isEnabled());

        ListPreference exchange = (ListPreference) trade.findPreference("BGRD_EXCHANGE");
        assertFalse(trade.findPreference("BGRD_EXCHANGE_INT").isEnabled());
        if (exchange.getOnPreferenceChangeListener().onPreferenceChange(exchange, "2")) exchange.setValue("2");
        assertTrue(trade.findPreference("BGRD_EXCHANGE_INT").isEnabled());
        ctl.pause();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    /** The goods screen's scan button starts the scanner app; its result lands in the search line. */
    @Test
    public void scanResultReachesTheGoodsSearch() {
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scan, scanner);

        seller_goods goods = Robolectric.buildActivity(seller_goods.class,
                new Intent(app, seller_goods.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        goods.findViewById(R.id.imageView_searchIcon).performClick();
        Intent started = shadowOf(goods).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android", started.getPackage());
        shadowOf(goods).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "4601234567893").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals("4601234567893",
                ((EditText) goods.findViewById(R.id.editTextSearchText)).getText().toString());
    }
}
