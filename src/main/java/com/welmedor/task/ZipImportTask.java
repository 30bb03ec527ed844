/*
 * Unpacks a named ZIP from app storage in the background and imports its catalog data, preferring
 * a JSON file over an XML one, while the UI thread shows a spinner dialog and a notification. The
 * constructor locks the screen orientation when progress is shown; onPreExecute builds the dialog
 * and obtains the NotificationManager. The task passes itself to the importers, and reportProgress
 * forwards text to onProgressUpdate. importZip returns null on success or an error message, which
 * onPostExecute logs before restoring orientation and either starting a FtpExchangeTask or
 * restarting the activity. CancelImportListener and run change the task's shared fields directly.
 */
package com.welmedor.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.welmedor.catalog.CatalogXmlHandler;
import com.welmedor.catalog.JsonImporter;
import com.welmedor.catalog.XmlImportException;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.NomenclatureActivity;
import com.welmedor.main.StringIds2;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

// выполняет импорт данных из указанного ZIP-файла
public final class ZipImportTask extends AsyncTask<Object, String, Object> implements Callback
{
	private String zipName = null; // имя ZIP-файла с выгрузкой от 1С

	boolean showProgress = true; // показывать ли прогресс и сообщения пользователю

	/**
	 * Can be replaced by setContext; every cast to Activity below is guarded by an instanceof
	 * check.
	 */
	Context context = null;

	/**
	 * Set to true by CancelImportListener and by run.
	 */
	public boolean cancelled = false;
	int savedOrientation = 65535; // 65535 — ориентация не фиксировалась
	NotificationManager notificationManager = null;
	/**
	 * A fixed id means each notify replaces the same notification and a single cancel removes it.
	 */
	int notificationId = 10;
	ProgressDialog progressDialog;

	@Override
	public void run()
	{
		// Marks the task cancelled and removes its progress notification.
		cancelled = true;
		if ((notificationManager != null) && (cancelled))
		{
			notificationManager.cancel(notificationId);
		}
	}

	@Override
	protected Object doInBackground(Object... param)
	{
		// The result is null on success or an error message, and AsyncTask hands it to
		// onPostExecute.
		return importZip();
	}

	@Override
	protected void onPostExecute(Object param)
	{
		super.onPostExecute(param);
		// Any exception from dismissing is swallowed so the remaining cleanup still runs.
		try
		{
			if ((progressDialog != null) && (progressDialog.isShowing()))
			{
				progressDialog.dismiss();
			}
		}
		catch (Exception e)
		{
		}

		if (notificationManager != null)
		{
			notificationManager.cancel(notificationId);
		}

		String errorMsg = (String) param;
		if (errorMsg != null)
		{
			AppUtils2.sendLogInBackground("Ош.AsyncZipToDB: " + errorMsg, context);
			// Errors are always logged, but an error for this particular archive name is never
			// shown in a dialog.
			if (showProgress && !zipName.equalsIgnoreCase("From1CLite.zip"))
			{
				AppUtils2.showInfoDialog(errorMsg + "!", null, context);
			}
		}
		else
		{
			AppUtils2.sendLogInBackground("Удачный импорт данных!", context);
			// Only a successful import refreshes the task alarms.
			AppUtils2.refreshTaskAlarms(context);
		}

		if (savedOrientation != 65535)
		{
			if (context instanceof Activity)
			{
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}

		// With a version code of 31, this archive name and showProgress, the task starts a
		// FtpExchangeTask for To1C.zip on the thread pool instead of restarting the activity.
		if ((AppUtils2.getVersionCode(context) == 31) && (zipName.equalsIgnoreCase("From1CLite.zip")) && (showProgress))
		{
			JournalActivity.currentTask = new FtpExchangeTask(context, "To1C.zip", true);
			JournalActivity.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		else
		{
			if ((showProgress) && (context instanceof Activity))
			{
				((Activity) context).getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// Finishing and starting the activity with its own intent recreates it.
				Intent i = (context instanceof Activity) ? ((Activity) context).getIntent() : null;
				if (i != null)
				{
					((Activity) context).finish();
					((Activity) context).startActivity(i);
				}
			}
			// Cleared on every path except the one that starts the FtpExchangeTask.
			NomenclatureActivity.helper = null;
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// When showProgress is false no dialog is shown and notificationManager stays null, so
		// onProgressUpdate skips notifications.
		if (showProgress)
		{
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Also called again from onProgressUpdate, so a previous dialog is dismissed before a
			// new one replaces it.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(StringIds2.importLoading));
			// Back press cancels through CancelImportListener; touching outside the dialog does
			// not.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new CancelImportListener(this));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			if (context instanceof Activity)
			{
				((Activity) context).getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		if (values[0] == "")
		{ // пустая строка — заново показать диалог прогресса
			AppUtils2.sendLogInBackground("Восстановление!", context);
			onPreExecute();
		}
		else
		{
			try
			{
				if (progressDialog != null)
				{
					progressDialog.setMessage(values[0]);
				}
			}
			catch (Exception e)
			{
			}
			if (notificationManager != null)
			{
				// Tapping the notification opens the current activity's class when the context is
				// an Activity, otherwise JournalActivity.
				PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context,
						JournalActivity.class), PendingIntent.FLAG_IMMUTABLE);
				if (context instanceof Activity)
				{
					intent = PendingIntent.getActivity(context, 0, new Intent(context,
							((Activity) context).getClass()), PendingIntent.FLAG_IMMUTABLE);
				}
				Notification notification = AppUtils2.buildNotification(context,
						android.R.drawable.stat_notify_sync, context.getString(StringIds2.importNotificationTitle), values[0], intent,
						"com.selvetec.mt");
				// A null notification is skipped.
				if (notification != null)
				{
					notificationManager.notify(notificationId, notification);
				}
			}
		}
	}

	public ZipImportTask(Context context, String zipName, boolean showProgress)
	{
		this.context = context;
		this.showProgress = showProgress;
		this.zipName = zipName;
		if ((context instanceof Activity) && (showProgress))
		{
			// Any configuration value replaces the 65535 marker, so onPostExecute and
			// CancelImportListener later switch back to sensor orientation; locking it stops a
			// rotation from recreating the activity mid-import.
			savedOrientation = context.getResources().getConfiguration().orientation;
			if (savedOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (savedOrientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	public void setContext(Context context)
	{
		// Later UI callbacks use this context.
		this.context = context;
	}

	public void reportProgress(String... text)
	{
		// Public access to the protected publishProgress for the importers that receive this task.
		publishProgress(text);
	}

	public boolean isShowProgress()
	{
		return showProgress;
	}

	private String importZip()
	{
		String errorMsg = null;

		try
		{
			File fileFromXmlCopy = null;
			File fileFromJsonCopy = null;

			// Example: From1CLite.zip unpacks into welmedor/From1CLite/, giving
			// welmedor/From1CLite/FromCDB.xml.
			File file = new File(AppUtils2.storagePath + "/welmedor/" + zipName);
			if (file.exists())
			{
				// Old extracted copies are deleted first, so the exists checks after unzipping
				// only see this archive's contents.
				fileFromXmlCopy = new File(AppUtils2.storagePath + "/welmedor/"
						+ zipName.replace(".zip", "") + "/FromCDB.xml");
				if (fileFromXmlCopy.exists())
				{
					fileFromXmlCopy.delete();
				}
				fileFromJsonCopy = new File(AppUtils2.storagePath + "/welmedor/"
						+ zipName.replace(".zip", "") + "/FromCDB.json");
				if (fileFromJsonCopy.exists())
				{
					fileFromJsonCopy.delete();
				}

				// The target directory is the ZIP path with .zip replaced by a slash, e.g.
				// welmedor/X.zip becomes welmedor/X/.
				if (!AppUtils2.unzipFile(context, file.getAbsolutePath(),
						file.getAbsolutePath().replace(".zip", "/"), null))
				{
					errorMsg = "Ошибка распаковки " + zipName + "!";
				}
				else if ((!fileFromXmlCopy.exists()) && (!fileFromJsonCopy.exists()))
				{
					errorMsg = "Файл FromCDB.xml/FromCDB.json не распакован!";
				}
				else
				{
					// When both files are extracted, JSON wins and the XML file is ignored.
					if (fileFromJsonCopy.exists())
					{
						errorMsg = JsonImporter.importJson(context, this, fileFromJsonCopy);
					}
					else
					{
						SAXParserFactory spf = SAXParserFactory.newInstance();
						try
						{
							// Turning off external entities stops the parser from loading files or
							// URLs that the XML refers to.
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						}
						catch (Exception e)
						{
							// парсер не поддерживает эти настройки
						}
						SAXParser sp = spf.newSAXParser();
						CatalogXmlHandler handler = new CatalogXmlHandler(context, this);

						try
						{
							sp.parse(fileFromXmlCopy, handler);
						}
						catch (Exception e)
						{
							// XmlImportException counts as user cancellation: it is only logged,
							// errorMsg stays null, and onPostExecute takes the success path.
							if (e instanceof XmlImportException)
							{
								AppUtils2.sendLogInBackground("Обновл.БД отменено польз.!", context);
							}
							else
							{
								errorMsg = "Ошибка: " + e.getLocalizedMessage() + "!";
							}
						}
					}
				}
			}
			else
			{
				errorMsg = "Файл " + zipName + " не загружен!";
			}
		}
		catch (Exception e)
		{
			// Covers failures from unzipping, creating the parser and the JSON importer.
			errorMsg = "Ошибка: " + e.getLocalizedMessage() + "!";
		}

		return errorMsg;
	}
}
