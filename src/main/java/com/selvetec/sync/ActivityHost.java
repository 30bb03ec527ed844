/*
 * Runs a load cycle on a background thread: it makes sure the shared database helpers exist,
 * registers two repeating wake-up alarms once, syncs settings, adjusts the tracker server
 * preferences, starts the tracking service, creates working folders and then checks the device key
 * against the saved key. Steps report through publishProgress to onProgressUpdate, which either
 * changes the text of the spinner created in onPreExecute or, for the code "0", rebuilds the
 * seller menu. runSyncCycle returns null on success or an error text. onPostExecute turns that
 * text into a permission dialog or a license request, then refreshes the calling screen. The one
 * Context is used for both UI and system services, and the cast in the seller_main check needs it
 * to be an Activity.
 */
package com.selvetec.sync;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.selvetec.seller.TradeDb;
import com.selvetec.seller.model.Reservation;
import com.selvetec.seller.seller_main;
import com.selvetec.traker.R;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.SelvetecDbHelper;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.commands_timer;
import com.selvetec.traker.etap2_timer;
import com.selvetec.traker.etap_2;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.util.Arrays;

/**
 * Params and progress are plain Objects; every progress value passed here is a String array whose
 * first element is read, and the result is a String or null.
 */
public final class ActivityHost extends AsyncTask<Object, Object, Object> {
    
    /**
     * Created only in onPreExecute when showDialog is set and stays null otherwise, so a text
     * update in onProgressUpdate then fails inside its try and is only logged.
     */
    private ProgressDialog progressDialog = null;
	/**
	 * When false, the seller_main branch returns early with no error and onPreExecute shows no
	 * spinner; in this class it is assigned only in the constructor.
	 */
	private boolean showDialog = true;
	Context context = null;
	
	public ActivityHost(final Context context)
	{
		this.context = context;
		showDialog = true;
	}
	
	/**
	 * Returns null when every step succeeds, otherwise the text shown to the user; any exception
	 * not caught by an inner block ends the cycle as a load error logged with code 5007.
	 */
	private String runSyncCycle()
	{
		String errorMessage = null;
		
		try {
            // Created lazily and kept in static fields, so later runs reuse the same helpers built
            // from the application context.
            if (AppUtils.dbHelper == null) {
                AppUtils.dbHelper = new SelvetecDbHelper(context.getApplicationContext());
            }

            if (AppUtils.tradeDbHelper == null) {
                AppUtils.tradeDbHelper = new TradeDbHelper(context.getApplicationContext());
            }
            
            if (AppUtils.isPowerSaveMode(context)) {
                gps_timer.writeLog("Режим энергосбережения!");
            }
            
            AppUtils.init(context);

            //прием команд сервера
            Intent cmdReceiverIntent = new Intent(context.getApplicationContext(), commands_timer.class);
            cmdReceiverIntent.setAction("com.selvetec.tracker.COMMAND_INTENT");
            // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so the
            // alarm is registered only when none is pending and a repeat run leaves the existing
            // schedule alone.
            if (PendingIntent.getBroadcast(context.getApplicationContext(), 0, cmdReceiverIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, cmdReceiverIntent, PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // First fire 55 s from now, then every 600000 ms (10 minutes), on elapsed realtime
                // with device wake-up.
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 55000, 600000, pi);
                gps_timer.logAsync("Инт.приема: 600 сек", 0);
            }

            //таймер контроля
            if (prefs.getServerUpdateInterval(context) > 0) {
                Intent serverCxIntent = new Intent(context.getApplicationContext(), etap2_timer.class);
    
                // Targets a different receiver class than the command intent, so it is a separate
                // PendingIntent even though both use request code 0.
                if (PendingIntent.getBroadcast(context.getApplicationContext(), 0, serverCxIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
    
                    PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, serverCxIntent, PendingIntent.FLAG_IMMUTABLE);
    
                    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    
                    // First fire after 10 s, then at the configured interval in milliseconds.
                    am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, prefs.getServerUpdateInterval(context), pi);
                    // The log shows the interval in seconds, e.g. 300000 ms is written as 300.
                    gps_timer.logAsync("Инт.контроля: " + Integer.toString(Math.round(prefs.getServerUpdateInterval(context) / 1000)) + " сек", 0);
    
                }
            }

            AppUtils.syncSettings(context);

			//при ручной загрузке - проверить визит в сделках
			if ((Activity)context instanceof seller_main) {
                Reservation lastVisit = TradeDb.getLastVisit();

                // Publishing "0" asks onProgressUpdate to rebuild the seller menu on the UI thread
                // instead of showing text.
                if (lastVisit != null && lastVisit.isExpired() && lastVisit.offer.name.contains("dinner")) {
                    publishProgress(new String[]{"0"});
                }
				
				// Without a dialog the cycle stops here with a null result, skipping tracker
				// start, folders and key checks.
				if (!showDialog) { //действие по автопуску?
					return null;
				}
			}

            AppUtils.refreshDeviceState(context);

            try {
            	// Listed servers force both the control and the tracker server preference to "1".
            	if (Arrays.asList(prefs.FORT_SERVER_INDEXES).contains(home.serverIndex)) {
            		
            		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	                SharedPreferences.Editor editor = defaultPrefs.edit();
	                editor.putString("PREFERENCES_CONTROL_SERVERS", "1");
	                editor.putString("PREFERENCES_TRACKER_SERVERS", "1");
	                editor.commit();
	
	                gps_timer.logAsync("Альфа-Сеть: " + Integer.toString(home.serverIndex), 0);
	
	            } else if (home.useAltServer) {
	            	//Если неизвестный сервер, указать  к-д "2"
                    int trkServer = prefs.getTrackerServer(context);
	
	            	// Any tracker server code other than 1, 2, 3, 5, 6 or 200 is replaced by "2";
	            	// these known codes are kept.
	            	if (trkServer != 1 && trkServer != 2 && trkServer != 3 && trkServer != 5 && trkServer != 6 && trkServer != 200) {
		                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		                SharedPreferences.Editor editor = defaultPrefs.edit();
		                editor.putString("PREFERENCES_TRACKER_SERVERS", "2");
		                editor.commit();
	            	}
	            }  
            	
            	// Called after the commits above, so it runs with the values just written;
            	// failures in this block are only logged and loading goes on.
            	prefs.updateTrackerServerEnables(context);
            	
            } catch (Exception ex) {
            	//перехватить, чтобы не отменялась загрузка
            	gps_timer.logAsync("Ош.настр.сервера: " + ex.getLocalizedMessage(), 0);
            }

			// Starts the service if it is not running, regardless of the auto-start settings
			// checked further down.
			if (!AppUtils.isServiceRunning(context, gps_service.class)) {
                AppUtils.startTracker(context);
            } //если не запущена служба
            
			// создать рабочие каталоги
			try {
	            // Each folder is made in its own try, so a failure on one still lets the others
	            // and the rest of the cycle run; mkdirs also creates missing parents.
	            File extFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/");
				if (!extFolder.exists()) extFolder.mkdirs();
			} catch (Exception ex) {};
			
            try {
                File tradePath = new File(TradeDbHelper.tradeDirPath);
                if (!tradePath.exists()) tradePath.mkdirs();
            } catch (Exception ex) {};
			
            try {
            	File extFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/selvetec/ext/");
				if (!extFolder.exists()) extFolder.mkdirs();
			} catch (Exception ex) {};

            publishProgress(new String[]{context.getString(R.string.xml_preferences_title_autostart) + " (" + context.getString(R.string.home_trecker).toLowerCase() +  ")"});

            // Needs auxFlag clear and auto-start, tracker use and trackerEnabled all set, so
            // startTracker can be called here a second time after the call above.
            if (!home.auxFlag && prefs.getAutoStart(context) && prefs.getUseTracker(context) && home.trackerEnabled) {
            	// From Android 6 the coarse-location permission is checked at runtime; without it
            	// only a log line is written and the cycle goes on.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkPermission(
            			android.Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            		gps_timer.logAsync("Запуск трекера пока невозможен по причине недостатка прав!", 0);
            	} else {
                    AppUtils.startTracker(context);
                }
            		
            }

            publishProgress(new String[]{context.getString(R.string.sean_wait)});

			if(home.serverIndex == 2) AppUtils.applyDeviceProfile(context);
			
			//проверить iMEI
			if (gps_service.lastStatus.length() == 0) {
				errorMessage = context.getString(R.string.secu_noimei);
				gps_timer.logAsync("Неправильный размер IMEI!", 5001);
				
			} else {
				
				try {
                    int ph = prefs_trade.getPhotoTarget(context);

                    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = defaultPrefs.edit();
                    boolean isT = false;

                    // Servers 26 and 36 force TRADE_PHOTO_TARGET to "1" and clear four trade
                    // flags; any other server turns a value of 1 back to "0", and other values are
                    // left as they are.
                    if (home.serverIndex == 26 || home.serverIndex == 36) {
                        if(ph != 1) {
                            editor.putString("TRADE_PHOTO_TARGET", "1");
                            // isT only decides whether the log line is written; a failed commit is
                            // not retried.
                            isT = editor.commit();
                            if (isT) gps_timer.logAsync("Настр.CheckOnLoad.АБ в 1", 0);
                        }

                        editor.putBoolean("TRADE_NEW_TT", false);
                        editor.commit();
                        editor.putBoolean("TRADE_NEW_GOODS", false);
                        editor.commit();
                        editor.putBoolean("ONLY_TT_GOODS", false);
                        editor.commit();
                        editor.putBoolean("USE_FORMS", false);
                        editor.commit();
                    } else {
                        if (ph == 1) {
                            editor.putString("TRADE_PHOTO_TARGET", "0");
                            isT = editor.commit();
                            if (isT) gps_timer.logAsync("Настр.CheckOnLoad.АБ в 0", 0);
                        }
                    }
				} catch (Exception ex) {
					gps_timer.logAsync("Ош.CheckOnLoad.АБ " + ex.getLocalizedMessage(), 0);
				}

                // fetchKey returns null when the key is accepted, otherwise error text that
                // becomes the cycle result unless the second check below replaces it.
                String endpoint = AppUtils.getDeviceKey();

				//Уточнить принадлежность ключа impei
                errorMessage = AppUtils.fetchKey(context, endpoint, true);// 1-я сверка ключа

				// The second check runs only after a failure and with a network; offline failures
				// keep the first error.
				if (errorMessage != null && AppUtils.isNetworkAvailable(context)) {//2-я сверка ключа

				    publishProgress(new String[]{context.getString(R.string.key_update)});

                    String oldKey = AppUtils.readSavedKey();

				    // The saved key is tried only if it is non-empty and differs, ignoring case,
				    // from the current key; e.g. saved "ab12" and current "AB12" count as the same
				    // and only a log line is written.
				    if (oldKey != null && oldKey.length() > 0 && !oldKey.equalsIgnoreCase(endpoint)) {
                        errorMessage = AppUtils.fetchKey(context, oldKey, true);

                        // Once the saved key is accepted it is written through saveKey; if that
                        // fails the cycle ends at once with this error.
                        if (errorMessage == null && !AppUtils.saveKey(oldKey)) {
                            return "Ошибка сохранения ключа!";
                        }
                    } else {
                        gps_timer.logAsync("Ош.запроса лиц.", 0);
                    }
                }

				publishProgress(new String[]{context.getString(R.string.cache) + "..."});
				
			}
			
		} catch (Exception ex) {
			errorMessage = "Ошибка загрузки: " + ex.getLocalizedMessage();
			gps_timer.logAsync(errorMessage, 5007);
		}

		return errorMessage;
	}
	
    @Override
    protected final Object doInBackground(Object... urls) {
    	// Ignores its arguments; the cycle uses only the constructor context and static state.
    	return runSyncCycle();
    }

    @Override
    protected final void onPostExecute(Object object) {
        // Null on success or the error text from runSyncCycle.
        String result = (String)object;
        
        super.onPostExecute(result);
        
    	try {
	        // Any exception from dismiss is swallowed so the result handling below still runs.
	        if (progressDialog != null && progressDialog.isShowing()) {
	        	progressDialog.dismiss();
	        }
    	} catch (Exception ex) { }
	    
        if (result != null) {
            String noIMEIText = context.getString(R.string.secu_noimei);

            // The permission dialog appears only for the missing-IMEI text on Android 6 or later
            // while permissions are still missing; every other error goes to the license request.
            if (result.equalsIgnoreCase(noIMEIText) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    AppUtils.getMissingPermissions(context).length > 0) {
	        	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	            dialog.setTitle(noIMEIText);
	            dialog.setMessage(context.getString(R.string.permission_alert));
                // Both the retry and the exit listener are given this task.
                dialog.setPositiveButton(R.string.alert_try_again, new RestartListener(this));
                dialog.setNegativeButton(R.string.menu_exit, new FinishListener(this));

	            dialog.show();
        	} else {
                home.showLicenseRequest(result, context, gps_service.lastStatus);
            }
        }
        
        // These refresh steps run whether or not the cycle failed.
        if (context instanceof etap_2) {
			((etap_2)context).refreshLists();
	    }
        
        try {
			// onResume is called directly on the home screen; any exception from it is ignored.
			if (context instanceof home) {
				((home)context).onResume();
			}
        } catch (Exception ex) { }
    }
    
    @Override
    protected final void onPreExecute() {
    	super.onPreExecute();
    	// инициализировать ProgressDialog
    	if (showDialog) {
		    // Runs only with showDialog set; otherwise progressDialog stays null.
		    progressDialog = new ProgressDialog(context);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progressDialog.setMessage(context.getString(R.string.loading));
		    Drawable progressIcon = context.getResources().getDrawable(R.anim.progress_medium);
		    progressDialog.setIndeterminateDrawable(progressIcon);
		    // Cancelable, so back closes the spinner while the background work goes on.
		    progressDialog.setCancelable(true);
		    progressDialog.show();
    	}
    }
    
    @Override
    protected final void onProgressUpdate(Object... values) {
    	// The cast holds because every publishProgress call in this class passes a String array.
    	String[] msg = (String[])values;
        super.onProgressUpdate(msg);
        
    	// A first element of "0" is a command, not text; casting to seller_main is then valid
    	// because "0" is only published from the seller_main branch.
    	try {
    		//msg (0) - код запроса
    		if (msg[0].equalsIgnoreCase("0")) {
    			//перерисовать меню
    			((seller_main)context).rebuildMenu(true);
		    
    		} else {
                progressDialog.setMessage(msg[0]);
    		}

        } catch (Exception ex) {
            gps_timer.logAsync("Ошибка PU: " + ex.getLocalizedMessage(), 0);
        }
    }
}
