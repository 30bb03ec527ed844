package com.selvetec.traker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selvetec.sync.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker service. It keeps the tracker state that the rest of the app reads (static fields),
 * registers the GPS listener, the battery receiver, the cell-signal listener and the motion
 * detector, and arms the gps_timer alarm that drives the periodic step (TimerReceiverRunnable).
 * The digital channels digital1..digital7 and the flags around them are written into every
 * gps_log row as pDigital_1..pDigital_12 (see LocationTask).
 */
public class gps_service extends Service {

	/** Device id (IMEI, or the Android id where the IMEI cannot be read). */
	public static String lastStatus = "";
	public static Context appContext = null;

	/** Offset from elapsedRealtime to server time (0 = unknown). */
	public static long lastStamp = 0;
	/** elapsedRealtime of the last successful send to the flash / main server. */
	public static long flashSentAt = 0, mainSentAt = 0;
	/** elapsedRealtime before which CacheManager does not send to the main / flash server again. */
	public static long lastFixTime = 0, lastCellTime = 0;
	public static long nextGpsQueryTime = 0;
	public static long gpsInterval = 60000;
	public static long lastGpsFixTime = 0;
	public static long retryInterval = 60000;
	public static long nextRetryTime = 0;
	/** Shift applied to the fix and device times before they are written (ms). */
	public static long savedTimeout = 0;
	public static long lastCellFixTime = 0;
	public static long serviceStartTime = 0;
	/** Pause of the upload step, set by CacheManager after each pass (ms). */
	public static long defaultTimeout = 30000;

	public static int digital1 = 0, digital2 = 0, digital3 = 0, digital5 = 0, digital6 = 0, digital7 = 0;
	public static int gpsProviderOn = 0, networkOn = 0, dinnerFlag = 0, featureFlag1 = 0, featureFlag2 = 0;
	public static int cellChanged = 0;
	public static int retryAttempts = 0;
	/** 1: GPS stays on and fixes are rate limited; 2: GPS is switched off between fixes. */
	public static int gpsMode = 1;
	/** Satellites in view / used in the last fix. */
	public static int gpsFailCount = 0, gpsStopCount = 0;
	public static int currentZoneId = 0;
	public static int runState = 0;
	public static int gpsState = 0;

	public static double scaledHomeValue = 0, osVersionValue = 0;

	public static CacheManager cacheManager = null;
	public static LocationManager locationManager = null;
	public static LocationListener gpsListener = null;
	public static boolean gpsRequested = false;
	public static List<Integer> cellHistory = new ArrayList<Integer>();
	public static String fileNamePrefix = "";
	/** An accelerometer listener is registered (the GPS may then sleep while there is no motion). */
	static boolean motionDetectorOn = false;

	private battery batteryReceiver = null;
	private CellSignalListener signalListener = null;
	private MotionDetector motionDetector = null;
	private Object gnssCallback = null;
	/** SOS of the alarm widget (broadcast com.send.sos): SOS row in gps_log and SOS text messages. */
	private final android.content.BroadcastReceiver sosReceiver = new android.content.BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendLog("SOS (виджет)", 0);
			new Thread(new GpsLogWriter(context.getApplicationContext())).start();
			new Thread(new SosSmsRunnable(context.getApplicationContext())).start();
		}
	};

	/** Writes a line to the tracker log (sean_log). */
	public static void sendLog(String text, int code) {
		gps_timer.logAsync(text, code);
	}

	/**
	 * Arms the gps_timer alarm: the next tracker step runs after delay (+ window) ms; the GPS is
	 * asked for a new fix from then on.
	 */
	public static void scheduleGpsAlarm(Context context, long delay, long window) {
		long now = SystemClock.elapsedRealtime();
		nextGpsQueryTime = now + delay;
		try {
			Intent intent = new Intent(context.getApplicationContext(), gps_timer.class);
			PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + delay + window, pending);
		} catch (Exception e) {
			sendLog("Ош.будильника GPS: " + e.getLocalizedMessage(), 0);
		}
	}

	/** Reads the device id into lastStatus. */
	static void readDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				id = tm.getDeviceId();
		} catch (Throwable e) {
		}
		if (id == null || id.length() == 0) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
			}
		}
		if (id != null)
			lastStatus = id;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		if (AppUtils.dbHelper == null)
			AppUtils.dbHelper = new SelvetecDbHelper(appContext);
		if (AppUtils.tradeDbHelper == null)
			AppUtils.tradeDbHelper = new TradeDbHelper(appContext);
		if (lastStatus.length() == 0)
			readDeviceId(appContext);

		if (Build.VERSION.SDK_INT >= 26) {
			// the channel home creates; the service may start first (boot, widget)
			((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new android.app.NotificationChannel("com.selvetec.gps", getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
			Intent open = new Intent(this, selvetec.class);
			PendingIntent pending = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = AppUtils.buildNotification(this, R.drawable.icon,
					getString(R.string.app_name), getString(R.string.home_trecker), pending, "com.selvetec.gps");
			try {
				startForeground(1, notification);
			} catch (RuntimeException e) {
				sendLog("Ош.переднего плана: " + e.getLocalizedMessage(), 0);
			}
		}

		serviceStartTime = SystemClock.elapsedRealtime();
		gpsInterval = prefs_traker.getIntervalGPS(appContext);
		retryInterval = prefs_traker.getFindTimeGPS(appContext);
		// the CPU mode keeps the GPS on; otherwise the GPS sleeps between fixes
		gpsMode = prefs.getGpuMode(appContext) ? 1 : 2;
		osVersionValue = Build.VERSION.SDK_INT / 100.0;
		savedTimeout = 0;

		// battery: ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state at once
		batteryReceiver = new battery();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(sosReceiver, new IntentFilter("com.send.sos"), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(sosReceiver, new IntentFilter("com.send.sos"), getPackageName() + ".permission.SOS", null);

		// cell signal
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			signalListener = new CellSignalListener(appContext);
			tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (Throwable e) {
			sendLog("Ош.сигнала GSM: " + e.getLocalizedMessage(), 0);
		}

		// motion detector
		try {
			if (prefs_traker.getAccelTimeGPS(appContext) > 0) {
				SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (sensor != null) {
					motionDetector = new MotionDetector(appContext, prefs_traker.getAccelSens(appContext));
					sm.registerListener(motionDetector, sensor, SensorManager.SENSOR_DELAY_NORMAL);
					MotionDetector.lastMotionTime = SystemClock.elapsedRealtime();
					motionDetectorOn = true;
					MotionDetector.sensorNote = sensor.getName();
				}
			}
		} catch (Throwable e) {
			sendLog("Ош.акселерометра: " + e.getLocalizedMessage(), 0);
		}

		// GPS
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		gpsListener = new GpsLocationListener(appContext);
		startGps(appContext);
		registerGnssStatus();

		sendLog("Трекер запущен", 0);
		scheduleGpsAlarm(appContext, 2000, 0);
	}

	/** Asks the location manager for fixes (GPS, and the network when GPS is off). */
	static void startGps(Context context) {
		if (locationManager == null || gpsListener == null || gpsRequested)
			return;
		try {
			gpsProviderOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
			networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0;
			long minTime = gpsMode == 1 ? 1000 : 0;
			if (gpsProviderOn == 1)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, gpsListener, Looper.getMainLooper());
			else if (networkOn == 1)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, gpsListener, Looper.getMainLooper());
			// with location off nothing is asked for, so the next timer step tries again
			gpsRequested = gpsProviderOn == 1 || networkOn == 1;
			lastGpsFixTime = SystemClock.elapsedRealtime() + gpsInterval + retryInterval;
			sendLog("Старт GPS", 0);
		} catch (SecurityException e) {
			sendLog("GPS запрещен приложению!", 0);
		} catch (Exception e) {
			sendLog("Ош.старта GPS: " + e.getLocalizedMessage(), 0);
		}
	}

	private void registerGnssStatus() {
		if (Build.VERSION.SDK_INT < 24 || locationManager == null)
			return;
		try {
			android.location.GnssStatus.Callback callback = new android.location.GnssStatus.Callback() {
				@Override
				public void onSatelliteStatusChanged(android.location.GnssStatus status) {
					int used = 0;
					for (int i = 0; i < status.getSatelliteCount(); i++)
						if (status.usedInFix(i))
							used++;
					gpsFailCount = status.getSatelliteCount();
					gpsStopCount = used;
				}
			};
			locationManager.registerGnssStatusCallback(callback, new android.os.Handler(Looper.getMainLooper()));
			gnssCallback = callback;
		} catch (Throwable e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("auto_start_gps", false))
			sendLog("Автозапуск трекера", 0);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if (locationManager != null && gpsListener != null)
				locationManager.removeUpdates(gpsListener);
			if (gnssCallback != null && Build.VERSION.SDK_INT >= 24)
				locationManager.unregisterGnssStatusCallback((android.location.GnssStatus.Callback) gnssCallback);
		} catch (Throwable e) {
		}
		gpsRequested = false;
		try {
			if (batteryReceiver != null)
				unregisterReceiver(batteryReceiver);
		} catch (Throwable e) {
		}
		try {
			unregisterReceiver(sosReceiver);
		} catch (Throwable e) {
		}
		try {
			if (signalListener != null)
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
		} catch (Throwable e) {
		}
		try {
			if (motionDetector != null)
				((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(motionDetector);
			motionDetectorOn = false;
		} catch (Throwable e) {
		}
		try {
			Intent intent = new Intent(getApplicationContext(), gps_timer.class);
			PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(pending);
		} catch (Throwable e) {
		}
		serviceStartTime = 0;
		sendLog("Трекер остановлен", 0);
		super.onDestroy();
	}
}
