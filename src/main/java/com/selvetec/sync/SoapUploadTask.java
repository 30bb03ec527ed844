/*
 * Uploads pending records to SOAP services in three stages on the AsyncTask worker thread: the
 * newest "111" customer-failure document, then each "photo911" photo_log row whose client code
 * starts with $LoanWF, then up to ten delivery confirmations from iloan_log. Each stage fills a
 * string template by replacing SEAN_ markers, posts it with one shared HttpClient, parses the XML
 * reply with DOM and deletes the local rows on success. sendPendingDocuments returns null when
 * nothing returned an error, or the error text of the step that stopped the run, which skips all
 * later work. onPreExecute shows a spinner when showProgress is set, onProgressUpdate relabels it,
 * and onPostExecute reports the outcome and, on success, may start a PhotoUploadTask.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Html;

import com.selvetec.other.DeliveryRecord;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_ab;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs as a raw AsyncTask, so params, progress and result are all Object; doInBackground returns a
 * String or null and progress arrives as a String array, which the casts in the callbacks depend
 * on.
 */
public final class SoapUploadTask extends AsyncTask {
    /**
     * Used on the worker thread for preferences, strings and network checks, and on the UI thread
     * for the dialog, messages and notifications.
     */
    private Context context;
    /**
     * Chooses interactive mode, with a blocking spinner and message boxes, or background mode,
     * which reports only through notification 13.
     */
    boolean showProgress = false;
    /**
     * Created in onPreExecute only when showProgress is true and stays null otherwise, so each use
     * checks both.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Documents handed to a PhotoUploadTask only after an interactive run ends with no error; null
     * or empty means nothing follows.
     */
    private UploadItem[] documents;

    /**
     * Stores the arguments only; nothing runs until the task is executed, and the dialog is built
     * later in onPreExecute.
     */
    public SoapUploadTask(Context c, boolean bShowProgress, UploadItem[] arrDocuments) {
        //constructor
        context = c;
        showProgress = bShowProgress;
        documents = arrDocuments;
    }

    private String sendPendingDocuments() {
        //send 111 and 911
        String user_phone = prefs_trade.getPhoneNumber(context);
        // Adds a leading plus to the phone: with server index 36 an 11-character number such as
        // 12345678901 becomes +12345678901, and on any server a 12-character number without a plus
        // gets one too. Other lengths, and 11-character numbers on other servers, stay as entered.
        if (home.serverIndex == 36 && user_phone.length() == 11 && !user_phone.startsWith("+")) {
            //проверить номер - чтобы в начале был +
            user_phone = "+" + user_phone;
        } else if (user_phone.length() == 12 && !user_phone.startsWith("+"))
            user_phone = "+" + user_phone;

        // Never reassigned, so reaching the end of the method returns null, which onPostExecute
        // reads as full success.
        String error_msg = null;

        // One client serves all three stages; both the connect and the read timeout are 30000 ms,
        // so a silent server ends a request with an exception that the stage's catch turns into an
        // error return.
        HttpClient httpclient = AppUtils.createHttpClient();
        HttpParams params = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        //отправим 111
        String tradeCode = AppUtils.queryString(AppUtils.tradeDbHelper, "SELECT cod_clients_tt FROM photo_log WHERE comment LIKE '111' AND photo_type=3 ORDER BY fid DESC LIMIT 1");
        // The query above takes only the newest 111 row (highest fid) with photo_type 3, so at
        // most one client's customer-failure document is sent per run; null means none is waiting
        // and the stage is skipped.
        if (tradeCode != null) {
            // The network check sits inside the branch, so a missing connection stops the run here
            // only when a 111 document is actually waiting.
            if (!AppUtils.isNetworkAvailable(context)) {
                gps_timer.logAsync("Нет инт-та, ожидает выгрузка 111", 0);
                return context.getString(R.string.inet_not_avalable);
            }

            // The process code is the first semicolon-separated field of the client's comment
            // column: a comment of DeliveryWF;x gives DeliveryWF, while a comment with no
            // semicolon, or an empty result, keeps this default and logs a warning.
            String codeProcess = "MPPIL";
            // Single quotes are stripped from the code before it goes inside the SQL literal, so a
            // quote in the code cannot end the literal early; the deletes below strip them the
            // same way.
            String[] record = AppUtils.queryRow(AppUtils.tradeDbHelper, "SELECT comment, name, adress_full FROM clients_tt WHERE cod='" + tradeCode.replace("'", "") + "';");
            if (record.length > 0 && record[0].split(";").length > 1)
                codeProcess = record[0].split(";")[0];
            else
                gps_timer.logAsync("Внимание, не указан код процесса для " + tradeCode + ", используем MPPIL", 0);

            AppUtils.refreshDeviceState(context);

            String doc_name = "Customer failure";
            String doc_type = "111";
            String doc_id = doc_type;
            String doc_status = gps_service.lastStatus;
            String doc_phones = user_phone;
            // MD5 over trade code, process code, document type, phone and status joined with
            // semicolons plus a fixed trailing part; the same values are inserted into the
            // envelope below, so changing one here means changing both.
            String sig = AppUtils.md5(tradeCode + ";" + codeProcess + ";" + doc_type + ";" + doc_phones + ";" + doc_status + ";" + "YOUR_SIGNATURE_SALT");

            // Template whose SEAN_ markers are replaced below; removal of the optional elements
            // matches their whole text, so edits to the docStatus or photoCount lines must keep
            // the removal strings identical.
            String sString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                     "<soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                       "<soapenv:Header>" +
                         "<n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" +
                           "<n0:UsernameToken Id=\"UsernameToken-1\">" +
                             "<n0:Username>SEAN_USER</n0:Username>" +
                             "<n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password>" +
                             "</n0:UsernameToken>" +
                         "</n0:Security>" +
                       "</soapenv:Header>" +
                       "<soapenv:Body>" +
                        "<sab:setDocuments>" +
                          "<sab:code1C>SEAN_TT_CODE</sab:code1C>" +
                          "<sab:codeProcess>SEAN_CODEPROCESS</sab:codeProcess>" +
                          "<sab:docId>SEAN_DOCID</sab:docId>" +
                          "<sab:docType>SEAN_DOCTYPE</sab:docType>" +
                          "<sab:docName>SEAN_DOCNAME</sab:docName>" +
                          "<sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber>" +
                          "<sab:imei>SEAN_IMEI</sab:imei>" +
                          "<sab:docStatus>SEAN_DOCSTATUS</sab:docStatus>" +
                            "<sab:photoCount>SEAN_PHOTOCOUNT</sab:photoCount>" +
                            "<sab:signature>SEAN_SIGNATURE</sab:signature>" +
                          "</sab:setDocuments>" +
                       "</soapenv:Body>" +
                     "</soapenv:Envelope>";

            sString = sString.replace("SEAN_CODEPROCESS", codeProcess);
            sString = sString.replace("SEAN_DOCID", doc_id);
            sString = sString.replace("SEAN_IMEI", gps_service.lastStatus);

            // For DeliveryWF the status is sent as the fixed value 1 and photoCount is dropped;
            // for any other process both elements are removed, so doc_status then reaches the
            // server only through the signature.
            if (codeProcess.equalsIgnoreCase("DeliveryWF")) {
                sString = sString.replace("SEAN_DOCSTATUS", "1");
                sString = sString.replace("<sab:photoCount>SEAN_PHOTOCOUNT</sab:photoCount>", "");
            } else {
                sString = sString.replace("<sab:docStatus>SEAN_DOCSTATUS</sab:docStatus>", "");
                sString = sString.replace("<sab:photoCount>SEAN_PHOTOCOUNT</sab:photoCount>", "");
            }
            // Only the trade code, user and password pass through AppUtils.encode; signature,
            // type, name and phone are inserted as they are.
            sString = sString.replace("SEAN_SIGNATURE", sig);
            sString = sString.replace("SEAN_TT_CODE", AppUtils.encode(tradeCode));
            sString = sString.replace("SEAN_DOCTYPE", doc_type);
            sString = sString.replace("SEAN_DOCNAME", doc_name);
            sString = sString.replace("SEAN_PHONE", doc_phones);
            sString = sString.replace("SEAN_USER", AppUtils.encode(prefs_ab.getDeliveryUser(context)));
            sString = sString.replace("SEAN_PASSWORD", AppUtils.encode(prefs_ab.getDeliveryPassword(context)));

            // Declared outside the try so the catch can name the endpoint URI; if the failure came
            // before the post was built it is still null and the error text falls back to 111.
            HttpPost httppost = null;
            try {
                StringEntity p = new StringEntity(sString, "UTF-8");
                httppost = new HttpPost(prefs_ab.getDeliveryEndpoint(context));
                httppost.setEntity(p);
                httppost.setHeader("SOAPAction","urn:setDocuments");
                httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");

                HttpResponse response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());

                // A reply without an XML declaration is logged and the run goes on to the 911
                // stage, the same as a non-zero result code; only an exception ends the run from
                // this stage.
                if (result.toLowerCase().contains("?xml")) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(result));
                    Document doc = db.parse(is);
                    // The response element is looked up with and without the sab prefix. The
                    // result code is the text inside its first child element, so a reply whose
                    // first child holds 0 yields 0; non-numeric text throws and lands in the
                    // catch.
                    if(doc.getElementsByTagName("sab:setDocumentsResponse").getLength() > 0 || doc.getElementsByTagName("setDocumentsResponse").getLength() > 0) {
                        // Keeps -1 only if neither lookup matched, which the enclosing condition
                        // rules out.
                        int resultCode = -1;
                        if(doc.getElementsByTagName("sab:setDocumentsResponse").getLength() > 0) {
                            Node cNode = doc.getElementsByTagName("sab:setDocumentsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0);
                            resultCode = Integer.parseInt(cNode.getNodeValue());
                        } else if(doc.getElementsByTagName("setDocumentsResponse").getLength() > 0) {
                            Node cNode = doc.getElementsByTagName("setDocumentsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0);
                            resultCode = Integer.parseInt(cNode.getNodeValue());
                        }
                        // Code 0 means accepted: every 111 photo_log row for this client and the
                        // client row itself are deleted, so the next run picks the next newest 111
                        // row, if any.
                        if(resultCode == 0) {
                            gps_timer.logAsync("АБ 111 OK: remove " + tradeCode, 0);
                            SQLiteDatabase db2 = AppUtils.tradeDbHelper.getWritableDatabase();
                            db2.execSQL("DELETE FROM photo_log WHERE comment LIKE '111' AND cod_clients_tt = '" + tradeCode.replace("'", "") + "'");
                            db2.execSQL("DELETE FROM clients_tt WHERE cod = '" + tradeCode.replace("'", "") + "'");
                        } else {
                            gps_timer.logAsync("АБ 111, resultCode: " + Integer.toString(resultCode), 0);
                        }
                    } else {
                        gps_timer.logAsync("АБ 111, fail: " + result, 0);
                    }
                } else {
                    gps_timer.logAsync("АБ 111, fails: " + result, 0);
                }
            } catch (Exception e) {
                gps_timer.logAsync("Ош." + (httppost != null ? httppost.getURI().toString() : "111") + ": " + e.getLocalizedMessage(), 0);
                return (httppost != null ? httppost.getURI().toString() : "111") + ": " + e.getLocalizedMessage();
            }
        }

        //get first document from photo-log
        String[] record = AppUtils.queryRow(AppUtils.tradeDbHelper, "SELECT cod_clients_tt, pPath, photo_type FROM photo_log WHERE comment='" + "photo911'" + " AND cod_clients_tt LIKE '$LoanWF%' LIMIT 1");
        // The query above takes one photo911 row whose client code starts with $LoanWF; without a
        // connection the run stops here only if such a row exists.
        if (!AppUtils.isNetworkAvailable(context) && record != null && record.length > 0) {
            gps_timer.logAsync("Нет инт-та, ожидает выгрузка 911", 0);
            return context.getString(R.string.inet_not_avalable);
        }

        String tradeCode911;
        // Each pass uploads one row and re-runs the same query at its end. Every outcome except a
        // recognised success response returns from the method, so the loop continues only after a
        // success and relies on that success removing the row from the next query's results.
        while (record != null && record.length > 0) {
            //get cod and pPath from record
            String pPath = record[1];
            // Only the file name goes into the request as docName; the file itself is deleted
            // after a successful upload.
            File imagefile = new File(pPath);

            tradeCode911 =  record[0];

            String sXmlRequestString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                    "<soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" " +
                    "xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                            "<soapenv:Header>" +
                            "<n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" +
                            "<n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username>" +
                            "<n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password>" +
                        "</n0:UsernameToken>" +
                    "</n0:Security>" +
                        "</soapenv:Header>" +
                        "<soapenv:Body>" +
                    "<sab:addDocumentsPhoto>" +
                        "<sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber>" +
                        "<sab:docType>SEAN_DOCTYPE</sab:docType>" +
                        "<sab:docName>SEAN_DOCNAME</sab:docName>" +
                        "<sab:docBase64>SEAN_BASE64</sab:docBase64>" +
                        "<sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber>" +
                    "</sab:addDocumentsPhoto>" +
                        "</soapenv:Body>" +
                    "</soapenv:Envelope>";

            HttpPost httpMethod911;
            // Rows starting with $LoanWF go to the loan endpoint with loan credentials; the prefix
            // is seven characters, so $LoanWF12345 becomes 12345. Element names are renamed before
            // any value is inserted, so a value that happens to contain cardHashNumber or
            // senderPhoneNumber is not rewritten.
            if (tradeCode911.startsWith("$LoanWF")) {
                //for LoanWF: cardHashNumber changed to dealNo, senderPhoneNumber changed to userLogin
                tradeCode911 = tradeCode911.substring(7); //remove $LoanWF from code
                sXmlRequestString = sXmlRequestString.replace("cardHashNumber", "dealNo");
                sXmlRequestString = sXmlRequestString.replace("senderPhoneNumber", "userLogin");
                sXmlRequestString = sXmlRequestString.replace("SEAN_USER", AppUtils.encode(prefs_ab.getLoanUser(context)));
                sXmlRequestString = sXmlRequestString.replace("SEAN_PASSWORD", AppUtils.encode(prefs_ab.getLoanPassword(context)));
                httpMethod911 = new HttpPost(prefs_ab.getLoanEndpoint(context)); //use LoanWF endpoint
            } else if (Integer.parseInt(record[2]) == 2) {
                sXmlRequestString = sXmlRequestString.replace("SEAN_USER", AppUtils.encode(prefs_ab.getIpUser(context)));
                sXmlRequestString = sXmlRequestString.replace("SEAN_PASSWORD", AppUtils.encode(prefs_ab.getIpPassword(context)));
                httpMethod911 = new HttpPost(prefs_ab.getIpEndpoint(context));
            } else {
                sXmlRequestString = sXmlRequestString.replace("SEAN_USER", AppUtils.encode(prefs_ab.getEaUser(context)));
                sXmlRequestString = sXmlRequestString.replace("SEAN_PASSWORD", AppUtils.encode(prefs_ab.getEaPassword(context)));
                httpMethod911 = new HttpPost(prefs_ab.getEaEndpoint(context));
            }

            sXmlRequestString = sXmlRequestString.replace("SEAN_TT_CODE", AppUtils.encode(tradeCode911));
            sXmlRequestString = sXmlRequestString.replace("SEAN_DOCTYPE", "photo911");

            sXmlRequestString = sXmlRequestString.replace("SEAN_DOCNAME", imagefile.getName());
            sXmlRequestString = sXmlRequestString.replace("SEAN_BASE64", "AA");

            // The phone is the normalised one from the top of the method; in the loan case it
            // fills the element renamed to userLogin.
            sXmlRequestString = sXmlRequestString.replace("SEAN_PHONE", user_phone);

            try {
                //add query entity
                StringEntity se = new StringEntity(sXmlRequestString, "UTF-8");
                httpMethod911.setEntity(se);
                httpMethod911.setHeader("SOAPAction", "urn:addDocumentsPhoto");
                httpMethod911.setHeader("Content-Type", "text/xml;charset=UTF-8");

                // Shows the file name in the dialog before the blocking request; publishProgress
                // delivers this array to onProgressUpdate on the UI thread.
                publishProgress(new String[]{context.getString(R.string.sean_wait_transferring) + ": " + imagefile.getName()});

                // создаем запрос
                HttpResponse response = httpclient.execute(httpMethod911);
                String result = EntityUtils.toString(response.getEntity());
                // Only replies that mention a faultstring or carry an XML namespace are parsed;
                // anything else, such as an HTML error page, is treated as a connection problem
                // and returned with its markup stripped by Html.fromHtml.
                if (result.toLowerCase().contains("faultstring") || result.toLowerCase().contains("xmlns:")) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(result));
                    Document doc = db.parse(is);
                    // A SOAP fault stops the whole run with the fault text, after logging it and,
                    // when prefs_trade.saveTradeStatistic returns true, showing a notice.
                    if(doc.getElementsByTagName("faultstring").getLength() > 0) {
                        Node cNode = doc.getElementsByTagName("faultstring").item(0).getChildNodes().item(0);
                        String faultstr = cNode.getNodeValue();
                        gps_timer.logAsync("911 не выгружен для " + tradeCode911 + ", " + faultstr, 0);
                        if (prefs_trade.saveTradeStatistic(context))
                            AppUtils.showNotice(context, "911 не выгружен для " + tradeCode911 + ", " + faultstr);
                        return faultstr;
                    } else if(doc.getElementsByTagName("sab:addDocumentsPhotoResponse").getLength() > 0 || doc.getElementsByTagName("addDocumentsPhotoResponse").getLength() > 0) {
                        gps_timer.logAsync("911 выгружен для " + tradeCode911, 0);
                        if (prefs_trade.saveTradeStatistic(context))
                            AppUtils.showNotice(context, "911 выгружен для " + tradeCode911);
                        AppUtils.deletePhoto(record[1]);

                        // imagefile.delete() runs inside the log call, so its true or false result
                        // is recorded; false does not stop the loop.
                        gps_timer.logAsync("Файл " + imagefile.getName() + " удален: " + Boolean.toString(imagefile.delete()), 0);
                    } else {
                        // Parsed XML with neither a fault nor the expected response ends the run
                        // with the reply text.
                        gps_timer.logAsync("911 не выгружен для " + tradeCode911 + ": " + result, 0);
                        return Html.fromHtml(result).toString();
                    }
                } else {
                    gps_timer.logAsync(context.getString(R.string.message_no_inet) + " для 911: " + result, 0);
                    return context.getString(R.string.message_no_inet) + ": " + Html.fromHtml(result).toString();
                }
            } catch (Exception e) {
                // httpMethod911 is assigned in every branch before the try, so its URI is
                // available for the error text.
                gps_timer.logAsync("Ош." + httpMethod911.getURI().toString() + ": " + e.getLocalizedMessage(), 0);
                return httpMethod911.getURI().toString() + ": " + e.getLocalizedMessage();
            }

            //get next document from photo-log
            record = AppUtils.queryRow(AppUtils.tradeDbHelper, "SELECT cod_clients_tt, pPath, photo_type FROM photo_log WHERE comment='photo911' AND cod_clients_tt LIKE '$LoanWF%' LIMIT 1");
        }

        //confirmDeliveries
        final List<DeliveryRecord> deliveryRecords = new ArrayList<>();
        // Rows are first copied into DeliveryRecord objects and the cursor closed, so the network
        // calls and updates below run with no cursor open.
        try {
            //check for records
            Cursor records = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT id, dealNo, deliveryCode, address, comment FROM iloan_log WHERE send_time IS NULL OR send_time < datetime('now','-1 minutes') LIMIT 10", null);
            // moveToFirst plus a counted loop of moveToNext walks each row once; a count of 0
            // skips the loop.
            if (records != null && records.getCount() > 0) {
                records.moveToFirst();
                for (int i = 0; i < records.getCount(); i++) {
                    deliveryRecords.add(new DeliveryRecord(records.getInt(0), records.getString(1), records.getString(2), records.getString(3), records.getString(4)));
                    records.moveToNext();
                }
            }
            //close cursor
            if (records != null && !records.isClosed()) {
                records.close();
            }
        } catch (Exception e) {
            gps_timer.logAsync("Ош.\u0441onfirmDeliveries: " + e.getLocalizedMessage(), 0);
            return prefs_ab.getLoanEndpoint(context) + ": " + e.getLocalizedMessage();
        }

        // As in the earlier stages, a missing connection ends the run only when work is waiting.
        if (!AppUtils.isNetworkAvailable(context) && deliveryRecords.size() > 0) {
            gps_timer.logAsync("Нет инт-та, ожидают выгрузки " + Integer.toString(deliveryRecords.size()) + " статуса!", 0);
            return context.getString(R.string.inet_not_avalable);
        }

        // The user name is needed for courierId. This check does not depend on deliveryRecords, so
        // with an empty name every run that gets this far returns the fill-field message even when
        // nothing is queued.
        String thisUser = prefs_trade.getThisUser(context);
        if (thisUser == null || thisUser.trim().length() == 0)
            return context.getString(R.string.fill_field) + ": " + "\n" +
                    context.getString(R.string.trade_setting) + " -> " + context.getString(R.string.our_fio) + "!";

        // Records are confirmed one at a time; the first failure of any kind returns, leaving the
        // rest of the batch for a later run.
        for (DeliveryRecord deliveryRecord : deliveryRecords) {
            try {
                boolean bSuccess = false;
                // Marks the attempt before sending, which lets the selection query skip for a
                // minute a row whose request threw.
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE iloan_log SET send_time=datetime('now') WHERE id=" + Integer.toString(deliveryRecord.id));

                String sXmlRequestString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\"" +
                        " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                                "<soapenv:Header>" +
                                "<n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" +
                                "<n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username>" +
                                "<n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password>" +
                "</n0:UsernameToken>" +
                            "</n0:Security>" +
                                "</soapenv:Header>" +
                                "<soapenv:Body>" +
                            "<sab:confirmDelivery>" +
                                "<sab:dealNo>SEAN_DEALNO</sab:dealNo>" +
                                "<sab:deliveryCode>SEAN_DELIVERYCODE</sab:deliveryCode>" +
                                "<sab:comment>SEAN_COMMENT</sab:comment>" +
                                "<sab:courierAddress>SEAN_COURIERADDRESS</sab:courierAddress>" +
                                "<sab:courierId>SEAN_COURIERID</sab:courierId>" +
                                "<sab:deliveryRejectCode>SEAN_DELIVERYREJECTCODE</sab:deliveryRejectCode>" +
                            "</sab:confirmDelivery>" +
                                "</soapenv:Body>" +
                            "</soapenv:Envelope>";

                // dealNo is stored with a seven-character prefix, the length of $LoanWF, which is
                // cut off here and in the progress and result messages; deliveryCode is inserted
                // without AppUtils.encode.
                sXmlRequestString = sXmlRequestString.replace("SEAN_DEALNO", AppUtils.encode(deliveryRecord.dealNo.substring(7)));
                sXmlRequestString = sXmlRequestString.replace("SEAN_DELIVERYCODE", deliveryRecord.deliveryCode);
                sXmlRequestString = sXmlRequestString.replace("SEAN_COMMENT", AppUtils.encode(deliveryRecord.comment));
                // courierId joins the normalised phone and the user name with a semicolon, e.g.
                // +12345678901;Courier.
                sXmlRequestString = sXmlRequestString.replace("SEAN_COURIERID", AppUtils.encode(user_phone + ";" + thisUser));

                // A null or empty address is replaced by a localised placeholder; only the record
                // object changes, not the table.
                if (deliveryRecord.address == null || deliveryRecord.address.length() == 0)
                    deliveryRecord.address = context.getString(R.string.address_is_undefined);
                sXmlRequestString = sXmlRequestString.replace("SEAN_COURIERADDRESS", AppUtils.encode(deliveryRecord.address));
                // deliveryRejectCode is always sent empty.
                sXmlRequestString = sXmlRequestString.replace("SEAN_DELIVERYREJECTCODE", "");
                sXmlRequestString = sXmlRequestString.replace("SEAN_USER", AppUtils.encode(prefs_ab.getLoanUser(context)));
                sXmlRequestString = sXmlRequestString.replace("SEAN_PASSWORD", AppUtils.encode(prefs_ab.getLoanPassword(context)));

                StringEntity se = new StringEntity(sXmlRequestString, "UTF-8");
                HttpPost httpMethodConfirmDelivery = new HttpPost(prefs_ab.getLoanEndpoint(context));
                httpMethodConfirmDelivery.setEntity(se);
                httpMethodConfirmDelivery.setHeader("SOAPAction", "urn:confirmDelivery");
                httpMethodConfirmDelivery.setHeader("Content-Type", "text/xml;charset=UTF-8");

                publishProgress(new String[]{context.getString(R.string.sean_wait_transferring) + ": " + deliveryRecord.dealNo.substring(7)});
                // создаем запрос
                HttpResponse responseConfirmDelivery = httpclient.execute(httpMethodConfirmDelivery);
                String result = EntityUtils.toString(responseConfirmDelivery.getEntity());
                // Clears the attempt mark as soon as any reply arrives, so a row that got an error
                // reply is eligible again on the next run without the one-minute wait.
                AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE iloan_log SET send_time=NULL WHERE id=" + Integer.toString(deliveryRecord.id));
                // Parsing needs a faultstring or a sab-prefixed element in the reply; unlike the
                // 911 stage, a namespace declaration alone is not enough.
                if (result.toLowerCase().contains("faultstring") || result.toLowerCase().contains("sab:")) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(result));
                    Document doc = db.parse(is);
                    if (doc.getElementsByTagName("faultstring").getLength() > 0) {
                        Node cNode = doc.getElementsByTagName("faultstring").item(0).getChildNodes().item(0);
                        String faultstr = cNode.getNodeValue();

                        // Three fault texts mean the deal can no longer be confirmed: "in status"
                        // with "but got", the not-found text, and "wrong event" with "current
                        // state". For each, the row is deleted so it is never retried, and the run
                        // ends with the application-closed message.
                        if (faultstr.toLowerCase().contains("in status") && faultstr.toLowerCase().contains("but got")) {
                            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM iloan_log WHERE id=" + Integer.toString(deliveryRecord.id));
                            gps_timer.logAsync("Заявка финализирована или недоступна (" + deliveryRecord.dealNo + "): " + faultstr, 0);
                            return context.getString(R.string.application_is_closed) + " (" + deliveryRecord.dealNo.substring(7) + ")";
                        } else if (faultstr.toLowerCase().contains("аявка не найдена")) {
                            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM iloan_log WHERE id=" + Integer.toString(deliveryRecord.id));
                            gps_timer.logAsync("Заявка не найдена (" + deliveryRecord.dealNo + "): " + faultstr, 0);
                            return context.getString(R.string.application_is_closed) + " (" + deliveryRecord.dealNo.substring(7) + ")";
                        } else if (faultstr.toLowerCase().contains("wrong event") && faultstr.toLowerCase().contains("current state")) {
                            AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM iloan_log WHERE id=" + Integer.toString(deliveryRecord.id));
                            gps_timer.logAsync("Заявка недоступна (" + deliveryRecord.dealNo + "): " + faultstr, 0);
                            return context.getString(R.string.application_is_closed) + " (" + deliveryRecord.dealNo.substring(7) + ")";
                        }
                        // Any other fault keeps the row, logs it and returns the fault text, so
                        // the row is tried again on a later run.
                        gps_timer.logAsync("Не выгружен " + deliveryRecord.deliveryCode + " для "
                                + deliveryRecord.dealNo + ": " + faultstr, 0);
                        return faultstr;
                    } else if(doc.getElementsByTagName("sab:confirmDeliveryResponse").getLength() > 0) {
                        AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM iloan_log WHERE id=" + Integer.toString(deliveryRecord.id));
                        bSuccess = true;
                    }

                    // A reply that parsed but held neither a fault nor the prefixed response is
                    // returned raw and the row is kept.
                    if (bSuccess) {
                        gps_timer.logAsync("Выгружен " + deliveryRecord.deliveryCode + " для " + deliveryRecord.dealNo, 0);
                    } else {
                        gps_timer.logAsync("Неопознанный ответ " + deliveryRecord.deliveryCode + " для " + deliveryRecord.dealNo + ": " + result, 0);
                        return result;
                    }
                } else {
                    gps_timer.logAsync(context.getString(R.string.message_no_inet) + " " + deliveryRecord.deliveryCode +
                            " для " + deliveryRecord.dealNo + ": " + result, 0);
                    return context.getString(R.string.message_no_inet) + ": " + Html.fromHtml(result).toString();
                }
            } catch (Exception e) {
                // Errors from the updates, the request or the parse all end the run with the loan
                // endpoint and the message; if the request itself threw, send_time stays set.
                gps_timer.logAsync("Ош." + prefs_ab.getLoanEndpoint(context) + ": " + e.getLocalizedMessage(), 0);
                return prefs_ab.getLoanEndpoint(context) + ": " + e.getLocalizedMessage();
            }
        }

        return error_msg;
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        // All network and database work happens here on the worker thread; the String or null
        // result is passed to onPostExecute.
        Object result = sendPendingDocuments();

        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is null or the String returned by sendPendingDocuments, so both casts hold.
        super.onPostExecute((String) result);
        String res = (String) result;

        // Dismissal errors are swallowed so that the reporting below still runs.
        try {
            if (showProgress) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } catch (Exception e) {}

        // On success notification 13 is cleared and either the queued documents go to a new
        // PhotoUploadTask on the thread pool or a success message is shown; on error the text is
        // shown in a message box.
        if (showProgress) {
            if (res == null) {
                AppUtils.clearNotification(context, 13);

                //if have new documents to upload
                if (documents != null && documents.length > 0) {
                    PhotoUploadTask psmTask = new PhotoUploadTask(context, documents);
                    psmTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]); //execute task
                } else {
                    AppUtils.showMessage(context, context.getString(R.string.trade_ok), true);
                }
            } else {
                AppUtils.showMessage(res, null, context);
            }
        } else {
            // Background mode reuses notification 13, so a later successful run clears the error
            // an earlier run posted.
            if (res == null) {
                AppUtils.clearNotification(context, 13);
            } else {
                AppUtils.showNotification(context, 13, res);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            // Not cancelable, so the user cannot dismiss the spinner while the upload runs; it is
            // closed only in onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.sean_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // publishProgress is called with a String array, which becomes the varargs array itself,
        // so values is that array and the cast holds; progress[0] is the message text.
        String[] progress = (String[]) values;
        super.onProgressUpdate(progress);
        if (showProgress && progressDialog != null)
            progressDialog.setMessage(progress[0]);
    }
}
