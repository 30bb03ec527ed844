/*
 * Downloads one named file from an FTP server into the welmedor folder in the background, with
 * text progress in an optional spinner dialog. onPreExecute builds the dialog, downloadFile runs
 * on the worker thread and returns null for success or a message for failure, and onPostExecute
 * routes that result into a ZipImportTask or an error report. The cancelled flag is shared:
 * CancelListener and run set it from outside, and the read loop checks it after each 1 KB chunk.
 * When the file is missing, it can instead upload a Q.TXT request and schedule a one-shot
 * background exchange alarm.
 */
package com.welmedor.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.selvetec.sync.FtpLogListener;
import com.welmedor.custom.AlarmReceiverOnce;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.StringRes;
import com.welmedor.prefs.PrefsTrade;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;

///////////////////////////////////////////////////////////////////
public final class FtpDownloadTask 
	extends AsyncTask
	implements Callback {	

	//-------------------------------------------------------------
	private boolean showDialog = true;
	Context context = null;	
	String fileName = null;
	ProgressDialog progressDialog;
	private FtpLogListener statusListener = null;
		
	/**
	 * Written by CancelListener and run, read by the download loop on the worker thread and by the
	 * cleanup steps after it.
	 */
	boolean cancelled = false;
	//-------------------------------------------------------------
	private DialogInterface.OnClickListener retryListener =
		new RetryClickListener(this);	
	
	//-------------------------------------------------------------
	public FtpDownloadTask(
		Context cont, 
		String fileName, 
		boolean showDialog) {
		super();

		this.context = cont;
		this.showDialog = showDialog;
		this.fileName = fileName;
	}	
	
	//-------------------------------------------------------------
	private static long getRemoteFileSize(
			FTPClient ftpClient, String fileName)
		throws IOException {
		// Returns the size when the listing holds exactly one regular file, -1 when the listing is
		// empty, and 0 otherwise, so a path listing two entries or one directory yields 0, which
		// callers still treat as present.
		long res = 0;
		final FTPFile[] ftpFiles = ftpClient.listFiles(fileName);
		if (ftpFiles.length == 1 && ftpFiles[0].isFile()) {
			res = ftpFiles[0].getSize();
		}
		if (ftpFiles.length == 0) {
			res = -1;
		}
		return res;
	}	
	
	//-------------------------------------------------------------
	private String downloadFile() {
		// Stays null on success; each failure path replaces it with a message for onPostExecute.
		String response = null;
		try {			
			// Before API 29 a mounted external card is required; from API 29 the storage path is
			// reset to the app-specific external folder, so no mount check is made.
			if (!AppUtils2.isExternalStorageMounted()
					&& android.os.Build.VERSION.SDK_INT < 29) {
				response = "Нет карты памяти!";
			} else {

				if (android.os.Build.VERSION.SDK_INT >= 29) {
					AppUtils2.storagePath =
					context.getExternalFilesDir(null).getAbsolutePath();
				}

				final File rootDir = 
						new File(AppUtils2.storagePath + "/welmedor");
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				
				String host = PrefsTrade.getFtpHost(context) ;
				int port = PrefsTrade.getFtpPort(context);
				String login = PrefsTrade.getFtpUser(context);
				String pass = PrefsTrade.getFtpPassword(context);
				String dir = PrefsTrade.getFtpFolder(context);

				// Server type 1 replaces all five connection settings at once, using
				// AppUtils2.imei as the login.
				if (PrefsTrade.getAgentServerType(context) == 1) {
					host = PrefsTrade.getSkyHost(context);
					port = PrefsTrade.getSkyPort(context);
					login = AppUtils2.imei;
					pass = "<sky-server-password>";
					dir = PrefsTrade.getSkyFolder(context);
				}
				// ищем нашу сеть WiFi
				if (PrefsTrade.isAltWifiSetting(context)) {
					// Optional Wi-Fi shortcut: if a test connection to the Wi-Fi host succeeds,
					// that host and port replace the configured ones; any failure just keeps the
					// previous host.
					if (AppUtils2.isWifiConnected(context)) {
						if (PrefsTrade.getWifiHost(context).length() > 0) {
							FTPClient ftpTmp 
								= new FTPClient();
							try {
								int tmpPort = port;
								if (PrefsTrade.getWifiPort(context) > 0) {
									tmpPort = PrefsTrade.getWifiPort(context);
								}
								publishProgress(new String[] {"Соединение WiFi..."});
								// Limits the probe's connect wait to 5000 ms so an unreachable
								// Wi-Fi host does not hold up the real connection for long.
								ftpTmp.setConnectTimeout(5000);
								ftpTmp.connect(InetAddress.getByName(PrefsTrade.getWifiHost(context)), tmpPort);
								if (ftpTmp.isConnected()) {									
									host = PrefsTrade.getWifiHost(context);
									port = tmpPort;
								}
							} catch (Exception e) {
								System.out.println("Error ftpTmp: " + e.getMessage());
								e.printStackTrace();
							} finally {
								// The probe connection is always closed; only the chosen host and
								// port carry over to the real client.
								try {
									if (ftpTmp.isConnected()) { ftpTmp.disconnect(); }
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
				
				final File extFile 
					= new File(AppUtils2.storagePath + "/welmedor/" + fileName);

				final FTPClient ftpClient 
					= new FTPClient();
				
				statusListener = new FtpLogListener(context);
				// The log listener is attached only for server type 0, so its lastReply can enrich
				// error messages only for that type.
				if (PrefsTrade.getAgentServerType(context) == 0) {
					ftpClient.addProtocolCommandListener(statusListener);
				}

				try {
				ftpClient.connect(InetAddress.getByName(host), port);

				publishProgress(new String[] {"Соединение установлено..."});
				final boolean loginSuccess = ftpClient.login(login, pass);
				if (loginSuccess) {
					publishProgress(new String[] {"Авторизация пройдена..."});
					// Passive mode and binary type must be set before listing and retrieving, or
					// the size check and file bytes may be wrong.
					ftpClient.enterLocalPassiveMode();
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
										
					final long sizeFile = getRemoteFileSize(ftpClient, dir + "/" + fileName);
					// A size of 0 from getRemoteFileSize also passes, so only an empty listing
					// counts as missing.
					if (sizeFile > -1) {
						// Long division truncates before rounding, so 1500 bytes is shown as 1kb.
						publishProgress(new String[] {"Размер файла " + Integer.toString((int) Math.round(sizeFile / 1024)) + "kb..."});
						if (extFile.exists()) {
							extFile.delete();
						}							
						final InputStream inStream = 
								ftpClient.retrieveFileStream(dir + "/" + fileName);
						try {
						final OutputStream outStream = 
								new FileOutputStream(extFile);
						try {
						byte[] buffer = new byte[1024];
						long loadBytes = 0;
						int bytesRead = 0;
						// bytesRead starts at 0 so the loop is entered; it ends at -1 (end of
						// stream) or as soon as cancelled is seen.
						while (bytesRead >= 0 && !cancelled) {
							bytesRead = inStream.read(buffer);
							if (bytesRead > 0) {
								outStream.write(buffer, 0, bytesRead);
								loadBytes = loadBytes + bytesRead ;
								
								publishProgress(new String[] {
									"Загружено " + Integer.toString((int) Math.round(loadBytes / 1024)) + "kb" +
									" из " + Integer.toString((int) Math.round(sizeFile / 1024)) + "kb..."});								
							}
						}
						} finally {
							outStream.close();
						}
						} finally {
							if (inStream != null) { inStream.close(); }
						}
						// Finishes the transfer reply after retrieveFileStream; it is skipped on
						// cancel because the stream was closed before the end.
						if (!cancelled) {
							ftpClient.completePendingCommand();
						}

						// The remote From1C.zip is removed only after a complete, uncancelled
						// download and only when the setting asks for it.
						if (!cancelled && PrefsTrade.isDeleteFrom1C(context)) {
							if (fileName.equalsIgnoreCase("From1C.zip")) {

								AppUtils2.sendLogInBackground("Удаление " + fileName, context);
								ftpClient.deleteFile(dir + "/" + fileName);
							}
						}
						
						ftpClient.disconnect();

						response = null;
						// A cancelled download leaves no partial local file and reports a message
						// instead of success.
						if (cancelled) {
							extFile.delete();
							response = "Загрузка отменена";
						}
						
					} else {
						response = "Файл " + fileName + " недоступен!";

						// A missing From1CLite.zip returns null, so onPostExecute reports it as
						// successfully loaded and goes on to import.
						if (fileName.equalsIgnoreCase("From1CLite.zip")) {
							response = null;
						}						
						
						// надо выгрузить запрос
						if (PrefsTrade.isRequireFrom1C(context)) {								
							if (fileName.equalsIgnoreCase("From1C.zip")) {

								// Q.TXT is uploaded only when its listing is empty, so an existing
								// request file is never overwritten.
								if (getRemoteFileSize(ftpClient, dir + "/" + "Q.TXT") < 0) {
									AppUtils2.sendLogInBackground("Выгрузка Q.TXT...", 
											context);
									ftpClient.storeFile(dir + "/" + "Q.TXT",
											new ByteArrayInputStream("Bluefield".getBytes()));
									// With background exchange enabled, a one-shot broadcast to
									// AlarmReceiverOnce is set 20000 ms ahead on the
									// elapsed-realtime clock, waking the device.
									if (PrefsTrade.getBackgroundExchange(context) > 0) {
										final AlarmManager am = (AlarmManager) context
												.getSystemService(Context.ALARM_SERVICE);
										final PendingIntent pi = PendingIntent.getBroadcast(
												context, 0,
												new Intent(context, AlarmReceiverOnce.class),
												PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
										
										// Picks the alarm call by API level: 23 and above may fire
										// while idle, 19 to 22 fire exactly, older levels use
										// plain set.
										if (android.os.Build.VERSION.SDK_INT >= 23) {
											Method method=am.getClass().getMethod("setExactAndAllowWhileIdle",int.class, long.class, PendingIntent.class);
											method.invoke(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, 
												SystemClock.elapsedRealtime() + 20000L, pi);
										} else if (android.os.Build.VERSION.SDK_INT >= 19) {
											Method method=am.getClass().getMethod("setExact",int.class, long.class, PendingIntent.class);
											method.invoke(am, AlarmManager.ELAPSED_REALTIME_WAKEUP, 
												SystemClock.elapsedRealtime() + 20000L, pi);
										} else {
										am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
												SystemClock.elapsedRealtime() + 20000L, pi);
										}
										AppUtils2.sendLogInBackground("Фон.обмен через 20 sec", context); 
									}
								}
								else {
									// файл запроса есть?
									AppUtils2.sendLogInBackground("Q.TXT уже есть!", 
											context);
								}
							}
						}
						
						ftpClient.disconnect();
					}

				} else {
					response =
							"Подключение не установлено. Проверте логин и пароль";
				}				
				} finally {
					// Disconnects on every exit path, including exceptions thrown after
					// connecting.
					if (ftpClient.isConnected()) { ftpClient.disconnect(); }
				}
			}			
		} catch (Exception e) {
			// Any exception, including one from the reflective alarm calls, becomes an error
			// message, with the last server reply appended when one was logged.
			response = "Ошибка обмена: " + e.getLocalizedMessage() + "!";
			if (statusListener != null) {
				if (statusListener.lastReply != null) {
					response = response + " (" + statusListener.lastReply + ")";
				}
			}
		}			
		
		return response;
	}		

	@Override
	public final void run() {
		// Lets the task be stopped through Callback in the same way as the dialog's cancel: the
		// read loop ends at its next check.
		cancelled = true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return downloadFile();
	}

	@Override
	protected final void onPostExecute(Object result) {
		final String exceptionMessage = (String) result;
		super.onPostExecute(exceptionMessage);
		
		try {
			// Dismissal errors are ignored so result handling still runs.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception ex) {
		}
		
		if (exceptionMessage != null) {

			AppUtils2.sendLogInBackground("Ош.AsyncFTP: " + exceptionMessage, context);
			
			if (showDialog == true) {
				AppUtils2.showInfoDialog(exceptionMessage + "!", null, context);
			}
		} else {

			final String msg = "Файл " + fileName + " успешно загружен!";
			AppUtils2.sendLogInBackground(msg, context);
			
			if (showDialog == true) {
				
				// With showDialog set, a From1CLite.zip download starts import without asking only
				// when the app version code is 31; every other case asks first.
				if (AppUtils2.getVersionCode(context) == 31 &&
						fileName.equalsIgnoreCase("From1CLite.zip")) {
					// автоматически!
					final ZipImportTask cTask = new ZipImportTask(context, fileName, true);
					JournalActivity.currentTask = cTask;
					cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {fileName});
				} else {
				
					// The dialog's retryListener starts the import once the user confirms.
					AppUtils2.showMessageDialog(context, msg + " "
						+ context.getString(StringRes.importQuestion) + "?", retryListener);
				}
			} else {
				// Without a dialog, import starts straight away and errors are only logged.
				final ZipImportTask cTask = new ZipImportTask(context, fileName, false);
				JournalActivity.currentTask = cTask;
				cTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] {});
			}
			
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		// With showDialog false no progress dialog exists, so progress updates and dismissal are
		// skipped by their null checks.
		if (showDialog == true) {
			
			progressDialog = new ProgressDialog(context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			progressDialog.setMessage(context.getString(StringRes.progressTitle) + "...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new CancelListener(this));
			// Only the back key cancels, through CancelListener; touches outside the dialog do
			// nothing.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// Only the first string of each update is shown, replacing the previous dialog message.
		final String[] progress = (String[])values;
		super.onProgressUpdate(progress);
		
		try {
			if (progressDialog != null) {
				progressDialog.setMessage(progress[0]);
			}
		} catch (Exception ex) {
		}
	}
}
