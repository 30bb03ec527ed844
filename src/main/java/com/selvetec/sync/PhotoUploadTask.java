/*
 * Uploads a batch of photo files to SOAP web services in the background, with one HTTP POST per
 * file, while a progress dialog on the UI thread shows each step. For every UploadItem,
 * uploadDocuments picks an endpoint and credentials from prefs_ab, fills the SEAN_ placeholders of
 * a SOAP template, sends the body through a ProgressStringEntity and parses the reply. The first
 * item that sets a result stops the batch, and that result becomes the task result. The fields
 * serviceUrl, userLogin and userPassword are rewritten for each item, and contentLength is shared
 * with onProgressUpdate to scale the progress bar. onPostExecute reports the outcome and, when
 * photo_log holds rows with photo_type=1, shows a confirm dialog handled by SellerClickListener.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.selvetec.seller.PillUtils;
import com.selvetec.seller.TradeDb;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_service;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_ab;
import com.selvetec.traker.prefs_trade;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Raw AsyncTask whose result is either null, meaning the batch finished, or a String holding the
 * user-facing error that stopped it.
 */
public final class PhotoUploadTask extends AsyncTask {

	Context context;
	private ProgressDialog progressDialog = null;
	/**
	 * Only ever assigned true, so the dialog and the result message are always shown.
	 */
	private boolean showProgress = true;
	private String serviceUrl;
	private String userLogin;
	private String userPassword;
	/**
	 * Byte length of the request being sent, set just before each POST so that numeric progress
	 * updates can use it as the bar maximum.
	 */
	private long contentLength = 0;
	private UploadItem[] photos;
	
	/**
	 * Kept as a field so the catch block can quote the raw reply when XML parsing fails; it holds
	 * the most recently received response.
	 */
	private String responseBody;
	/**
	 * Number of photo_log rows with photo_type=1; when it is above zero, onPostExecute shows a
	 * confirm dialog instead of a plain message.
	 */
	private int photoCount = 0;

	/**
	 * Starts with the endpoint and credentials from the getEa* preferences; every branch of
	 * uploadDocuments reassigns all three before building a request.
	 */
	public PhotoUploadTask(final Context ctx, final UploadItem[] upFiles) {
		this.context = ctx;
		this.showProgress = true;
		this.photos = upFiles;
		this.serviceUrl = prefs_ab.getEaEndpoint(ctx);
		this.userLogin = prefs_ab.getEaUser(ctx);
		this.userPassword = prefs_ab.getEaPassword(ctx);
	}

	// lets the progress listener report from the writing thread
	void publishTransferProgress(String... values) {
		publishProgress((Object[]) values);
	}

	/**
	 * Returns null when every item was sent or skipped, or else the message of the first item that
	 * set result; later items are then left unsent. The error string collects a log of sent and
	 * failed files, and writeErrorLog stores it only when saveTradeStatistic is on.
	 */
	private String uploadDocuments() {
		
		try {
	
			// The count runs before the photos null check, so onPostExecute sees it even when
			// there is nothing to send; on failure it is logged and photoCount stays 0.
			Cursor c = AppUtils.tradeDbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM photo_log WHERE photo_type=1", null);
			if (c != null && c.getCount() > 0) { c.moveToFirst(); photoCount = c.getInt(0); }
			if (c != null && !c.isClosed()) c.close();
			
		} catch (Exception e) { gps_timer.logAsync("Ош.Vip count: " + e.getLocalizedMessage(), 0); }
		
		if (photos == null) return null;
		
		String result = null;
		String error = "";
		
		String phoneFull = prefs_trade.getPhoneNumber(context);
		
		// Normalises the sender phone to a leading '+'. When serverIndex is 36, an 11-character
		// value without '+' gets one and becomes 12 characters; otherwise a 12-character value
		// becomes 13. Any other length or form aborts the whole batch with the this_phone_number
		// message.
		if (home.serverIndex == 36) {
			
			if (phoneFull.length() == 11 && !phoneFull.startsWith("+")) phoneFull = "+" + phoneFull;
			if (phoneFull.length() != 12 || !phoneFull.startsWith("+")) return this.context.getString(R.string.this_phone_number) + "!";
			
		} else {
			
			if (phoneFull.length() == 12 && !phoneFull.startsWith("+")) phoneFull = "+" + phoneFull;
			if (phoneFull.length() != 13 || !phoneFull.startsWith("+")) return this.context.getString(R.string.this_phone_number) + "!";
			
		}
		
		// Items are processed strictly in order, and each one reaches the network only after the
		// previous reply has been handled.
		for(int i=0; i<photos.length; i++) {
			
			// last photo of the outlet in this batch
			boolean last = true;
			UploadItem item = photos[i];
			// last is true when no later item shares this item's code, ignoring case. For codes A,
			// B, A, index 0 gets false, and indexes 1 and 2 get true.
			for(int j=i+1; j<photos.length; j++) if(item.code != null && item.code.equalsIgnoreCase(photos[j].code)) { last = false; break; }
			
			try {

				File f_xml = new File(item.path);
				String code = item.code;
				
				// An item without a code is logged and skipped; result stays null, so the batch
				// goes on.
				if (code == null) {
					
					gps_timer.logAsync("Файл " + f_xml.getName() + " пропуск, не указана ТТ", 0);
					continue;
					
				}
				
				String body;
				
				// Items whose code starts with $LoanWF use the loan endpoint and credentials,
				// whatever serverIndex is.
				if (item.code.startsWith("$LoanWF")) {
					
					// кредитное направление
					serviceUrl = prefs_ab.getLoanEndpoint(context);
					userLogin = prefs_ab.getLoanUser(context);
					userPassword = prefs_ab.getLoanPassword(context);
					
					// Drops the 7-character $LoanWF prefix, so a code of $LoanWF123 is sent as
					// 123.
					code = item.code.substring(7); // обрезаем префикс $LoanWF...
					
					// Renames the cardHashNumber and senderPhoneNumber elements to dealNo and
					// userLogin; the SEAN_TT_CODE and SEAN_PHONE placeholders inside them are
					// still filled later.
					body = 
							"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>"
									.replace("cardHashNumber", "dealNo") // заменить <sab:cardHashNumber> на <sab:dealNo>
									.replace("senderPhoneNumber", "userLogin"); // заменить <sab:senderPhoneNumber> на <sab:userLogin>
					
					boolean foundLoanPhotoType = false;
					
					String[] loanPhotoTypes = context.getResources().getStringArray(R.array.photo_loan_values);
					
					if (Arrays.asList(loanPhotoTypes).contains(item.prefix)) foundLoanPhotoType = true;
					
					// An unknown loan type is only logged; item.prefix is still sent unchanged as
					// docType.
					if (!foundLoanPhotoType) {
						
						gps_timer.logAsync("ИК " + f_xml.getName() + " - неправильный тип (" + item.prefix + ")", 0);
						
					}
					
				} else {
					
					String[] docPhotoTypes = context.getResources().getStringArray(R.array.photo_doc_values);
					
					// When serverIndex is 26, item.attempts picks the target. A value of 0 or 2
					// selects the Ea or Ip endpoint with addDocumentsPhoto, 3 selects the Delivery
					// endpoint with setDocuments, and any other value falls back to Ea.
					if (home.serverIndex == 26) {
						
						if (item.attempts == 0) {
							
							serviceUrl = prefs_ab.getEaEndpoint(context);
							userLogin = prefs_ab.getEaUser(context);
							userPassword = prefs_ab.getEaPassword(context);
							
							gps_timer.logAsync("Выгрузка КК: " + f_xml.getName(), 0);
							
							boolean found = false;
							
							if (Arrays.asList(docPhotoTypes).contains(item.prefix)) found = true;
							
							if (!found) {
								
								gps_timer.logAsync("КК " + f_xml.getName() + " - неправильный тип (" + item.prefix + ")", 0);
								// An unknown type is replaced with photoOther before SEAN_DOCTYPE
								// is filled, so the server gets photoOther rather than the
								// original prefix.
								item.prefix = "photoOther";
								
								body = 
										"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>";
								
							} else {
								
								body = 
										"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>";
								
							}
							
						} else if (item.attempts == 2) {
							
							serviceUrl = prefs_ab.getIpEndpoint(context);
							userLogin = prefs_ab.getIpUser(context);
							userPassword = prefs_ab.getIpPassword(context);
							
							gps_timer.logAsync("Выгрузка ДК: " + f_xml.getName(), 0);
							
							boolean found = false;
							
							if (Arrays.asList(docPhotoTypes).contains(item.prefix)) found = true;
							
							if (!found) {
								
								gps_timer.logAsync("ДК " + f_xml.getName() + " - неправильный тип (" + item.prefix + ")", 0);
								item.prefix = "photoOther";
								
								body = 
										"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>";
								
							} else {
								
								body = 
										"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>";
								
							}
							
						} else if (item.attempts == 3) {
							
							serviceUrl = prefs_ab.getDeliveryEndpoint(context);
							userLogin = prefs_ab.getDeliveryUser(context);
							userPassword = prefs_ab.getDeliveryPassword(context);
							
							// The delivery service takes the phone without '+', so a normalised
							// +123456789012 is sent as 123456789012.
							String phoneDelivery = phoneFull.startsWith("+") ? phoneFull.substring(1) : phoneFull;
							
							// codeProcess is the first semicolon-separated field of the first
							// string that queryStrings returns for this outlet code; the code is
							// passed through sqlEscapeString before it enters the SQL.
							String codeProcess = AppUtils.queryStrings(AppUtils.tradeDbHelper, "SELECT comment, name, adress_full FROM clients_tt WHERE cod=" + DatabaseUtils.sqlEscapeString(code) + ";")[0].split(";")[0];
							
							AppUtils.init(context);
							
							String docId = PillUtils.getDocIdByCode(context, item.prefix);
							
							// The signature is an MD5 over the code, process, document id, phone
							// and gps_service.lastStatus joined with ';'. It must use the same
							// values that go into the body, since lastStatus is also sent as imei.
							String signature = AppUtils.md5(code + ";" + codeProcess + ";" + docId + ";" + phoneDelivery + ";" + gps_service.lastStatus + ";" + "SIGNATURE_SECRET");
							
							// Placeholders that exist only in the setDocuments template are filled
							// here; the shared ones are filled after the branch.
							body = 
									"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:setDocuments><sab:code1C>SEAN_TT_CODE</sab:code1C><sab:codeProcess>SEAN_CODEPROCESS</sab:codeProcess><sab:docId>SEAN_DOCID</sab:docId><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber><sab:imei>SEAN_IMEI</sab:imei><sab:docStatus>SEAN_DOCSTATUS</sab:docStatus><sab:photoCount>SEAN_PHOTOCOUNT</sab:photoCount><sab:signature>SEAN_SIGNATURE</sab:signature></sab:setDocuments></soapenv:Body></soapenv:Envelope>"
											.replace("SEAN_CODEPROCESS", codeProcess)
											.replace("SEAN_DOCID", docId)
											.replace("SEAN_IMEI", gps_service.lastStatus);
							
							// <sab:docStatus>SEAN_DOCSTATUS</sab:docStatus> - 1 if it is last photo of set, 0 if it isn't last photo
							
							gps_timer.logAsync("Выгрузка Delivery: " + f_xml.getName(), 0);
							
							// docStatus is sent only for the DeliveryWF process, as 1 on the last
							// photo of an outlet in this batch and 0 before it. The photoCount
							// element is removed in both cases.
							if (codeProcess.equalsIgnoreCase("DeliveryWF")) {
								
								body = body.replace("<sab:docStatus>SEAN_DOCSTATUS</sab:docStatus>", 
										"<sab:docStatus>SEAN_DOCSTATUS</sab:docStatus>".replace("SEAN_DOCSTATUS", Integer.toString(last?1:0))).replace("<sab:photoCount>SEAN_PHOTOCOUNT</sab:photoCount>", "");
								
								gps_timer.logAsync("docStatus (" + Integer.toString(i+1) + "/" + Integer.toString(photos.length) + "): " + Integer.toString(last?1:0) + ", cod " + code, 0);
								
							} else body = body.replace("<sab:docStatus>SEAN_DOCSTATUS</sab:docStatus>", "").replace("<sab:photoCount>SEAN_PHOTOCOUNT</sab:photoCount>", "");
							
							// SEAN_PHONE is filled here with the phone without '+', so the later
							// generic replacement finds nothing left to change.
							body = body.replace("SEAN_SIGNATURE", signature).replace("SEAN_PHONE", phoneDelivery);
							
						} else {
							
							serviceUrl = prefs_ab.getEaEndpoint(context);
							userLogin = prefs_ab.getEaUser(context);
							userPassword = prefs_ab.getEaPassword(context);
							
							body = 
									"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>";
							
						}
						
					} else {
						
						serviceUrl = prefs_ab.getEaEndpoint(context);
						userLogin = prefs_ab.getEaUser(context);
						userPassword = prefs_ab.getEaPassword(context);
						
						body = 
								"<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:sab=\"http://sab/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header><n0:Security mustUnderstand=\"1\" xmlns:n0=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\"><n0:UsernameToken Id=\"UsernameToken-1\"><n0:Username>SEAN_USER</n0:Username><n0:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">SEAN_PASSWORD</n0:Password></n0:UsernameToken></n0:Security></soapenv:Header><soapenv:Body><sab:addDocumentsPhoto><sab:cardHashNumber>SEAN_TT_CODE</sab:cardHashNumber><sab:docType>SEAN_DOCTYPE</sab:docType><sab:docName>SEAN_DOCNAME</sab:docName><sab:docBase64>SEAN_BASE64</sab:docBase64><sab:senderPhoneNumber>SEAN_PHONE</sab:senderPhoneNumber></sab:addDocumentsPhoto></soapenv:Body></soapenv:Envelope>";
						
					}
					
				}
					
				// Text values are HTML-escaped so that characters such as & or < cannot break the
				// XML envelope.
				body = body.replace("SEAN_TT_CODE", android.text.TextUtils.htmlEncode(code));
					
				body = body.replace("SEAN_DOCTYPE", android.text.TextUtils.htmlEncode(item.prefix));

				body = body.replace("SEAN_DOCNAME", android.text.TextUtils.htmlEncode(f_xml.getName()));
				
				// A photo911 item sends the fixed value AA as its content and skips the file
				// existence check.
				if (item.prefix.equalsIgnoreCase("photo911")) {
						
					body = body.replace("SEAN_BASE64", "AA");
						
				} else {

					// A missing or empty file is logged and skipped without stopping the batch.
					if (!f_xml.exists() || f_xml.length() == 0) {
							
						gps_timer.logAsync("Файл " + f_xml.getName() + " пропуск, не существует", 0);
						continue;
							
					}
						
					// Progress arrays with a null first element carry a status text and reset the
					// bar in onProgressUpdate.
					publishProgress(new String[]{null, item.prefix + ", " + Long.toString(f_xml.length()/1024) + "kb в BASE64..."});
						
					byte[] document_base64 = AppUtils.readFileBytes(f_xml);

					body = body.replace("SEAN_BASE64", android.util.Base64.encodeToString(document_base64, android.util.Base64.NO_WRAP));

				}

				body = body.replace("SEAN_PHONE", phoneFull);
				
				body = body.replace("SEAN_USER", android.text.TextUtils.htmlEncode(userLogin));
				
				body = body.replace("SEAN_PASSWORD", android.text.TextUtils.htmlEncode(userPassword));
				
				// The entity reports bytes written through StringProgressListener, which reaches
				// publishTransferProgress with a numeric first element.
				ProgressStringEntity entity = new ProgressStringEntity(this, body, new StringProgressListener(this));
				
				contentLength = entity.getContentLength();
				
				HttpClient httpClient;
				
				HttpPost httpPost = new HttpPost(serviceUrl);
				
				httpPost.setEntity(entity);
				
				// The SOAPAction header depends only on item.attempts, not on the template chosen
				// above.
				if (item.attempts == 3) {
					
					httpPost.setHeader("SOAPAction", "urn:setDocuments");
					
				} else {
					
					httpPost.setHeader("SOAPAction", "urn:addDocumentsPhoto");
					
				}
				
				httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");

				httpClient = AppUtils.createHttpClient();
				
				HttpParams params = httpClient.getParams();
				
				// Both the connect timeout and the read timeout are 30 seconds; a timeout throws
				// and is turned into the result in the catch block.
				HttpConnectionParams.setConnectionTimeout(params, 30 /*sec*/ * 1000);
				HttpConnectionParams.setSoTimeout(params, 30 /*sec*/ * 1000);
				
				publishProgress(new String[]{null, this.context.getString(R.string.sean_wait_transferring) + ": " + f_xml.getName() + "\r\n" + item.prefix + ", " + Long.toString(f_xml.length()/1024) + "kb, " + Integer.toString(i+1) + "/" + Integer.toString(photos.length)});
				
				HttpResponse response = httpClient.execute(httpPost);
				
				responseBody = EntityUtils.toString(response.getEntity());
					
				// A reply that contains neither faultstring nor xmlns: (ignoring case) is not
				// treated as SOAP. It is reported as a connection problem with its HTML converted
				// to text, and the batch stops without writing the error log.
				if (!responseBody.toLowerCase().contains("faultstring") && !responseBody.toLowerCase().contains("xmlns:")) {
					
					gps_timer.logAsync(this.context.getString(R.string.message_no_inet) + " для " + f_xml.getName() + " с кодом " + item.prefix + ": " + responseBody, 0);
					return this.context.getString(R.string.message_no_inet) + ": " + android.text.Html.fromHtml(responseBody).toString();
	
				}
					
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(responseBody)));
				
				NodeList nList = null;
					
				// A SOAP fault sets result, so the batch stops after this item unless the reply
				// also contains a success element.
				if (doc.getElementsByTagName("faultstring").getLength() > 0) {
						
					String errorMessage = doc.getElementsByTagName("faultstring").item(0).getChildNodes().item(0).getNodeValue();
						
					result = errorMessage;

					error += "Я не смог отправить фото " + f_xml.getName() + " с кодом " + item.prefix + " потому что получил ошибку от сервреера АБ: " + errorMessage;
						
				}
				
				// Both the prefixed and the unprefixed tag names are checked, because the parser
				// matches tag names literally as written in the reply.
				if (doc.getElementsByTagName("sab:setDocumentsResponse").getLength() > 0) {
						
					nList = doc.getElementsByTagName("sab:setDocumentsResponse");
					
				} else if (doc.getElementsByTagName("setDocumentsResponse").getLength() > 0) {
					
					nList = doc.getElementsByTagName("setDocumentsResponse");
					
				}
				
				boolean setDocumentsSuccess = false;
				
				if (nList != null && nList.getLength() > 0) {
					
					int resultCode = -1;
					
					if (doc.getElementsByTagName("sab:setDocumentsResponse").getLength() > 0) {
						
						// The code is the text of the first child of the first child of the
						// response element; a missing node or non-numeric text throws and ends up
						// in the catch block.
						resultCode = Integer.parseInt(doc.getElementsByTagName("sab:setDocumentsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
						
					} else if (doc.getElementsByTagName("setDocumentsResponse").getLength() > 0) {
						
						resultCode = Integer.parseInt(doc.getElementsByTagName("setDocumentsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
						
					}

					// 0 marks success, while 2, 3, 4, 5 and 99 set a per-file message that stops
					// the batch. Any other code is only logged, and result is left unchanged.
					switch (resultCode) {
					
						case 0:
							setDocumentsSuccess = true; // ok
							break;
							
						case 2:
							result = "Ошибка входящих параметров " + f_xml.getName();
							break;
						case 3:
							result = "Некорректный идентификатор процесса " + f_xml.getName();
							break;
						case 4:
							result = "Ошибка сохранения документа " + f_xml.getName();
							break;
						case 5:
							result = "Техническая ошибка " + f_xml.getName();
							break;
						case 99:
							result = "Ошибка цифровой подписи " + f_xml.getName();
							break;
						default:
							gps_timer.logAsync("АБ, resultCode: " + Integer.toString(resultCode), 0);
							break;
							
					}
					
				}
				
				// The file counts as sent when addDocumentsPhoto returns a response element or
				// setDocuments returns code 0.
				if (doc.getElementsByTagName("sab:addDocumentsPhotoResponse").getLength() > 0 || 
						doc.getElementsByTagName("addDocumentsPhotoResponse").getLength() > 0 ||
						setDocumentsSuccess) {
					
					gps_timer.logAsync("Файл выгружен: " + f_xml.getName(), 0);
					
					if (error == "") { 
						
						error = "Я отправил фото:\r\n " + f_xml.getName() + " с кодом " + item.prefix + " \r\n";
						
					} else {
						
						error += f_xml.getName() + " с кодом " + item.prefix + " \r\n";
						
					}
					
					// The upload is logged before the photo is deleted through AppUtils; the file
					// itself is removed only when deleteAfter is set.
					TradeDb.uploadAbLog(item);
					
					AppUtils.deletePhoto(item.path);

					if (item.deleteAfter) {
						
						boolean deleted = f_xml.delete();
						
						gps_timer.logAsync("Файл удален: " + Boolean.toString(deleted), 0);
						
					}
					
					// After the last successful setDocuments photo for an outlet, a
					// getstatusdocuments row is queued and a three-element progress array asks the
					// UI thread to start a status query.
					if (setDocumentsSuccess && last) { // get status
	
						ContentValues contentValue = new ContentValues();
						contentValue.put("cod_clients_tt", code);
						AppUtils.tradeDbHelper.getWritableDatabase().insert("getstatusdocuments", null, contentValue);
						
						gps_timer.logAsync("getstatusdocuments + " + code, 0);
						
						publishProgress(new String[]{null, null, code});
						
					}
					
				} else {
					
					// An unrecognised reply with no result is only logged, and the loop moves on
					// to the next item.
					if (result == null) {
						
						gps_timer.logAsync("Непонятный ответ АБ: " + responseBody, 0);
						
					} // что-то неизвестное вернул сервер
					
				}

			} catch(final Throwable th) {
				// Any exception, including a parse or network failure, becomes the result; a
				// missing message or the text null is replaced with a fixed text.
				result = th.getLocalizedMessage();
				if(result == null || result.trim().equalsIgnoreCase("null"))
					result = "сервер не отвечает!";
				// For malformed XML, the raw reply is quoted when one was received; otherwise the
				// exception text is quoted.
				if (th instanceof SAXException) {
					if (responseBody != null && responseBody.length() > 0) result = "не верная структура ответа сервера (" + responseBody + ")";
					else result = "не верная структура ответа сервера (" + result + ")";
				}
				error = error + "У меня проблемы c выгрузкой фото, ошибка " + th.getLocalizedMessage();
			}
			
			// A non-null result stops the batch here, after the collected error text has been
			// written when statistics saving is on.
			if (result != null) {
				
				if(error != "" && prefs_trade.saveTradeStatistic(context))
					AppUtils.writeErrorLog(this.context, error);
				
				return result;
				
			}
			
		}
		
		// Reached only when no item set a result, so the method returns null here.
		if(error != "" && prefs_trade.saveTradeStatistic(context))
			AppUtils.writeErrorLog(this.context, error);
		
		return result;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Runs on a worker thread; all database, file and network work happens in uploadDocuments.
		return uploadDocuments();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		try {
			// Dismissal errors are ignored so that the result is still shown.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception ex) {
		}
		if (showProgress) {
			SellerClickListener msgResult = new SellerClickListener(this);
			if (result == null) {
				String message = this.context.getString(R.string.trade_ok);
				// A null result with no photos shows the no-photo text instead of trade_ok.
				if(photos == null || photos.length == 0) message = this.context.getString(R.string.trade_data_exchange_nophoto);
				// With pending photo_log rows, the message becomes a confirm dialog whose answer
				// is handled by SellerClickListener.
				if (photoCount > 0) {
					AppUtils.showConfirmDialog(
							this.context,
							message + "\r\n"
									+ this.context
											.getString(R.string.continue_uploading_photos_to_external_application)
									+ "?", msgResult, null, 0);
				} else {
					AppUtils.showMessage(message, null, this.context);
				}
			} else {
				
				gps_timer.logAsync("Выгрузка в АБ: " + result.toString(), 0);
				
				if (photoCount > 0) {
					AppUtils.showConfirmDialog(
							this.context,
							result + "\r\n"
									+ this.context
											.getString(R.string.continue_uploading_photos_to_external_application)
									+ "?", msgResult, null, 0);
				} else {
					AppUtils.showMessage(result.toString(), null, this.context);
				}
			}
		} else if (result != null) {
			
			gps_timer.logAsync("Выгрузка в АБ: " + result.toString(), 0);
			
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog
					.setMessage(this.context.getString(R.string.sean_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	protected final void onProgressUpdate(final Object... values) {
		// The cast holds because every publishProgress call in this class passes an array whose
		// runtime type is String[].
		String[] params = (String[]) values;
		super.onProgressUpdate((Object[])params);
		
		// A three-element array carrying an outlet code starts StatusDocumentsTask on the thread
		// pool instead of updating the dialog.
		if (params.length == 3 && params[2] != null) { // get status based on recieved cod_clients_tt
			
			(new StatusDocumentsTask(this.context, false, params[2])).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			
		} else {
			
			if (progressDialog != null) {
				
				// A null first element switches the dialog to a new status text and clears the
				// bar.
				if (params[0] == null) {
					
					progressDialog.setMessage(params[1]);
					progressDialog.setMax(0);
					progressDialog.setProgress(0);
					
				} else {
					
					// A numeric first element is a count of bytes written, shown against the
					// current request's contentLength.
					progressDialog.setMax((int) contentLength);
					progressDialog.setProgress(Integer.parseInt(params[0]));
					
				}

			}
			
		}
	}
}
