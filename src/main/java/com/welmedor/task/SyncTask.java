/*
 * Runs a startup check on a background thread behind a spinner dialog. It prepares the shared
 * database helper, the device id and the storage folder. Then, unless the context is a
 * JournalActivity with noSend set, it validates the license key and may check for an app update.
 * The background step returns a message string or null; onPostExecute closes the spinner and shows
 * any message in an info dialog.
 */
package com.welmedor.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.welmedor.main.JournalActivity;
import com.selvetec.traker.R;
import com.welmedor.main.SelvetecDbHelper;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.StringIds2;
import com.welmedor.prefs.PrefsTrade;

import java.io.File;

public final class SyncTask extends AsyncTask {

  private ProgressDialog progressDialog = null;
  private boolean showProgress = true;
  private Context context = null;

  public SyncTask(Context context) {
    this.context = context;
    this.showProgress = true;
  }
  
  private String syncInBackground() {
  	String mess = null;
  	try {
  		// Created once and shared through AppUtils2; the application context keeps it from
  		// holding an activity.
  		if (AppUtils2.dbHelper == null) AppUtils2.dbHelper = new SelvetecDbHelper(context.getApplicationContext());
  		AppUtils2.refreshDeviceId(context);
  		// On Android 10 and later the path switches to the app-specific external directory; if
  		// getExternalFilesDir returns null, the outer catch reports it as a load error.
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppUtils2.storagePath = context.getExternalFilesDir(null).getAbsolutePath();
          try 
          { 
          	File dir = new File(AppUtils2.storagePath + "/welmedor");
          	// A failure to create the folder is swallowed here so that it does not stop the
          	// license and update checks.
          	if (!dir.exists()) {dir.mkdirs();}
          } 
          catch (Exception e) {}
  		boolean noSend = false;
  		if (context instanceof JournalActivity) noSend = ((JournalActivity)context).noSend;
  		if (!noSend) {
  			// An empty IMEI yields an error message and skips both the license check and the
  			// update check.
  			if (AppUtils2.imei.length() == 0) {
  				AppUtils2.sendLogInBackground("Неправильный размер IMEI!", context);
  				mess = context.getString(StringIds2.invalidImei);
  			} else {
  				String currentKey = AppUtils2.getAndroidKey(context);
  				mess = AppUtils2.checkLicense(context, currentKey);
  				// A non-null message means the cached key failed the check, so a key is fetched
  				// from the server.
  				if (mess != null) {
  					if (AppUtils2.isNetworkAvailable(context)) {
  						publishProgress(new String[]{context.getString(StringIds2.keyCheck)});
  						String serverKey = AppUtils2.fetchLicenseFromUrl(context);
  						// The server key is used only if it is non-empty and differs from the
  						// cached key ignoring case; if it also fails, mess keeps the new failure
  						// text and nothing is saved.
  						if (serverKey != null && serverKey.length() > 0 && !serverKey.equalsIgnoreCase(currentKey)) {
  							currentKey = serverKey;
  							mess = AppUtils2.checkLicense(context, currentKey);
  							if (mess == null) {
  								AppUtils2.sendLogInBackground("Актуальный ключ, сохр.в кеш!", context);
  								// A failed save returns at once, which also skips the update
  								// check.
  								if (!AppUtils2.saveAndroidKey(context, currentKey)) {
  									return "Ошибка сохранения ключа!";
  								}
  							}
  						}
  					}
  				}
  				// The update check runs whether or not the license passed, so a license message
  				// can still be returned after it.
  				if (AppUtils2.isNetworkAvailable(context) && PrefsTrade.isCheckUpdate(context)) {
					publishProgress(new String[]{context.getString(StringIds2.updateCheck) + "..."});
  					// 0 means the check failed, 1 means no update is needed, and 2 sets the static
  					// update flag and posts a notification; any other value only skips the
  					// logging.
  					int result = AppUtils2.checkForUpdate(context);
  					if (result == 0) {AppUtils2.sendLogInBackground("Не удалось проверить обновления!", context);}
  					if (result == 1) {AppUtils2.sendLogInBackground("Обновление не требуется", context);}
  					if (result == 2) {JournalActivity.updateAvailable = true;AppUtils2.addNotification(context);AppUtils2.sendLogInBackground("Внимание! Доступно обновление!", context);}
  				}
  			}
  		}
  	} catch (Exception e) {AppUtils2.sendLogInBackground("Ошибка загрузки: " + e.getLocalizedMessage(), context);mess = "Ошибка загрузки: " + e.getLocalizedMessage();}
  	return mess;
  }

  protected final Object doInBackground(Object... arg0) {
    return syncInBackground();
  }
  
  protected final void onPostExecute(Object result) {
	  String mess = (String) result;
    super.onPostExecute(mess);
    try {
        // The dialog is null when showProgress is false, and errors from an already closed window
        // are swallowed.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    } catch (Exception e) {}
    // A null result means every check passed, so no dialog is shown.
    if (mess != null) {
      AppUtils2.showInfoDialog(null, mess, context);
    }
  }

  protected final void onPreExecute() {
    super.onPreExecute();
    if (showProgress) {
      progressDialog = new ProgressDialog(context);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(context.getString(StringIds2.loading) + " MT" + "...");
      progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress_medium));
      // Back can close the spinner, but no cancel listener is set, so the task keeps running.
      progressDialog.setCancelable(true);
      progressDialog.show();

    }
  }

  protected final void onProgressUpdate(Object... values) {
	  // The cast holds because every publishProgress call in this class passes a String array.
	  String[] source = (String[]) values;
    super.onProgressUpdate(source);
    try {
      // A "0" message is ignored and the current spinner text stays.
      if (!source[0].equalsIgnoreCase("0"))
        progressDialog.setMessage(source[0]);
    } catch (Exception e) {AppUtils2.sendLogInBackground("Ошибка PU: " + e.getLocalizedMessage(), context);}
  }
}
