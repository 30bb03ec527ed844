/*
 * Downloads a set of trade data files from the trade server and imports them into the local trade
 * database, inside an AsyncTask with two progress dialogs. For each key/path pair it asks
 * GetTradeFileInfo for a CRC32 and a size. It skips the download when the local file already
 * matches; otherwise it streams GetTradeFile to the path and checks the CRC again, unpacking ZIP
 * and AES archives into the trade directory. The collected paths are then parsed by name into
 * clients, plan and goods data. Progress travels as integer codes through publishProgress to
 * onProgressUpdate, and the XML handlers are given this task, which exposes setStatusMessage and
 * reportProgress.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selvetec.seller.TradeDb;
import com.selvetec.traker.R;
import com.selvetec.traker.TradeDbHelper;
import com.selvetec.traker.etap_2_service;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.prefs_trade;
import com.selvetec.xmlsync.ClientXmlHandler;
import com.selvetec.xmlsync.ImportSession;
import com.selvetec.xmlsync.ItemXmlHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class TradeLoadTask extends AsyncTask {
   /**
    * The constructor sets this to true, and nothing in this class changes it.
    */
   private boolean showDialog;
   private Context context;
   /**
    * Spinner for connecting and for import counts; transferDialog is the bar shown during a
    * download.
    */
   private ProgressDialog progressDialog;
   private ProgressDialog transferDialog;
   /**
    * Latest status text from setStatusMessage, read on the UI thread when progress code 4 arrives.
    */
   private String message;
   /**
    * Each pair's key is the file name sent to the server, and its value is the local path that is
    * written and imported.
    */
   private StringPair[] kvpairs;

   public TradeLoadTask(Context context, StringPair[] kvpairs) {
      this.showDialog = true;
      this.context = null;
      this.message = null;
      this.context = context;
      this.kvpairs = kvpairs;
      this.showDialog = true;
   }

   // Downloaded XML must not pull in external entities
   private static SAXParser newSafeParser() throws Exception {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      try {
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
         // the parser does not support these features
      }
      return factory.newSAXParser();
   }

   /**
    * Returns null on full success. Otherwise it returns the raw info answer if malformed, the last
    * per-file error or CRC message, the missing-storage text, or an outer exception message.
    */
   private String loadTradeFiles() {
      try {
         String result = null;
         // Local paths to import, in order; also used to skip a pair whose path was already
         // collected, either directly or from an earlier archive.
         List<String> files = new ArrayList<>();
         if(AppUtils.isStorageAvailable()) {
            AppUtils.init(this.context);

            for(StringPair pair : this.kvpairs) {
               if(files.contains(pair.value)) {
                  String skipLine = "Файл уже загружен, пропуск: " + pair.value;
                  gps_timer.logAsync(skipLine, 0);
               } else {
                  try {
                     DefaultHttpClient client = new DefaultHttpClient();
                     // Per file, asks the info service; login and password come from trade
                     // preferences, and every parameter except imei is URL-encoded.
                     HttpGet request = new HttpGet("http://" + prefs_trade.getTradeServerHost(this.context) + "/WebSky/service.php/GetTradeFileInfo?" + "imei=" + gps_service.lastStatus + "&file=" + URLEncoder.encode(pair.key, "UTF-8") + "&login=" + URLEncoder.encode(prefs_trade.getTradeServerLogin(this.context), "UTF-8") + "&pass=" + URLEncoder.encode(prefs_trade.getTradeServerPassword(this.context), "UTF-8"));
                     HttpEntity entity = client.execute(request).getEntity();

                     String fileInfo = etap_2_service.readEntity(entity);
                     String[] infoParts;
                     // The info answer must be "hexChecksum;size", e.g. "1A2B3C4D;20480". Anything
                     // else is returned at once, which ends the whole task before any import, even
                     // of files already collected.
                     if((infoParts = fileInfo.split(";")).length != 2 || !AppUtils.isHex(infoParts[0]) || !AppUtils.isNumeric(infoParts[1])) {
                        return fileInfo;
                     }

                     long checksum = Long.parseLong(infoParts[0], 16);
                     // A zero checksum means the file does not exist, and nothing is queued for
                     // it. For keys containing trade_plan_, plan_log rows whose pPath contains the
                     // key's first 21 characters are deleted.
                     if(checksum == 0L) {
                        String missingLine = "Файл не существует: " + pair.key;
                        gps_timer.logAsync(missingLine, 0);
                        if(pair.key.contains("trade_plan_")) {
                           String planPrefix = pair.key.substring(0, 21);
                           AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM plan_log WHERE pPath LIKE ?;", new Object[]{"%" + planPrefix + "%"});
                        }
                     } else {
                        File file = new File(pair.value);
                        // A local file that exists and already has the server's CRC32 is not
                        // downloaded again but is still imported.
                        boolean upToDate = file.exists() && file.isFile() && checksum == AppUtils.fileCrc32(pair.value);
                        if(upToDate) {
                           String existsLine = "Файл уже существует, импорт: " + pair.value;
                           gps_timer.logAsync(existsLine, 0);
                        } else {
                           String loadLine = "Загрузка в " + pair.value;
                           gps_timer.logAsync(loadLine, 0);
                           HttpURLConnection connection = (HttpURLConnection)(new URL("http://" + prefs_trade.getTradeServerHost(this.context) + "/WebSky/service.php/GetTradeFile?" + "imei=" + gps_service.lastStatus + "&file=" + URLEncoder.encode(pair.key, "UTF-8") + "&login=" + URLEncoder.encode(prefs_trade.getTradeServerLogin(this.context), "UTF-8") + "&pass=" + URLEncoder.encode(prefs_trade.getTradeServerPassword(this.context), "UTF-8"))).openConnection();
                           connection.setRequestMethod("GET");
                           connection.setDoOutput(false);
                           connection.connect();
                           // Code 0 swaps the connecting spinner for the transfer bar.
                           this.publishProgress(new Integer[]{Integer.valueOf(0), Integer.valueOf(0)});
                           FileOutputStream output = null;
                           InputStream input = null;
                           int loaded = 0;
                           try {
                              output = new FileOutputStream(file);

                              input = connection.getInputStream();
                              int contentLength = connection.getContentLength();
                              // Without a Content-Length header, getContentLength gives -1, so the
                              // size from the info answer becomes the bar maximum, e.g. 20480.
                              if(contentLength < 0 && AppUtils.isNumeric(infoParts[1])) {
                                 contentLength = Integer.parseInt(infoParts[1]);
                              }

                              // Code 1 sets the bar maximum; code 2 below reports the running byte
                              // total after each read of up to 1024 bytes.
                              this.publishProgress(new Integer[]{Integer.valueOf(1), Integer.valueOf(contentLength)});
                              byte[] buffer = new byte[1024];

                              int read;
                              while((read = input.read(buffer)) > 0) {
                                 output.write(buffer, 0, read);
                                 loaded += read;
                                 this.publishProgress(new Integer[]{Integer.valueOf(2), Integer.valueOf(loaded)});
                              }
                           } finally {
                              // The nested finally blocks close the output, then the input, then
                              // disconnect, and each step runs even if the one before it throws.
                              try {
                                 if(output != null) {
                                    output.close();
                                 }
                              } finally {
                                 try {
                                    if(input != null) {
                                       input.close();
                                    }
                                 } finally {
                                    connection.disconnect();
                                 }
                              }
                           }
                           // Kilobytes use integer division, e.g. 20480 bytes logs ~20 Kb and 1500
                           // bytes logs ~1 Kb.
                           String loadedLine = "Загружено ~" + Integer.toString(loaded / 1024) + " Kb";
                           gps_timer.logAsync(loadedLine, 0);
                        }

                        // After a download the CRC is recomputed, and only a match lets the file
                        // be imported.
                        if(upToDate || checksum == AppUtils.fileCrc32(pair.value)) {
                           if(pair.value.endsWith(".zip")) {
                              gps_timer.logAsync("Расп.торг. из ZIP...", 0);
                              // Archives are unpacked into the trade directory, and their
                              // extracted paths are queued instead of the archive itself.
                              String[] extracted = AppUtils.unzip(pair.value, TradeDbHelper.tradeDirPath);
                              for(String extractedFile : extracted) {
                                 files.add(extractedFile);
                              }
                           } else if(pair.value.endsWith(".aes")) {
                              gps_timer.logAsync("Расп.торг. из AES...", 0);
                              String[] extracted = AppUtils.extractAes(pair.value, TradeDbHelper.tradeDirPath, "Sk" + gps_service.lastStatus);
                              for(String extractedFile : extracted) {
                                 files.add(extractedFile);
                              }
                           } else {
                              files.add(pair.value);
                           }
                        } else {
                           // A CRC mismatch records an error, but the loop moves on, and a later
                           // error overwrites this one.
                           result = "Ош.CRC32 " + pair.key;
                           gps_timer.logAsync(result, 0);
                        }
                     }
                  } catch (Exception e) {
                     // Per-file failures are logged and kept as the result, using toString when
                     // there is no message, and the next pair is still tried.
                     String errorLine = "Ош.загрузки " + pair.key + ": " + e.getLocalizedMessage();
                     gps_timer.logAsync(errorLine, 0);
                     result = e.getLocalizedMessage();
                     if(result == null) {
                        result = e.toString();
                     }
                  }
               }
            }

            // Import runs only after every download; the name checks are independent, so a path
            // matching more than one pattern runs each matching import.
            for(String path : files) {
               if(path.contains("clients_tt.xml")) {
                  SAXParser parser = newSafeParser();
                  ClientXmlHandler clientHandler = new ClientXmlHandler(this.context, path, this);
                  parser.parse(new File(path), clientHandler);
                  // TradeDbHelper.updateDuplicateAddresses runs after each clients file is parsed.
                  TradeDbHelper.updateDuplicateAddresses();
               }

               if(path.contains("trade_plan")) {
                  // Before the plan import, buildSaveCurrentValues builds SQL statements from the
                  // current pStatus values, keyed by cod_clients_tt and pTime, and these run after
                  // the import. The import maps code1C, date, from, to, info and route onto
                  // cod_clients_tt, pTime, pFromTime, pToTime, info and route, in that order.
                  String[] savedValues = TradeDb.buildSaveCurrentValues("plan_log", "pStatus", new String[]{"cod_clients_tt", "pTime"}, "0");
                  (new ImportSession(this.context, path, "plan_log")).importElements("plan", "tt", new String[]{"code1C", "date", "from", "to", "info", "route"}, new String[]{"cod_clients_tt", "pTime", "pFromTime", "pToTime", "info", "route"}, this);
                  if(savedValues.length > 0) {
                     for(String sql : savedValues) {
                        AppUtils.tradeDbHelper.getWritableDatabase().execSQL(sql);
                     }
                  }
               }

               if(path.contains("goods.xml")) {
                  SAXParser parser = newSafeParser();
                  parser.parse(new File(path), new ItemXmlHandler(this.context, this));
               }
            }

            return result;
         }

         // Reached only when storage is not available, so nothing is downloaded.
         result = this.context.getString(R.string.no_sd_card);
         return result;
      } catch (Exception e) {
         gps_timer.logAsync("Ош.загрузки: " + e.getLocalizedMessage(), 0);
         return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
      }
   }

   /**
    * Stores the text first, then code 4 asks the UI thread to show it; if several calls land
    * before the update runs, the newest text is shown.
    */
   public final void setStatusMessage(String message) {
      this.message = message;
      this.publishProgress(new Integer[]{Integer.valueOf(4)});
   }

   /**
    * Public wrapper around AsyncTask's protected publishProgress, so other classes can send codes
    * such as 3 or 5 with a count.
    */
   public final void reportProgress(Integer... values) {
      this.publishProgress(values);
   }

   @Override
   protected final Object doInBackground(Object... params) {
      return this.loadTradeFiles();
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      String result = (String)resultObject;
      super.onPostExecute(result);

      // Dismiss failures are ignored so the result is still reported.
      try {
         if(this.progressDialog != null) {
            this.progressDialog.dismiss();
         }

         if(this.transferDialog != null) {
            this.transferDialog.dismiss();
         }
      } catch (Exception e) {
      }

      if(this.showDialog) {
         // A null result means no step recorded an error, and the trade_ok text is shown;
         // otherwise the error text itself is shown.
         if(result == null) {
            AppUtils.showMessage(this.context.getString(R.string.trade_ok), (String)null, this.context);
         } else {
            AppUtils.showMessage(result, (String)null, this.context);
         }
      } else if(result != null) {
         String logLine = "[$] Load: " + result;
         gps_timer.logAsync(logLine, 0);
      }

   }

   @Override
   protected final void onPreExecute() {
      super.onPreExecute();
      // The connecting spinner is shown now; the horizontal transfer dialog is built here but
      // waits for code 0. The user cannot cancel either one.
      if(this.showDialog) {
         this.progressDialog = new ProgressDialog(this.context);
         this.transferDialog = new ProgressDialog(this.context);
         this.progressDialog.setProgressStyle(0);
         this.progressDialog.setMessage(this.context.getString(R.string.sean_wait_connecting));
         this.progressDialog.setCancelable(false);
         this.transferDialog.setProgressStyle(1);
         this.transferDialog.setMessage(this.context.getString(R.string.sean_wait_transferring));
         this.transferDialog.setCancelable(false);
         this.progressDialog.show();
      }

   }

   @Override
   protected final void onProgressUpdate(Object... values) {
      Integer[] progress = (Integer[])values;
      super.onProgressUpdate(progress);

      try {
         // Index 0 is the code: 0 starts a transfer, 1 sets the maximum, 2 sets progress, 3 is a
         // client count, 4 is status text and 5 is a goods count. Index 1 carries the value.
         if(progress[0].intValue() == 0) {
            if(this.progressDialog != null) {
               this.progressDialog.dismiss();
            }

            if(this.transferDialog != null) {
               this.transferDialog.show();
            }
         }

         if(progress[0].intValue() == 1 && this.transferDialog != null) {
            this.transferDialog.setMax(progress[1].intValue());
         }

         if(progress[0].intValue() == 2 && this.transferDialog != null) {
            this.transferDialog.setProgress(progress[1].intValue());
         }

         // Codes 3 and 5 close the transfer bar if it is open and reuse the spinner for the
         // running count, e.g. code 3 with 120 shows the clients label followed by "120...".
         if(progress[0].intValue() == 3) {
            if(this.transferDialog != null && this.transferDialog.isShowing()) {
               this.transferDialog.dismiss();
            }

            if(this.progressDialog != null) {
               if(!this.progressDialog.isShowing()) {
                  this.progressDialog.show();
               }

               String clientsText = this.context.getString(R.string.trade_tt) + " " + Integer.toString(progress[1].intValue()) + "...";
               this.progressDialog.setMessage(clientsText);
            }
         }

         // Code 4 only updates a spinner that is already showing.
         if(progress[0].intValue() == 4 && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.setMessage(this.message);
         }

         if(progress[0].intValue() == 5) {
            if(this.transferDialog != null && this.transferDialog.isShowing()) {
               this.transferDialog.dismiss();
            }

            if(this.progressDialog != null) {
               if(!this.progressDialog.isShowing()) {
                  this.progressDialog.show();
               }

               String goodsText = this.context.getString(R.string.goods) + " " + Integer.toString(progress[1].intValue()) + "...";
               this.progressDialog.setMessage(goodsText);
            }
         }
      } catch (Exception e) {
      }
   }
}
