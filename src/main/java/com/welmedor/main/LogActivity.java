/*
 * Shows the application log, which LogLoadTask reloads each time the screen returns to the
 * foreground. When the only_log extra is set, leaving the screen ends the whole process.
 */
package com.welmedor.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class LogActivity extends Activity {
	TextView logView;
	private LogLoadTask loadTask = null;
	ProgressDialog progressDialog = null;
	boolean onlyLog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.logActivity);

		Intent startIntent = getIntent();
		if (startIntent != null)
			onlyLog = startIntent.getBooleanExtra("only_log", false);

		
		try {
			findViewById(ViewIds.exitButton).setOnClickListener(
					new LogBackClickListener(this));
		} catch (Exception e) {
		}
		
		try {
			findViewById(ViewIds.logButton).setOnClickListener(
					new LogButtonClickListener(this));
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// завершение при отсутствии лицензии
		if (onlyLog) {
			// Any pause, such as another activity opening on top, logs the exit and calls
			// System.exit, so no later lifecycle callback of this screen runs.
			AppUtils2.sendLogInBackground("Выход, нет лицензии!", this);
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new load starts only when none is running, so quick pause-resume cycles do not stack
		// loads.
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new LogLoadTask(this, (byte) 0);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
