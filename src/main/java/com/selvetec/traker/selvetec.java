package com.selvetec.traker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;

/**
 * Tracker status screen (home's tracker button, extra lite=1): coordinates, time, accuracy, speed,
 * satellites, battery, signal, network, packet counters and the last log lines, refreshed every
 * second by UpdateTimerTask -> StatusUpdateTask; the start button starts or stops gps_service.
 */
public class selvetec extends Activity {

	public static boolean wifiOn = false;
	public static boolean inetOn = false;
	public static boolean logEnabled = true;

	Handler handler = null;
	StatusUpdateTask statusTask = null;
	/** Passes left until the next FastDistance request (StatusUpdateTask). */
	int pollCounter = 0;
	Button startButton = null;
	TextView logView = null;
	private Timer timer = null;
	int lite = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selvetec);
		if (AppUtils.dbHelper == null)
			AppUtils.dbHelper = new SelvetecDbHelper(getApplicationContext());
		lite = getIntent().getIntExtra("lite", 0);
		handler = new Handler();
		logView = (TextView) findViewById(R.id.textViewLog);
		startButton = (Button) findViewById(R.id.buttonStartStop);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleTracker();
			}
		});
		logView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logEnabled = !logEnabled;
			}
		});
	}

	/** Starts the tracker service when it is stopped, stops it when it runs. */
	void toggleTracker() {
		Intent service = new Intent(getApplicationContext(), gps_service.class);
		if (AppUtils.isServiceRunning(this, gps_service.class)) {
			gps_timer.logAsync("Трекер остановлен пользователем", 0);
			stopService(service);
		} else {
			gps_timer.logAsync("Трекер запущен пользователем", 0);
			if (android.os.Build.VERSION.SDK_INT >= 26)
				startForegroundService(service);
			else
				startService(service);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer = new Timer();
		timer.schedule(new UpdateTimerTask(this, (byte) 0), 0, 1000);
	}

	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}
}
