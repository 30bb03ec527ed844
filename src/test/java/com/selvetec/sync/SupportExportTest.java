package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvetec.traker.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Send log to support": the chosen log is written to a file and handed to a mail application. */
@RunWith(RobolectricTestRunner.class)
public class SupportExportTest {

	@Test
	public void theGpsLogGoesToTheMailApplication() throws Exception {
		fresh("127.0.0.1:1");
		AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude) VALUES ('161226','101500',30.5,50.4)");
		Activity activity = Robolectric.setupActivity(Activity.class);
		AppUtils.sendLogToSupport(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) ((RadioGroup) shadowOf(dialog).getView()).getChildAt(1)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(30);
			idle();
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File export = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("gps_log_" + IMEI + ".csv", export.getName());
		String csv = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("161226;101500;30.5;50.4"));
	}
}
