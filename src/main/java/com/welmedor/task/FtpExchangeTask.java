package com.welmedor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selvetec.sync.FtpLogListener;
import com.welmedor.custom.SpinnerItem;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.JournalActivity;
import com.welmedor.main.OneCExporter;
import com.welmedor.main.StringIds2;
import com.welmedor.prefs.PrefsTrade;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Uploads the zipped 1C export over FTP, plus pending document photos in interactive runs.
 * exchange() returns null on success, otherwise a message that onPostExecute logs and,
 * interactively, shows.
 */
public final class FtpExchangeTask extends AsyncTask implements Callback {
	private boolean interactive = true;
	Context context = null;
	private String fileName = null;
	private FtpLogListener ftpClient = null;
	boolean cancelled = false;
	int progress;
	File currentFile = null;
	ProgressDialog progressDialog;
	private int retryDelay = 0;
	
	/**
	 * Background form: never interactive, so there is no dialog and no photo upload. A positive
	 * retryDelay, in milliseconds, delays the follow-up download.
	 */
	public FtpExchangeTask(Context context, String fileName, int retryDelay) {
		this.context = context;
		this.interactive = false;
		this.fileName = fileName;
		this.retryDelay = retryDelay;
	}

	/**
	 * With this constructor retryDelay stays 0, so a non-interactive run starts the download at
	 * once.
	 */
	public FtpExchangeTask(Context context, String fileName, boolean interactive) {
		this.context = context;
		this.interactive = interactive;
		this.fileName = fileName;
	}
	
	/**
	 * Runs on the worker thread. Any exception becomes an "Ошибка обмена" message, with
	 * ftpClient.lastReply appended when it is set.
	 */
	private String exchange() {
		String result = null;
		FTPClient ftp = null;
		
	    try {
	    	// From API 29 the mounted-storage check is skipped.
	    	if (AppUtils2.isExternalStorageMounted() || Build.VERSION.SDK_INT >= 29) {
	    		SQLiteDatabase db = AppUtils2.dbHelper.getWritableDatabase();
				// Log rows older than 60 days are pruned before connecting, so pruning happens
				// even when the exchange later fails.
				db.execSQL("DELETE FROM sean_log WHERE pTime < datetime('now', 'localtime','-60 days')");
				
				String ftpFolder = PrefsTrade.getFtpFolder(context);
				String ftpHost = PrefsTrade.getFtpHost(context);
				int ftpPort = PrefsTrade.getFtpPort(context);
				String ftpUser = PrefsTrade.getFtpUser(context);
				String ftpPwd = PrefsTrade.getFtpPassword(context);
				
	    		// Server type 1 takes host, port and folder from the sky settings and logs in with
	    		// the device IMEI as user name.
	    		if (PrefsTrade.getAgentServerType(context) == 1) {
	    			ftpFolder = PrefsTrade.getSkyFolder(context);
	    			ftpHost = PrefsTrade.getSkyHost(context);
	    			ftpPort = PrefsTrade.getSkyPort(context);
					ftpUser = AppUtils2.imei;
					ftpPwd = "<sky-server-password>";
	    		}
					
				// Optional Wi-Fi probe: host and port switch only when ftpTmp.isConnected() returns true.
				// Any exception is logged and the configured host is kept. A Wi-Fi port of 0 or
				// less falls back to the main port.
				if (PrefsTrade.isAltWifiSetting(context) && AppUtils2.isWifiConnected(context) && PrefsTrade.getWifiHost(context).length() > 0) {
					FTPClient ftpTmp = new FTPClient();
					try {
						int port = ftpPort;
						if (PrefsTrade.getWifiPort(context) > 0)
							port = PrefsTrade.getWifiPort(context);
						this.publishProgress(new String[]{"Соединение WiFi..."});
						ftpTmp.setConnectTimeout(5000);
						ftpTmp.connect(InetAddress.getByName(PrefsTrade.getWifiHost(context)), port);
						if (ftpTmp.isConnected()) {
							ftpHost = PrefsTrade.getWifiHost(context);
							ftpPort = port;
						} 
					} catch (Exception e) {
						System.out.println("Error ftpTmp: " + e.getMessage());
				    	e.printStackTrace();
					} finally {
						try {
							if (ftpTmp.isConnected())
								ftpTmp.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// The archive is built before connecting, so the final upload has a file even when
				// no photo is sent.
				OneCExporter.exportDataFor1C(context);
				String[] files = {AppUtils2.storagePath + "/welmedor/ToCDB.xml"};
				String zipFile = AppUtils2.storagePath + "/welmedor/" + this.fileName;
				AppUtils2.zipFiles(context, files, zipFile);
				
				ftp = new FTPClient();
				// Created for both server types, so the catch block can read lastReply; it is
				// attached only for type 0.
				ftpClient = new FtpLogListener(context);
				if (PrefsTrade.getAgentServerType(context) == 0) {
					ftp.addProtocolCommandListener(ftpClient);
				}
				
				ftp.connect(InetAddress.getByName(ftpHost), ftpPort);
				this.publishProgress(new String[]{"Соединение установлено..."});
			    if(ftp.login(ftpUser, ftpPwd)) {
					this.publishProgress(new String[]{"Авторизация пройдена..."});
					
			    	ftp.enterLocalPassiveMode();
			        ftp.setFileType(FTP.BINARY_FILE_TYPE);
			        // The listener reads progress and currentFile, which are reset before each
			        // file is sent.
			        ftp.setCopyStreamListener(new UploadProgressListener(this));
			        
			        // files
			        SpinnerItem[] photosToSend = new SpinnerItem[0];
			        // Background runs send only the archive.
			        if (this.interactive)
			        	photosToSend = AppUtils2.getPhotosToUpload(context);
			        if (photosToSend.length > 0) {
			        	ftp.makeDirectory(ftpFolder + "/PhotosToCDB");
			        	AppUtils2.sendLogInBackground("PhotosToCDB " + Integer.toString(photosToSend.length) + " фото", context);
			        }
			        else if (this.interactive && PrefsTrade.isCreateDocPhoto(context))
						AppUtils2.sendLogInBackground("Нет фото для выгрузки", context);
			        int cnt = 0;
				    // Missing files are logged and skipped. A photo is marked IsPost=1 only after
				    // its upload call returns true; failed or skipped ones stay unmarked.
				    for (SpinnerItem item: photosToSend) {
				    	progress = 0;
				    	currentFile = new File(item.getName());
						if (!currentFile.exists()) {
							AppUtils2.sendLogInBackground(currentFile.getName() + " недоступно!", context);
							continue;
						}
						AppUtils2.sendLogInBackground("Выгрузка " + currentFile.getName() + " размером " + Integer.toString(Math.round(currentFile.length())) + "b...", context);
						this.publishProgress(new String[]{"Размер файла " + Integer.toString(Math.round(currentFile.length())) + "b..."});
						
						// After cancellation the loop still walks the remaining items but sends
						// nothing.
						boolean stored = false;
						if (!cancelled) {
							FileInputStream photoIn = new FileInputStream(currentFile);
							try {
								stored = ftp.storeFile(ftpFolder + "/PhotosToCDB/" + currentFile.getName(), photoIn);
							} finally {
								photoIn.close();
							}
						}
						if (stored) {
							SQLiteDatabase db2 = AppUtils2.dbHelper.getWritableDatabase();
							db2.execSQL("UPDATE DOCUMENT_PHOTOS SET IsPost=1 WHERE GUID=?", new Object[]{item.getGuid()});
							AppUtils2.sendLogInBackground("Передан " +  currentFile.getName(), context);
							cnt++;
						}
				    }
				    
				    // xml
				    if (cnt > 0) {
				    	OneCExporter.exportDataFor1C(context);
				    	String[] files2 = {AppUtils2.storagePath + "/welmedor/ToCDB.xml"};
						String zipFile2 = AppUtils2.storagePath + "/welmedor/" + this.fileName;
						AppUtils2.zipFiles(context, files2, zipFile2);
				    }
			        progress = 0;
			        currentFile = new File(AppUtils2.storagePath + "/welmedor/" + this.fileName);
					AppUtils2.sendLogInBackground("Выгрузка " + currentFile.getName() + " размером " + Integer.toString(Math.round(currentFile.length())) + "b...", context);
					this.publishProgress(new String[]{"Размер файла " + Integer.toString(Math.round(currentFile.length())) + "b..."});
					
			        // A rejected upload or an exception turns the run into an error result.
			        if (!cancelled) {
			        	FileInputStream archiveIn = new FileInputStream(currentFile);
			        	try {
			        		if (!ftp.storeFile(ftpFolder + "/" + this.fileName, archiveIn))
			        			result = "Файл " + this.fileName + " не выгружен";
			        	} finally {
			        		archiveIn.close();
			        	}
			        }
			        
			        ftp.disconnect();

			        // Background runs hold the worker thread one minute after disconnecting,
			        // before onPostExecute chains the download.
			        if (!this.interactive) {
			        	AppUtils2.sendLogInBackground("Пауза 1мин в обмене...", context);
			        	Thread.sleep(60000);
			        }
			    } else
			    	result = "Подключение не установлено. Проверте логин и пароль";
	    	} else {
				result = "Нет карты памяти!";
			}
		} catch (Exception e) {
			result = "Ошибка обмена: " + e.getLocalizedMessage() + "!";
			if (ftpClient != null && ftpClient.lastReply != null)
				result += " (" + ftpClient.lastReply + ")";
		} finally {
			try {
				if (ftp != null && ftp.isConnected())
					ftp.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	// Lets the upload progress listener publish progress from outside the task
	void reportProgress(String message) {
		publishProgress(new String[]{message});
	}
	
	@Override
	public final void run() {
		this.cancelled = true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return this.exchange();
	}

	@Override
	protected final void onPostExecute(Object result1) {
		String result = (String)result1;
		super.onPostExecute(result);
		
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {}
		
		try {
			if (result != null) {
				AppUtils2.sendLogInBackground("Ош.AsyncFTP: " + result, context);
				if (this.interactive)
					AppUtils2.showInfoDialog(result + "!", null, context);
			}
			else {
				String fileSuccess = "Файл " + this.fileName + " успешно выгружен!";
				AppUtils2.sendLogInBackground(fileSuccess, context);
				if (this.interactive) 
					AppUtils2.showToast(context, fileSuccess, false);
				else {
					if (this.retryDelay > 0) {
						Handler handler = new Handler(Looper.getMainLooper());
						Runnable delayedStartTask = new DelayedExchangeStarter(this);
						handler.postDelayed(delayedStartTask, this.retryDelay);
					} else {
						JournalActivity.currentTask = new FtpDownloadTask(context, "From1C.zip", false);
						((FtpDownloadTask) JournalActivity.currentTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				}
						
			}
		} catch (Exception e) {}
		
		// For version code 31 the journal screen is restarted after every interactive exchange,
		// successful or not.
		if (this.interactive && AppUtils2.getVersionCode(context) == 31 && context instanceof JournalActivity) {
			try {
				((Activity)context).finish();
				((Activity)context).startActivity(((Activity)context).getIntent());
			} catch (Exception e) {}
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		if (this.interactive) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(StringIds2.exchangeInProgress) + "...");
			// Back-key cancel goes to ExchangeCancelListener; touches outside the dialog are
			// ignored.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new ExchangeCancelListener(this));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected final void onProgressUpdate(Object ... values) {
		String[] values1 = (String[])values;
		super.onProgressUpdate(values1);
		try {
			if (progressDialog != null)
				progressDialog.setMessage(values1[0]);
		}
		catch(Exception e) {}
	}
}
