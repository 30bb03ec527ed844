/*
 * Shows a server report for the object in the static reportId, with the static reportType choosing
 * the header cells, request endpoint and parse path. onCreate either restores the column count,
 * the flat cell list and the hidden columns from saved state, or seeds the list with a header row;
 * every type but the sensor report (99) then opens the start-time picker. startLoading hands work
 * to ConnectSyncRunnable on a new thread, and the fetch methods append cells to reportRows,
 * columnCount cells per row, and return "ok" or an error text. A task scheduled every second with
 * the UI handler runs alongside, and onDestroy cancels its timer.
 */
package com.selvetec.traker;

import com.welmedor.custom.DateTimePicker;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class etap_2_report extends Activity {
	/**
	 * Static, so it is set before the activity starts. onCreate handles 1 to 6 and 99. Value 5
	 * switches every fetch path to the alarm endpoint and XML node. Any other value leaves
	 * reportCode empty and adds no header cells.
	 */
	public static int reportType = 0; // 99 - датчики
	/**
	 * Sent as the id parameter: through Long.toString in the HTTP paths and Integer.toString in
	 * the SOAP path.
	 */
	public static int reportId = 0;
	/**
	 * Server report_type value, set in onCreate from reportType (for example "dist" for type 1);
	 * it stays empty for type 99.
	 */
	private String reportCode = "";
	private TextView titleView;
	GridView gridView;
	/**
	 * Cells per row in reportRows. It is fixed per type in onCreate, except type 6, where it
	 * starts at 0 and fetchReport sets it from the response. The parse loops run k from 1 to
	 * columnCount, so 0 yields no cells.
	 */
	int columnCount = 0;
	/**
	 * Both date bounds are sent as-is as to_date and from_date in every report request.
	 */
	String toDate = "";
	String fromDate = "";
	String statusText = "";
	String noteText = "";
	Timer refreshTimer = null;
	Handler uiHandler = null;
	/**
	 * Flat cell list: the header row comes first, then the data rows. Cell i belongs to row i /
	 * columnCount and column i % columnCount; with columnCount 4, index 9 is row 2, column 1. It
	 * is saved and restored as a string ArrayList.
	 */
	List reportRows = null; // для чтения через HTTP или WS
	/**
	 * Indices of columns the user hides, stored as Integers so they fit putIntegerArrayList. The
	 * options dialog and its listeners share this same list instance.
	 */
	ArrayList skippedColumns = null;
	ProgressDialog progressDialog = null;

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
	 * 0.5 = 8.0, so 8.
	 */
	public static int dpToPx(int dp, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private static String formatValue(String in, int reportType) {
		String out = in.replace("2011", "11");
		out = out.replace("2012", "12");

		out = out.replace("2013", "13");

		out = out.replace("  ", " ");
		out = out.length() < 20 ? out.replace(" ", "\n") : out;

		// The letter checks have no else, but a one-character value can match only one of them.
		if (reportType == 5 && out.length() == 1) {
			if (out.contains("C")) {
				out = "критичная";
			}
			if (out.contains("S")) {
				out = "cерьезная";
			}
			if (out.contains("U")) {
				out = "несущественная";
			}
			if (out.contains("I")) {
				out = "информационная";
			}
			if (out.contains("N")) {
				out = "нормальная";
			}
		}

		return out;
	}

	/**
	 * Calls GetReport, or GetRequestedAlarmTable for type 5, on the service base URL with the
	 * session cookie, as a UTF-8 form POST or a GET with a URL-encoded query. It then parses the
	 * XML body and appends columnCount cells per record. It returns "ok", a "empty XML list" text
	 * when no set element exists, or the exception message with "!" appended.
	 */
	String fetchReport(boolean usePost) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			if (usePost) {
				HttpPost request;
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The alarm table takes only the date range, with no id or report_type.
				if (reportType == 5) { // тревоги
					request = new HttpPost(etap_2_service.serviceBaseUrl
							+ "GetRequestedAlarmTable");
					pairs.add(new BasicNameValuePair("from_date", fromDate));
					pairs.add(new BasicNameValuePair("to_date", toDate));
				} else {// если не тревоги - стандартные отчеты
					request = new HttpPost(etap_2_service.serviceBaseUrl
							+ "GetReport");
					pairs.add(new BasicNameValuePair("id", Long
							.toString(reportId)));
					pairs.add(new BasicNameValuePair("report_type", reportCode));
					pairs.add(new BasicNameValuePair("from_date", fromDate));
					pairs.add(new BasicNameValuePair("to_date", toDate));
				}
				// application/x-www-form-urlencoded
				request.setHeader("Cookie", etap_2_service.cookie);
				request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				response = client.execute(request);
			} else {
				String url;
				if (reportType == 5) { // тревоги другая структура
					url = etap_2_service.serviceBaseUrl
							+ "GetRequestedAlarmTable?from_date="
							+ URLEncoder.encode(fromDate, "UTF-8") + "&to_date="
							+ URLEncoder.encode(toDate, "UTF-8");
				} else {
					url = etap_2_service.serviceBaseUrl + "GetReport?id="
							+ URLEncoder.encode(Long.toString(reportId), "UTF-8");
					url += "&report_type=" + URLEncoder.encode(reportCode, "UTF-8");
					url += "&from_date=" + URLEncoder.encode(fromDate, "UTF-8");
					url += "&to_date=" + URLEncoder.encode(toDate, "UTF-8");
				}

				HttpGet request = new HttpGet(url);
				request.setHeader("Cookie", etap_2_service.cookie);
				response = client.execute(request);
			}

			HttpEntity respEntity = response.getEntity();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(respEntity.getContent());
			NodeList nodeList;
			// Records sit under AlarmSet for alarms and under ReportSet for all other types.
			if (reportType == 5) { // тревоги другой узел XML
				nodeList = doc.getElementsByTagName("AlarmSet");
			} else {
				nodeList = doc.getElementsByTagName("ReportSet");
			}
			// Type 6 has no fixed columns: the count is the child-node count of the first Table1
			// element, taken only when that element has children.
			if (reportType == 6) {
				NodeList nodes = doc.getElementsByTagName("Table1");
				if (nodes != null && nodes.getLength() > 0
						&& nodes.item(0).getChildNodes().getLength() > 0) {
					columnCount = nodes.item(0).getChildNodes().getLength();
				}
			}
			// Each child of the first set element is one record. Children without sub-nodes, such
			// as text between records, are skipped.
			if (nodeList != null && nodeList.getLength() > 0) {
				NodeList childNodeList = nodeList.item(0).getChildNodes();
				for (int i = 0; i < childNodeList.getLength(); i++) {
					NodeList itemNodeList = childNodeList.item(i)
							.getChildNodes();
					if (itemNodeList.getLength() > 0) {
						// Column k is the first child whose lowercase name starts with "a"
						// followed by k. A missing or empty column leaves an empty string, so each
						// record still adds exactly columnCount cells and rows stay aligned.
						for (int k = 1; k < columnCount + 1; k++) {
							String s = "";
							for (int j = 0; j < itemNodeList.getLength(); j++) {
								if (itemNodeList.item(j).getNodeName()
										.toLowerCase()
										.startsWith("a" + Integer.toString(k))) {
									if (itemNodeList.item(j).getFirstChild() != null) {
										s = formatValue(itemNodeList.item(j)
												.getFirstChild().getNodeValue()
												.trim(), reportType);
									}
									break;
								}
							}
							reportRows.add(s);
						}
					} // itemNodeList size > 0
				} // childNodeList
				return "ok";
			} else {
				return "Пустой список XML!";
			}
		} catch (Exception exc) {
			return exc.getLocalizedMessage() + "!";
		}
	}

	void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert_alert));
		builder.setMessage(message);
		builder.setNeutralButton("OK", new NoOpDialogListener(this));
		builder.show();
	}

	/**
	 * Each call starts a new plain thread, which keeps the network work off the UI thread.
	 */
	final void startLoading() {
		Thread t = new Thread(new ConnectSyncRunnable(this));
		t.start();
	}

	/**
	 * pos 0 opens the start picker preset to 00:00; any other pos opens the end picker preset to
	 * 23:59. DateTimeSetListener receives the same picker and pos. The picker's layout flag is
	 * true only when the display rotation is ROTATION_90.
	 */
	void showDateTimePicker(final int pos) {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int o = windowManager.getDefaultDisplay().getOrientation();
		final boolean isPortrait = o == Surface.ROTATION_90;
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		final DateTimePicker picker = new DateTimePicker(this, null,
				isPortrait);
		picker.reset();
		if (pos == 0) {
			picker.setTime(0, 0);
			b.setTitle(getString(com.selvetec.traker.R.string.dialog_report_start));
		} else {
			picker.setTime(23, 59);
			b.setTitle(getString(com.selvetec.traker.R.string.dialog_report_stop));
		}

		b.setView(picker);
		b.setPositiveButton("OK", new DateTimeSetListener(this, picker, pos));
		b.show();
	}

	/**
	 * Reads the SOAP result's string form, where each record appears as "Table1=anyType{A1=...;
	 * A2=...; };". It cuts each record up to the next "};" and, for k = 1 to columnCount, takes
	 * the text from after "Ak=" up to the next ";". For example, "A1=12.01.12; A2=5;" gives the
	 * cells "12.01.12" and "5". A missing key adds "-" and a failed cut adds "+", so every record
	 * adds columnCount cells.
	 */
	private void parseTable(String source) {
		// запись отчета в таблицу
		int start = source.indexOf("Table1=anyType{A1");
		// After each record, the search resumes from that record's end for the next
		// "Table1=anyType{".
		while (start > 0) {
			int end = source.indexOf("};", start + 1);
			if (end > 0) {
				String s0 = source.substring(start, end);
				for (int k = 1; k < columnCount + 1; k++) {
					try {
						String cand = "-";
						// The + 3 skips the "Ak=" marker. When the marker is absent, indexOf gives
						// -1, indx becomes 2, and the cell stays "-".
						int indx = s0.indexOf("A" + Integer.toString(k) + "=") + 3;
						if (indx > 2) {
							int cutS = s0.indexOf(";", indx);
							cand = s0.substring(indx, cutS);
							cand = formatValue(cand, reportType);
						}
						reportRows.add(cand);
					} catch (Exception exc1) {
						reportRows.add("+");
					}
				}
			}
			start = source.indexOf("Table1=anyType{", end);
		}
	}

	/**
	 * SOAP 1.1 form of fetchReport, with the envelope's dotNet flag set. It builds GetReport with
	 * id, report_type, from_date and to_date, or GetRequestedAlarmTable with only the dates for
	 * type 5. The call goes to etap_2_service.serviceUrl with its timeout and the cookie header,
	 * and the result text is passed to parseTable. It returns "ok", the fault string for a SOAP
	 * fault, a "no report" text for any other body, or the exception message plus "!".
	 */
	final String fetchSoapReport() {
		try {
			org.ksoap2.serialization.PropertyInfo pi = new org.ksoap2.serialization.PropertyInfo();
			pi.setName(("id"));
			pi.setValue((Integer.toString(reportId)));
			org.ksoap2.serialization.PropertyInfo pi1 = new org.ksoap2.serialization.PropertyInfo();
			pi1.setName(("report_type"));
			pi1.setValue((reportCode));
			org.ksoap2.serialization.PropertyInfo pi2 = new org.ksoap2.serialization.PropertyInfo();
			pi2.setName(("from_date"));
			pi2.setValue((fromDate));
			org.ksoap2.serialization.PropertyInfo pi3 = new org.ksoap2.serialization.PropertyInfo();
			pi3.setName(("to_date"));
			pi3.setValue((toDate));
			org.ksoap2.serialization.SoapObject request;
			if (reportType == 5) {
				request = new org.ksoap2.serialization.SoapObject("http://gisserver.org/",
						"GetRequestedAlarmTable");
			} else {
				request = new org.ksoap2.serialization.SoapObject("http://gisserver.org/", "GetReport");
				request.addProperty(pi);
				request.addProperty(pi1);
			}
			request.addProperty(pi2);
			request.addProperty(pi3);

			org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = request;

			org.ksoap2.transport.HttpTransportSE androidHttpTransport = new org.ksoap2.transport.HttpTransportSE(
					etap_2_service.serviceUrl, etap_2_service.timeoutMs);
			androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

			org.ksoap2.HeaderProperty httpCookie = new org.ksoap2.HeaderProperty("Cookie", etap_2_service.cookie);
			List<org.ksoap2.HeaderProperty> headers = new ArrayList<org.ksoap2.HeaderProperty>();
			headers.add(httpCookie);
			// The result property is named after the called method with "Result" appended, so the
			// name must change together with the action.
			String sName = "GetReportResult";
			if (reportType == 5) {
				sName = "GetRequestedAlarmTableResult";
				androidHttpTransport.call(
						"http://gisserver.org/GetRequestedAlarmTable", envelope, headers);
			} else {
				androidHttpTransport.call(
						"http://gisserver.org/GetReport", envelope, headers);

			}
			String resultString = "Нет отчета??!";
			if (envelope.bodyIn instanceof org.ksoap2.serialization.SoapObject) {
				org.ksoap2.serialization.SoapObject response = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
				// parseTable scans this string form of the result, not a structured object.
				String result = response.getProperty(sName).toString();
				parseTable(result);
				resultString = "ok";
			}
			if (envelope.bodyIn instanceof org.ksoap2.SoapFault) {
				org.ksoap2.SoapFault response = (org.ksoap2.SoapFault) envelope.bodyIn;
				resultString = response.faultstring;
			}
			return resultString;
		} catch (Exception exc) {
			return exc.getLocalizedMessage() + "!";
		}
	}

	/**
	 * Loads the current parameters of object uid from GetObjParams by form POST or GET. It appends
	 * two cells per item, name then value, which matches the two-column sensor report. Children
	 * are matched by a lowercase name containing "sen", "val" or "img". The img text wraps the
	 * value in an HTML font colour, so "alarm" turns 12 into a red font tag around 12. Items with
	 * neither a name nor a value add nothing.
	 */
	public final String fetchObjParams(long uid, boolean usePost) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			if (usePost) {
				HttpPost request = new HttpPost(etap_2_service.serviceBaseUrl
						+ "GetObjParams");
				request.setHeader("Cookie", etap_2_service.cookie);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("id", Long.toString(uid)));
				request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				response = client.execute(request);
			} else {
				String url = etap_2_service.serviceBaseUrl + "GetObjParams?id="
						+ URLEncoder.encode(Long.toString(uid), "UTF-8");
				HttpGet request = new HttpGet(url);
				request.setHeader("Cookie", etap_2_service.cookie);
				response = client.execute(request);
			}

			HttpEntity respEntity = response.getEntity();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(respEntity.getContent());
			NodeList nodeList2 = doc.getElementsByTagName("ArrayOfObjParameters");

			if (nodeList2.getLength() > 0) {
				NodeList childNodeList = nodeList2.item(0).getChildNodes();
				for (int i = 0; i < childNodeList.getLength(); i++) {
					NodeList itemNodeList = childNodeList.item(i)
							.getChildNodes();
					String sensName = "";
					String sensValue = "";
					String sensColor = "";
					for (int j = 0; j < itemNodeList.getLength(); j++) {
						// An empty element has no first child and throws here. The error is
						// logged, only that field stays empty, and the item's remaining children
						// are still read.
						try {
							String tagName = itemNodeList.item(j).getNodeName()
									.toLowerCase();
							if (tagName.contains("sen")) {
								sensName = itemNodeList.item(j)
										.getFirstChild().getNodeValue().trim();
							}
							if (tagName.contains("val")) {
								sensValue = itemNodeList.item(j)
										.getFirstChild().getNodeValue().trim();
							}
							if (tagName.contains("img")) {
								sensColor = itemNodeList.item(j)
										.getFirstChild().getNodeValue().trim();
							}

						} catch (Exception exc) {
							gps_timer.logAsync("XML parser: " + exc.getLocalizedMessage(),
											84);
						}
					}
					// Colour keys are compared ignoring case; any other key leaves the value
					// without markup.
					if (sensColor.equalsIgnoreCase("norm")) {
						sensValue = "<font color='green'>" + sensValue + "</font>";
					}
					if (sensColor.equalsIgnoreCase("blue")) {
						sensValue = "<font color='blue'>" + sensValue + "</font>";
					}
					if (sensColor.equalsIgnoreCase("alarm")) {
						sensValue = "<font color='red'>" + sensValue + "</font>";
					}
					if (sensColor.equalsIgnoreCase("yellow")) {
						sensValue = "<font color='yellow'>" + sensValue + "</font>";
					}
					if (sensColor.equalsIgnoreCase("orange")) {
						sensValue = "<font color='orange'>" + sensValue + "</font>";
					}
					if (sensName.length() > 0 || sensValue.length() > 0) {
						reportRows.add(sensName);
						reportRows.add(sensValue);
					}
				}
				return "ok";
			} else {
				return "Пустой список XML!";
			}

		} catch (Exception exc) {
			return exc.getLocalizedMessage() + "!";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call goes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // DISABLE TITLE
		setContentView(com.selvetec.traker.R.layout.etap_2_report_v2);

		View myImageView = findViewById(com.selvetec.traker.R.id.imageView_menu);
		myImageView.setOnClickListener(new OptionsMenuClickListener(this));

		titleView = (TextView) findViewById(com.selvetec.traker.R.id.textView_PageTitle);

		// Any failure finding or setting these views is swallowed so the screen still opens.
		// Server index 34 swaps in other logo and bar images.
		try { // другие картинки для сервера 34
			ImageView logoView = (ImageView) findViewById(com.selvetec.traker.R.id.imageView_logo);
			logoView.setOnClickListener(new HomeClickListener(this));
			if (home.serverIndex == 34) {
				logoView.setImageResource(com.selvetec.traker.R.drawable.icon_sheriff);
				ImageView bar = (ImageView) findViewById(com.selvetec.traker.R.id.imageView_barLon);
				bar.setImageResource(com.selvetec.traker.R.drawable.bar_sheriff);
			}
		} catch (Exception exc) {
		}

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new ItemClickListener(this));
		uiHandler = new Handler();

		refreshTimer = new Timer();
		// The first run comes after 1 ms, then one every second until onDestroy cancels the timer.
		refreshTimer.schedule(new RefreshTimerTask(this), 1, 1000);

		// If the saved state holds a positive column count and a non-empty cell list, the report
		// is shown as it was, with no picker and no new request. Otherwise everything below
		// rebuilds from reportType.
		if (savedInstanceState != null && savedInstanceState.keySet() != null) {
			// прочитать сохраненное
			if (savedInstanceState.keySet().contains("report_col_count")) {
				columnCount = savedInstanceState.getInt("report_col_count");
			}

			if (savedInstanceState.keySet().contains("report_list")) {
				reportRows = savedInstanceState.getStringArrayList("report_list");
			}

			if (savedInstanceState.keySet().contains("skip_columns")) {
				skippedColumns = (ArrayList) savedInstanceState.get("skip_columns");
			}
			if (columnCount > 0 && (reportRows != null && reportRows.size() > 0)) {
				return;
			}
		}

		// All types except 99 open the start-time picker; the sensor report instead starts loading
		// in its case below.
		if (reportType != 99) { // отчеты со временем
			showDateTimePicker(0);
		}
		// New lists. The header cells added below form row 0, one per column, so their count must
		// equal the columnCount set in the same case.
		reportRows = new ArrayList();
		skippedColumns = new ArrayList();
		switch (reportType) {
		case 1: {// дистанция
			reportCode = "dist";
			titleView.setText(getString(com.selvetec.traker.R.string.dialog_report_probeg));
			columnCount = 5;
			// The control-server setting picks the header set: the listed values get address,
			// arrival and departure columns, and any other value gets per-day summary columns.
			// Both sets have five cells.
			if (prefs.getControlServers(this) == 2
					|| prefs.getControlServers(this) == 4
					|| prefs.getControlServers(this) == 5
					|| prefs.getControlServers(this) == 6
					|| prefs.getControlServers(this) == 22) {
				reportRows.add("Адрес");
				reportRows.add("Пробег,\nкм");
				reportRows.add("Прибытие");
				reportRows.add("Отправление");
				reportRows.add("Стоянка");
			} else {
				reportRows.add("День");
				reportRows.add("Пробег,\nкм");
				reportRows.add("Время\nдвиж.");
				reportRows.add("Время\nпрост.");
				reportRows.add("Сред.\nскор.");
			}
			break;
		}
		case 4: {// заправки
			reportCode = "fueling";
			titleView.setText(getString(com.selvetec.traker.R.string.dialog_report_fueling));
			columnCount = 4;
			reportRows.add("День,\nвремя");
			reportRows.add("Действие");
			reportRows.add("Объем,\nл");
			reportRows.add("Адрес");
			break;
		}
		case 3: { // топливо
			reportCode = "fuel";
			titleView.setText(getString(com.selvetec.traker.R.string.dialog_report_fuel));
			columnCount = 8;
			reportRows.add("День");
			reportRows.add("Расход,\nДУТ №1");
			reportRows.add("Расход,\nДУТ №2");
			reportRows.add("Расход,\nнорма");
			reportRows.add("Расход,\nДРТ");
			reportRows.add("Расход,\nCAN");
			reportRows.add("Пробег,\nкм");
			reportRows.add("Время\nдвиж.");
			break;
		}
		case 2: { // стоянка
			reportCode = "parking";
			titleView.setText(getString(com.selvetec.traker.R.string.dialog_report_parking));
			columnCount = 4;
			reportRows.add("Время\nнач.");
			reportRows.add("Время\nоконч.");
			reportRows.add("Длит.\nстоянки");
			reportRows.add("Адрес");
			break;
		}
		case 5: { // тревоги
			reportCode = "alarm";
			titleView.setText(getString(com.selvetec.traker.R.string.dialog_report_alarm));
			columnCount = 6;
			reportRows.add("Критич.");
			reportRows.add("Имя");
			reportRows.add("Датчик");
			reportRows.add("Время\nнач.");
			reportRows.add("Время\nоконч.");
			reportRows.add("Текст");
			break;
		}
		// No header cells and 0 columns here; fetchReport later sets columnCount from the
		// response.
		case 6: { // динамическое число колонок
			reportCode = "sens";
			titleView.setText(getString(com.selvetec.traker.R.string.dialog_report_sens));
			columnCount = 0;
			break;
		}
		// Two columns, matching the name and value pair that fetchObjParams appends per item.
		// There is no date range, so loading starts at once.
		case 99: { // датчики
			columnCount = 2;
			reportRows.add("Датчик");
			reportRows.add("Значение");
			startLoading();
			break;
		}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.selvetec.traker.R.menu.menu_report, menu);
		return true;
	}

	/**
	 * The column filter lists the first columnCount cells (the header row) as checkboxes,
	 * unchecked where the index is in skippedColumns. Both dialog listeners receive the same list
	 * instance as skippedColumns. When fewer cells than columns exist, a message is shown instead.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case com.selvetec.traker.R.string.skin: { // настройка отчета - если
													// отключить не нужные
													// колонки
			if (reportRows != null && reportRows.size() >= columnCount) {
				CharSequence[] s1 = new CharSequence[columnCount];
				final boolean[] checked = new boolean[columnCount];
				final ArrayList skip = skippedColumns;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle(getString(R.string.dialog_select_report));
				for (int i = 0; i < columnCount; i++) {
					s1[i] = (CharSequence) reportRows.get(i);
					checked[i] = true;
					if (skip.contains(i)) {
						checked[i] = false;
					}
				}
				builder1.setMultiChoiceItems(s1, checked,
						new MultiChoiceListener(this, skip));
				builder1.setPositiveButton(
						getString(android.R.string.ok),
						new ColumnFilterListener(this, skip));
				builder1.setNegativeButton(
						com.selvetec.traker.R.string.menu_exit,
						new NoOpDialogListener(this));
				builder1.show();
			} else {
				AppUtils.showMessage(this, getString(R.string.dialog_select_report), false);
			}
			ret = true;
			break;
		}
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the repeating task so it does not keep running after the activity is
		// destroyed.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("report_col_count", columnCount);
		outState.putStringArrayList("report_list", (ArrayList) reportRows);
		outState.putIntegerArrayList("skip_columns", skippedColumns);
	}
}
