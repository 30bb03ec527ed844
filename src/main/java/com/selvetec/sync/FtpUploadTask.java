/*
 * Uploads a batch of UploadItem files to an FTP server in the background, using the FTP settings
 * read from prefs_trade. onPreExecute shows a cancelable spinner dialog. doInBackground runs
 * uploadAll on the worker thread. onProgressUpdate and onPostExecute then update that dialog and
 * report the result on the UI thread. uploadAll shares currentFile and lastPercent with
 * UploadProgressListener, which turns byte counts into percent messages, and shares the cancelled
 * flag with UploadCancelListener, which sets it from the dialog. A null result means success; any
 * other result is the error text shown to the user.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.seller.TradeDb;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_trade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FtpUploadTask extends AsyncTask<Object, String, String> {
	/**
	 * Set to true by the constructor and not changed elsewhere in this class; it gates both the
	 * progress dialog and the final message.
	 */
	private boolean showMessages = true;
    Context context = null;
	ProgressDialog progressDialog;
	/**
	 * Processed in array order; its length is the count given in the success message.
	 */
	private UploadItem[] items = null;
	/**
	 * Written by UploadCancelListener on the UI thread and read by uploadAll before each file, so
	 * a cancel takes effect at the next item rather than in the middle of a transfer.
	 */
	boolean cancelled = false;
	/**
	 * The file now being sent; UploadProgressListener divides transferred bytes by its length.
	 */
	File currentFile = null;
	/**
	 * Last percent published for currentFile, reset to 0 for each item so UploadProgressListener
	 * posts only changes.
	 */
	int lastPercent;
	
	public FtpUploadTask(Context context, UploadItem[] items) {
		super();
    	this.context = context;
    	this.showMessages = true;
    	this.items = items;
	}

    @Override
    protected final String doInBackground(Object... params) {
    	return uploadAll();
    }
    
    // lets the upload progress listener publish from outside the task
    void showProgress(String message) {
    	publishProgress(message);
    }
    
    @Override
    protected final void onPostExecute(String result) {
        String error = result;
        super.onPostExecute(error);

        // Any exception from checking or dismissing the dialog is swallowed so the result is still
        // logged and shown; progressDialog stays null when showMessages is false.
        try {
	        if (progressDialog!=null) {
	        	if (progressDialog.isShowing()) progressDialog.dismiss();
	        }
        } catch (Exception e) {
        }
        
        // After cancel(true), AsyncTask calls onCancelled instead of this method, so neither
        // message appears then.
        if (error!=null) {
        	gps_timer.logAsync("Ош.AsyncFTP: " + error, 0);
            if (showMessages) {
				AppUtils.showMessage(error+"!", null, context);
            }
        } else {
        	// items.length counts every item passed in, including any that were skipped as
        	// missing.
        	String msg = "Файлы (" + Integer.toString(items.length) + ") успешно переданы!";
        	gps_timer.logAsync(msg, 0);
            if (showMessages) {
            	AppUtils.showMessage(context, msg, false);
            }
        }
    }
    
    /**
     * Returns null when every step finishes without an exception, otherwise a message; a missing
     * file or a store that returns false is only logged, or not acted on, and leaves the result
     * null.
     */
    private String uploadAll() {
		String errMsg = null;
		try {
	        // Is the memory card available?
			if (!AppUtils.isStorageAvailable()) {
				errMsg = "Нет карты памяти!";
			} else {
				// Upload file
				String remoteDir = prefs_trade.getFtpFolder(context);
				String ftpServer = prefs_trade.getFtpHost(context);
				int ftpPort = prefs_trade.getFtpPort(context);
				String ftpLogin = prefs_trade.getFtpLogin(context);
				String ftpPass = prefs_trade.getFtpPassword(context);
				
				// A new client is made for each run; the inner finally disconnects it on every
				// exit path, including exceptions from connect, login or a store.
				org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
				
				// FtpLogListener is notified of each protocol command sent and each reply
				// received.
				ftp.addProtocolCommandListener(new FtpLogListener(context));
				
				try {
				// Host name resolution and connect can throw, which ends in the outer catch as an
				// exchange error.
				ftp.connect(java.net.InetAddress.getByName(ftpServer), ftpPort);
				
				publishProgress("Соединение установлено...");
				// A refused login does not throw; it sets the login error message and skips all
				// uploads.
				if (ftp.login(ftpLogin, ftpPass)) {
					publishProgress("Авторизация пройдена...");
					
					// Passive mode has the client open the data connections; binary type keeps
					// file bytes unchanged in transit.
					ftp.enterLocalPassiveMode();
					ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
					
					boolean status;
					// Set once for the whole session, so it also reports the XML metadata upload,
					// measured against currentFile's length.
					ftp.setCopyStreamListener(new UploadProgressListener(this));
					for (UploadItem ui : this.items) {
						lastPercent = 0;
						// check if file still exists
						currentFile = new File(ui.path);
						// A missing file is logged and skipped without changing the result.
						if (!currentFile.exists()) {
							String msg = currentFile.getName() + " недоступно!";
							gps_timer.logAsync(msg, 0);
						} else {
							String msg = "Выгрузка " + currentFile.getName() + " размером " + Integer.toString(Math.round(currentFile.length())) + "b...";
							gps_timer.logAsync(msg, 0);
							publishProgress("Размер файла " + Integer.toString(Math.round(currentFile.length())) + "b...");
							if (!this.cancelled) {
								// The default remote name is the local file name; the branches
								// below may replace it.
								String remoteFileName = currentFile.getName();
								// Example for serverIndex 41: prefix "A", code "123", extension
								// jpg, lastStatus "S" and timestamp 1000 give A_123_S_1000000.jpg;
								// with no prefix and an empty code the name starts with
								// 000_NOCODE_.
								if (home.serverIndex==41) {
									String fileExt = AppUtils.getFileExtension(ui.path);
									SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy_HH:mm:ss");
									String oldPrefix = "000_";
									if (ui.prefix!=null) 
										if (ui.prefix.length()>0) oldPrefix = ui.prefix+"_";
									if (ui.code!=null) {
										if (ui.code.length()>0) {
										oldPrefix = oldPrefix + ui.code + "_";
										} else {
											oldPrefix = oldPrefix + "NOCODE_";
										}
									} else {
										oldPrefix = oldPrefix + "NOCODE_";
									}
									
									if ((fileExt.equalsIgnoreCase("jpg"))||(fileExt.equalsIgnoreCase("jpeg"))) {
										if ((gps_service.lastStatus!=null) && (gps_service.lastStatus.length()>0)) {
											oldPrefix = oldPrefix + gps_service.lastStatus + "_";
										} 
										oldPrefix = oldPrefix + Long.toString(ui.timestamp*1000L);
									} else {
										// Other extensions get the date formatted in the default
										// time zone, with the status after it, as in
										// A_123_ddMMyyyy_HH:mm:ss_S.pdf.
										oldPrefix = oldPrefix + dateFormatter.format(new Date((long)ui.timestamp*1000L));
										if ((gps_service.lastStatus!=null) && (gps_service.lastStatus.length()>0)) {
											oldPrefix = oldPrefix + "_" + gps_service.lastStatus;
										} 
									}
									remoteFileName = oldPrefix + "."+fileExt;
								} else {
									// Here a non-empty code replaces NOCODE_ and no prefix is
									// used, giving code_date.ext with _status before the extension
									// only when a status is set.
									if (prefs_trade.isAddCodeToFilename(context)) {
										String fileExt = AppUtils.getFileExtension(ui.path);
										SimpleDateFormat dateFormatter = new SimpleDateFormat("ddMMyyyy_HH:mm:ss");
										String oldPrefix = "NOCODE_";
										if (ui.code!=null) {
											if (ui.code.length()>0) {
											oldPrefix = ui.code + "_";
											}
										}
										remoteFileName = oldPrefix + dateFormatter.format(new Date((long)ui.timestamp*1000L));
										if ((gps_service.lastStatus!=null) && (gps_service.lastStatus.length()>0)) {
											remoteFileName = remoteFileName + "_" + gps_service.lastStatus;
										}
										remoteFileName = remoteFileName + "."+fileExt;
									}
								}
								// The XML record goes up first, under the remote name with its
								// extension replaced by .xml; its store status is then
								// overwritten, so only the file's own store decides success.
								if (prefs_trade.isUploadMeta(context)) {
									// send the exchange xml record before the file itself
									String exchangeXml = TradeDb.buildUploadXml(ui);
									if (exchangeXml!=null) {
										String exchangeFileName = remoteFileName.replace("."+AppUtils.getFileExtension(ui.path), ".xml");
										ByteArrayInputStream stream = new ByteArrayInputStream(exchangeXml.getBytes("UTF-8"));
										status = ftp.storeFile(remoteDir+"/"+exchangeFileName, stream);
									}
								}
								// finally - this one!
								FileInputStream fileStream = new FileInputStream(currentFile);
								// The stream is closed even when storeFile throws.
								try {
									status = ftp.storeFile(remoteDir+"/"+remoteFileName, fileStream);
								} finally {
									fileStream.close();
								}
								// Only after a successful store is the photo marked uploaded and,
								// for deleteAfter items, the local file deleted.
								if (status) {
									gps_timer.logAsync("Передан " + currentFile.getName(), 0);
									AppUtils.markPhotoUploaded(ui.path);
									if (ui.deleteAfter) {
										currentFile.delete(); // let's clear us up
									}
								}
							} // not cancelled
						} // file exists
					} // end of cycle for each upload item
					ftp.logout();
					ftp.disconnect();
				} else {
					errMsg = "Подключение не установлено. Проверте логин и пароль";
				}
				} finally {
					// Covers exception paths and the failed-login path, where the connection is
					// still open; an IOException from disconnect is ignored so the earlier error
					// stands.
					if (ftp.isConnected()) {
						try {
							ftp.disconnect();
						} catch (java.io.IOException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			errMsg = "Ошибка обмена: " + e.getLocalizedMessage() + "!";
		}
		return errMsg;
    }

    @Override
    protected final void onPreExecute() { 
    	super.onPreExecute();
    	
        // showMessages is true here, so the dialog is shown, and cancelling it runs
        // UploadCancelListener instead of only closing it.
        if (showMessages) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.wait) + "...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new UploadCancelListener(this));
			// Touches outside the dialog do not cancel it; the back key still does.
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();            	
        }
    }
    
    @Override
    protected final void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        // Update progress.
        try {
	        // progress[0] is the only value sent, either by uploadAll or through showProgress.
	        if (progressDialog!=null) {
	        	progressDialog.setMessage(progress[0]);
	        }
        } catch (Exception e) {
        }
    }
}
