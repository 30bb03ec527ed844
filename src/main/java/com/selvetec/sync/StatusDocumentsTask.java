/*
 * Asks a SOAP delivery service for the document status of one client code and turns the reply into
 * a message for the user. In the background it increments a request counter and takes the process
 * code from the client's comment field. It then fills the XML envelope with credentials, client
 * code, process code and an MD5 signature, posts it, and parses the reply as a DOM tree. A
 * faultstring or a non-zero result code becomes the returned text, while a zero code sets the
 * client's plan_log rows to status 2. An optional spinner shows progress and is dismissed in
 * onPostExecute, which also shows the message and reloads the day plan when the context is a
 * seller_plan.
 */
package com.selvetec.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import com.selvetec.seller.seller_plan;
import com.selvetec.traker.AppUtils;
import com.selvetec.traker.R;
import com.selvetec.traker.gps_timer;
import com.selvetec.traker.home;
import com.selvetec.traker.prefs_ab;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class StatusDocumentsTask extends AsyncTask {

	/**
	 * Created only when showProgress is set, so every use checks it for null.
	 */
	private ProgressDialog progressDialog;

	boolean showProgress = false;

	private Context context;

	/**
	 * Kept as a field rather than a local so the catch block can still log a reply that arrived
	 * before the failure.
	 */
	private String response;

	private String clientCode;

	public StatusDocumentsTask(Context context, boolean showProgress, final String tt_code)
	{
		this.context = context;
		this.showProgress = showProgress;
		this.clientCode = tt_code;
	}

	protected final void onPreExecute()
	{
		super.onPreExecute();
		if (showProgress)
		{
			// The dialog is not cancelable, so it stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getString(R.string.control_servive_detale) + ": " + context.getString(R.string.layout_main_state).toLowerCase());
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Returns the text shown to the user; each outcome, including exceptions, is returned as a
	 * string rather than thrown.
	 */
	private String requestStatusDocuments()
	{
		// Ответ
		String retMessage;
		try
		{
			if (AppUtils.isNetworkAvailable(context))
			{
				final String logStatusDocs = "StatusDocuments для " + this.clientCode;
				gps_timer.logAsync(logStatusDocs, 0);

				// The counter is incremented before anything is sent, so it also counts requests
				// that later fail.
				AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE getstatusdocuments SET counter=counter+1 WHERE cod_clients_tt='" + this.clientCode.replaceAll("'", "''") + "'");

				// Код процесса 1С
				String codeProcess 	  = "MPPIL";

				// Вытягиваем код процесса 1С (по умолчанию - MPPIL) из БД
				String sql = "SELECT comment, name, adress_full FROM clients_tt WHERE cod='" + this.clientCode.replaceAll("'", "''") + "';";
				String[] clientsTt = AppUtils.queryRow(AppUtils.tradeDbHelper, sql);
				// The comment field must contain at least two semicolon-separated parts;
				// "ABC;note" gives process code "ABC", while "ABC;" splits into one part and keeps
				// the default, which is then logged.
				if (clientsTt.length > 0 && clientsTt[0].split(";").length > 1)
				{
					codeProcess = clientsTt[0].split(";")[0];
				}
				else
				{
					gps_timer.logAsync("Внимание, не указан код процесса для " + this.clientCode + ", используем " + codeProcess, 0);
				}

				// Настраиваем параметры HTTP-клиента
				HttpClient httpClient = AppUtils.createHttpClient();
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpPost httpMethod = new HttpPost(prefs_ab.getDeliveryEndpoint(context));

				// Тело запроса
				String xmlBody = StatusDocumentsTask.XML;

				// Заменяем ключевые слова
				xmlBody = xmlBody.replace("SEAN_USER", TextUtils.htmlEncode(prefs_ab.getDeliveryUser(context)));
				xmlBody = xmlBody.replace("SEAN_PASSWORD", TextUtils.htmlEncode(prefs_ab.getDeliveryPassword(context)));

				final String secKey = "SIGNATURE_SECRET_PLACEHOLDER";

				// The signature is the MD5 of client code, process code and key joined by
				// semicolons; for client "T1" with the default process the hashed input is
				// "T1;MPPIL;" followed by the key.
				String sign = this.clientCode + ";" + codeProcess + ";" + secKey;
				sign = AppUtils.md5(sign);
				xmlBody = xmlBody.replace("SEAN_TT_CODE", TextUtils.htmlEncode(this.clientCode));
				xmlBody = xmlBody.replace("SEAN_DOCTYPE", codeProcess);
				xmlBody = xmlBody.replace("SEAN_BASE64", sign);

				// Заносим тело в запрос
				httpMethod.setEntity(new StringEntity(xmlBody, "UTF-8"));
				// Устанавливаем заголовки
				httpMethod.setHeader("SOAPAction", "urn:getStatusDocuments");
				httpMethod.setHeader("Content-Type", "text/xml;charset=UTF-8");

				// Сообщаем фоновой задаче о проделанной работе
				publishProgress(new String[] { context.getString(R.string.sean_wait_transferring) + ": " + codeProcess });
				// Вызываем веб-сервис
				HttpResponse httpResponse = httpClient.execute(httpMethod);

				this.response = EntityUtils.toString(httpResponse.getEntity());
				if (!home.useAltServer)
				{
					final String logResponseStatusDocs = "StatusDocuments answer: " + this.response;
					gps_timer.logAsync(logResponseStatusDocs, 0);
				}

				// Если сервер не прислал в ответ XML (т.е. что-то пошло не так), то просто выходим
				if (!this.response.toLowerCase().contains("faultstring") && !this.response.toLowerCase().contains("xmlns:"))
				{
					// A reply with neither faultstring nor any xmlns: is treated as non-XML; it is
					// returned as a no-internet message with HTML removed, and the client's status
					// rows are left in place.
					final String logGetDataNoInet = context.getString(R.string.message_no_inet) + ": " + this.response;
					gps_timer.logAsync(logGetDataNoInet, 0);

					return context.getString(R.string.message_no_inet) + ": " + Html.fromHtml(this.response).toString();
				}
				else
				{
					// Очищаем содержимое таблицы getstatusdocuments для этого клиента
					AppUtils.tradeDbHelper.getWritableDatabase().execSQL("DELETE FROM getstatusdocuments WHERE cod_clients_tt='" + this.clientCode.replaceAll("'", "''") + "'");
				}

				// Строим DOM дерево
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try
				{
					// Turns off DOCTYPE declarations where the parser supports this; a parser
					// without the feature keeps working with its defaults.
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e)
				{
					// Парсер не поддерживает эту настройку
				}
				DocumentBuilder db = dbFactory.newDocumentBuilder();
				Document doc = db.parse(new InputSource(new StringReader(this.response)));

				// Если в теле ответа есть faultstring
				if (doc.getElementsByTagName("faultstring").getLength() > 0)
				{
					// Вытаскиваем оттуда некоторые данные
					retMessage = doc.getElementsByTagName("faultstring").item(0).getChildNodes().item(0).getNodeValue();

					// The text of the first faultstring becomes the result and is returned after
					// logging.
					final String logFaultString = "Error StatusDocuments " + this.clientCode + ", " + retMessage;
					gps_timer.logAsync(logFaultString, 0);
				}
				else
				{
					// Если тело ответа содержит xml-метку <sab:getStatusDocumentsResponse>
					// Значит сервер нам чего-то ответил
					// Отдельно рассматриваем случаи "sab" и без
					if (doc.getElementsByTagName("sab:getStatusDocumentsResponse").getLength() > 0 ||
						doc.getElementsByTagName("getStatusDocumentsResponse").getLength() > 0)
					{
						// resultCode stays 0 when the extraction below is skipped, which leads to
						// the success branch.
						int resultCode   = 0;
						String errorMsg      = "";

						// Compares the whole reply, rendered as plain text, with "0"; any other
						// reply goes through element extraction.
						if (Html.fromHtml(this.response).toString().equalsIgnoreCase("0"))
						{
							gps_timer.logAsync("resultCode zero, well done!", 0);
						}
						else
						{
							// Вытаскиваем код ошибки и сообщение (с sab'ом и без)
							if (doc.getElementsByTagName("sab:getStatusDocumentsResponse").getLength() > 0)
							{
								try
								{
									// Expects the first child of the response element to hold the
									// code and the second the message; a whitespace text node or a
									// missing child makes these calls throw, and the not-decoded
									// message is returned.
									resultCode = Integer.parseInt(doc.getElementsByTagName("sab:getStatusDocumentsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
									errorMsg = doc.getElementsByTagName("sab:getStatusDocumentsResponse").item(0).getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
								} catch (Exception e)
								{
									final String logEndpoint0 = "fail: " + this.response;
									gps_timer.logAsync(logEndpoint0, 0);

									return context.getString(R.string.server_answer_not_decoded) + ". " + context.getString(R.string.try_delivery_confirmed_later);
								}
							}
							else if (doc.getElementsByTagName("getStatusDocumentsResponse").getLength() > 0)
							{
								try
								{
									// Same extraction for a response element written without the
									// sab prefix.
									resultCode = Integer.parseInt(doc.getElementsByTagName("getStatusDocumentsResponse").item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue());
									errorMsg = doc.getElementsByTagName("getStatusDocumentsResponse").item(0).getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
								} catch (Exception e)
								{
									final String logEndpoint2 = "fail: " + this.response;
									gps_timer.logAsync(logEndpoint2, 0);

									return context.getString(R.string.server_answer_not_decoded) + ". " + context.getString(R.string.try_delivery_confirmed_later);
								}
							}
						}

						if (resultCode == 0)
						{
							// A zero result marks every plan_log row of this client with
							// pStatus=2.
							AppUtils.tradeDbHelper.getWritableDatabase().execSQL("UPDATE plan_log SET pStatus=2 WHERE cod_clients_tt='" + this.clientCode.replaceAll("'", "''") + "'");

							// When the client row has at least three columns, the name and full
							// address come first, each on its own line, before the OK text.
							retMessage = (clientsTt.length > 2 ? clientsTt[1] + "\n" +
								clientsTt[2] + "\n" : "") +
								context.getString(R.string.log_all_data) + ": " + context.getString(android.R.string.ok);

							return retMessage;
						}
						else
						{
							final String logErrorSend = "Ответ " + Integer.toString(resultCode) + ": " + errorMsg.toString();
							gps_timer.logAsync(logErrorSend, 0);

							// The error text uses the same name-and-address prefix as the success
							// message.
							retMessage = (clientsTt.length > 2 ? clientsTt[1] + "\n" + clientsTt[2] + "\n" : "") + errorMsg.toString();

							return retMessage;
						}
					}
					else
					{
						// The XML holds neither a fault nor a response element, so the reply's
						// plain text becomes the result.
						final String logFailStatusDocs = "Fail StatusDocuments: " + Html.fromHtml(this.response).toString();
						gps_timer.logAsync(logFailStatusDocs, 0);

						retMessage = Html.fromHtml(this.response).toString();
					}
				}
			}
			else
			{
				// Without a network nothing is sent, and the counter is not incremented.
				retMessage = context.getString(R.string.inet_not_avalable);
			}
			// Возвращаем ответ вызывающей функции
			return retMessage;

		} catch (Exception e)
		{
			final String logSendException = "Ош.DeliveryWF: " + e.toString();
			gps_timer.logAsync(logSendException, 0);

			// The reply is logged only if it arrived before the exception.
			if (this.response != null && this.response.length() > 0)
			{
				final String logStatusDocsEx = "Ответ StatusDocuments: " + Html.fromHtml(this.response).toString();
				gps_timer.logAsync(logStatusDocsEx, 0);
			}

			// The exception text itself becomes the message shown to the user.
			return e.toString();
		}
	}

	protected final Object doInBackground(Object... obj)
	{
		return requestStatusDocuments();
	}

	protected final void onProgressUpdate(Object... obj)
	{
		String[] sRet = (String[]) obj;
		super.onProgressUpdate(sRet);
		if (showProgress && progressDialog != null)
		{
			// The first string passed to publishProgress replaces the dialog text.
			progressDialog.setMessage(sRet[0]);
		}
	}


	/**
	 * String.replace swaps out every SEAN_ marker, and the process code and signature are inserted
	 * without HTML encoding.
	 */
	private static final String XML = 		
	"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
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
	"<sab:getStatusDocuments>" +
	"<sab:code1C>SEAN_TT_CODE</sab:code1C>" +
	"<sab:codeProcess>SEAN_DOCTYPE</sab:codeProcess>" +
	"<sab:signature>SEAN_BASE64</sab:signature>" +
	"</sab:getStatusDocuments>" +
	"</soapenv:Body>" +
	"</soapenv:Envelope>";

	protected final void onPostExecute(Object result)
	{
		String msg = (String) result;
		super.onPostExecute(msg);
		if (showProgress && this.progressDialog != null)
		{
			this.progressDialog.dismiss();
		}

		// The message is shown only when progress was requested; silent runs just log.
		if (showProgress && msg != null)
		{
			AppUtils.showMessage(msg, null, context, R.drawable.alfabank);
		}

		// The day plan is reloaded whatever the outcome, so a seller_plan screen picks up any
		// pStatus change.
		if (context instanceof seller_plan)
		{
			((seller_plan) context).loadDayPlan();
		}
	}
}
