package com.welmedor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.selvetec.traker.R;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.SelvetecDbHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.LicenseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /** The journal's start-up SyncTask finds no cached key, asks the licence server, is refused and stays locked. */
    @Test
    public void refusedKeyKeepsTheModuleLocked() throws Exception {
        JournalActivity.currentTask = null;
        AppUtils2.dbHelper = new SelvetecDbHelper(RuntimeEnvironment.getApplication());
        // the device: phone-state permission granted, its ANDROID_ID gives the IMEI the key is bound to
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9f3a61c2d84e07b5");
        try (LicenseServerStandIn licence = new LicenseServerStandIn()) {
            // welmedor asks <LICENSE_URL>android_app_<imei>.key; the stand-in keeps what follows its key prefix
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("LICENSE_URL", "http://" + licence.host() + "/android/files/android_selvetec_").commit();
            JournalActivity journal = Robolectric.buildActivity(JournalActivity.class,
                    new Intent().putExtra("is_library", true)).setup().get();
            AlertDialog shown = null;
            for (int i = 0; i < 1000 && shown == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                if (d != null && d.isShowing() && !(d instanceof ProgressDialog)) shown = d;   // the result, not the progress
            }
            assertNotNull("SyncTask reported", shown);
            assertEquals("9F3A61C2D84E07B5", AppUtils2.imei);
            assertEquals(Collections.singletonList("android_app_" + AppUtils2.imei), licence.getAskedKeys());
            assertEquals(journal.getString(R.string.license_no_key),
                    ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
            assertNull("no key was cached", AppUtils2.getAndroidKey(journal));
            assertEquals("still locked at the next check", journal.getString(R.string.license_no_key),
                    AppUtils2.checkLicense(journal, AppUtils2.getAndroidKey(journal)));
        }
    }
}
