package com.selvetec.sync;

import static com.selvetec.sync.TradeTestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/** "Send log to support": the chosen log is written to a file, which then goes to the mail queue. */
@RunWith(RobolectricTestRunner.class)
public class SupportExportTest {

	@Test
	public void theGpsLogGoesToTheMailQueue() throws Exception {
		fresh("127.0.0.1:1");
		AppUtils.dbHelper.getWritableDatabase().execSQL("INSERT INTO gps_log (pDate,pTime,pLongitude,pLatitude) VALUES ('161226','101500',30.5,50.4)");
		Activity activity = Robolectric.setupActivity(Activity.class);
		AppUtils.sendLogToSupport(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) ((RadioGroup) shadowOf(dialog).getView()).getChildAt(1)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog choice = dialog;
		for (int i = 0; i < 100 && choice == dialog; i++) {
			Thread.sleep(30);
			idle();
			choice = ShadowAlertDialog.getLatestAlertDialog();
		}
		File export = new File(android.os.Environment.getExternalStorageDirectory(), "selvetec/gps_log_" + IMEI + ".csv");
		String csv = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("161226;101500;30.5;50.4"));
		// the saved file goes to the mail queue, which the service sends over SMTP
		((RadioButton) ((RadioGroup) shadowOf(choice).getView()).getChildAt(1)).setChecked(true);
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("LOG from " + IMEI + "|" + export.getAbsolutePath() + "|0;", rows(AppUtils.dbHelper, "SELECT pSubject,pAttach,isSend FROM mail_log"));
	}
}
