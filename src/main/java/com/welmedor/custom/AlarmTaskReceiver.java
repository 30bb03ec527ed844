/*
 * Turns a task alarm into a notification whose text is the MESSAGE extra. Tapping it opens
 * JournalActivity on the task tab. The title joins a fixed string with the app label.
 */
package com.welmedor.custom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.StringRes;

public class AlarmTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(AppUtils2.dbHelper == null) AppUtils2.dbHelper = new SelvetecDbHelper(context.getApplicationContext());

		String mess = intent.getStringExtra("MESSAGE");
		// A missing MESSAGE is logged as "???" but passed to the notification as null.
		AppUtils2.sendLogInBackground("get alarm: " + (mess == null ? "???" : mess) + " !", context);

		android.content.Intent notificationIntent = new android.content.Intent(context, JournalActivity.class);
		notificationIntent.putExtra("OPEN_TAB", context.getString(StringRes.taskTab));
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		String contentTitle = context.getString(StringRes.taskAlarmTitle);
		try {
			ApplicationInfo appInfo = context.getApplicationInfo();
			int stringId = appInfo.labelRes;
			// Uses the label resource when one is set, otherwise the literal label. Any error here
			// leaves the bare title.
			contentTitle += (stringId == 0) ? " " + appInfo.nonLocalizedLabel.toString() : " " + context.getString(stringId);
		} catch (Exception ignore) {}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			Notification mNotification = AppUtils2.buildNotification(context, android.R.drawable.stat_notify_more, contentTitle, mess, contentIntent, "com.selvetec.mt");
			// The fixed id 0 makes each alarm replace the previous notification instead of adding
			// another.
			notificationManager.notify(0, mNotification);
		}
		catch (Exception e) {
			AppUtils2.sendLogInBackground("Ош.NotificationAlarmTaskReceiver: " + e.getLocalizedMessage(), context);
		}
	}
}
