package com.selvetec.traker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvetec.balloon.ItemizedBalloonOverlay;
import com.selvetec.tiles.BingMapTileSource;
import com.selvetec.tiles.LocalDbTileSource;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * osmdroid map of one object of the controller: its last position, its route and parking points for
 * a period (RouteSyncTask: connect, refresh, route, parking, mileage, disconnect; drawn by
 * RouteOverlay/RouteDrawTask), and the route points as balloons. Tile source by mapSource: 0
 * OpenStreetMap, 1 Bing, 2 offline .sqlitedb maps, 3 Visicom; Mapia from the menu.
 */
public class etap_2_newopenmap extends Activity {

	/** Object shown (ID of SOAP_GetAllObjects); negative ids are the trade screens' own maps. */
	public static long objectId = 0;
	public static double latitude = 0, longitude = 0;
	public static double lastLatitude = 0, lastLongitude = 0;
	/** Last text of the object from the server (or the filter of the trade maps). */
	public static String lastMessage = "";
	/** 0 OpenStreetMap, 1 Bing, 2 offline, 3 Visicom. */
	public static int mapSource = 0;
	/** Route editing mode of the trade route map (0 = off). */
	public static int chainEditing = 0;

	MapView mapView = null;
	Bitmap markerBitmap = null;
	GeoPoint startPoint = null, endPoint = null;
	RouteDrawTask routeTask = null;
	public String fromDate = "", toDate = "";
	TextView mapInfoView = null;
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etap_2_newopenmap);
		if (AppUtils.dbHelper == null)
			AppUtils.dbHelper = new SelvetecDbHelper(getApplicationContext());
		mapView = (MapView) findViewById(R.id.mapview);
		mapInfoView = (TextView) findViewById(R.id.textView_mapInfo);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		setTileSource();
		// overlay 0 draws the route bitmap, 2 holds the balloons (RouteDrawTask reads index 2)
		mapView.getOverlays().add(new RouteOverlay(this, this));
		mapView.getOverlays().add(new ScaleBarOverlay(this));
		mapView.getOverlays().add(new ItemizedBalloonOverlay(this));
		mapView.getController().setZoom(15);
		if (latitude != 0 || longitude != 0)
			mapView.getController().setCenter(new GeoPoint(latitude, longitude));
		lastLatitude = latitude;
		lastLongitude = longitude;
		// a plan route of the trade screens ("lon,lat;lon,lat;..."): drawn as the route, without parking
		String route = getIntent().getStringExtra("ROUTE");
		if (route != null && route.length() > 0) {
			List<ParkingSpot> points = new ArrayList<ParkingSpot>();
			for (String pair : route.split(";")) {
				String[] xy = pair.trim().split(",");
				if (xy.length < 2)
					continue;
				try {
					ParkingSpot spot = new ParkingSpot();
					spot.index = (int) objectId;
					spot.longitude = Double.parseDouble(xy[0].trim());
					spot.latitude = Double.parseDouble(xy[1].trim());
					points.add(spot);
				} catch (NumberFormatException e) {
					gps_timer.logAsync("Ош.точки маршрута: " + pair, 0);
				}
			}
			double[] bounds = etap_2_service.saveRoute(points);
			if (bounds != null) {
				fromDate = "ROUTE";
				toDate = "ROUTE";
				zoomToBounds(bounds);
			}
		}
		if (lastMessage != null && lastMessage.length() > 0 && objectId >= 0) {
			mapInfoView.setText(lastMessage);
			mapInfoView.setVisibility(View.VISIBLE);
		} else {
			mapInfoView.setVisibility(View.INVISIBLE);
		}
	}

	private void setTileSource() {
		switch (mapSource) {
		case 1:
			final String key = PreferenceManager.getDefaultSharedPreferences(this).getString("MAPS_BING_KEY", "");
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				public void run() {
					try {
						BingMapTileSource.metadataBase = prefs_maps.getTileUrl(etap_2_newopenmap.this, "MAPS_BING_METADATA_URL", BingMapTileSource.metadataBase);
						BingMapTileSource.initMetaData(key);
						handler.post(new Runnable() {
							public void run() {
								mapView.setTileSource(new BingMapTileSource("Bing", null));
								mapView.invalidate();
							}
						});
					} catch (Throwable e) {
						gps_timer.logAsync("Bing: " + e.getLocalizedMessage(), 0);
					}
				}
			}).start();
			mapView.setTileSource(osmTiles());
			break;
		case 2:
			mapView.setTileSource(new LocalDbTileSource("LocalDb", this, 1, 17));
			break;
		case 3:
			mapView.setTileSource(new XYTileSource("Visicom", null, 1, 19, 256, ".png",
					prefs_maps.getTileUrl(this, "MAPS_VISICOM_URL", "http://tms.visicom.ua/2.0.0/planet3/base_ru/")));
			break;
		default:
			mapView.setTileSource(osmTiles());
			break;
		}
	}

	/** OpenStreetMap tiles (Mapnik), from the server of the setting MAPS_OSM_URL when it is set. */
	private org.osmdroid.tileprovider.tilesource.ITileSource osmTiles() {
		String url = prefs_maps.getTileUrl(this, "MAPS_OSM_URL", "");
		if (url.length() == 0)
			return TileSourceFactory.MAPNIK;
		return new XYTileSource("Mapnik", null, 0, 18, 256, ".png", url);
	}

	/** Pixel of a point inside the bitmap that covers the screen (its top left corner is pixel 0,0). */
	static Point geoToPixel(GeoPoint point, MapView.Projection projection) {
		Point p = projection.toMapPixels(point, null);
		Point origin = projection.toMapPixels(projection.fromPixels(0, 0), null);
		return new Point(p.x - origin.x, p.y - origin.y);
	}

	/** Fits the map to the route bounds {minLon, maxLon, minLat, maxLat}; 666 = no route. */
	public void zoomToBounds(double[] bounds) {
		if (bounds == null || bounds[0] == 666 || bounds[2] == 666)
			return;
		int latSpan = (int) ((bounds[3] - bounds[2]) * 1E6);
		int lonSpan = (int) ((bounds[1] - bounds[0]) * 1E6);
		mapView.getController().zoomToSpan(Math.max(latSpan, 1000), Math.max(lonSpan, 1000));
		mapView.getController().setCenter(new GeoPoint((bounds[2] + bounds[3]) / 2, (bounds[0] + bounds[1]) / 2));
		markerBitmap = null;
		mapView.invalidate();
	}

	/** Route over HTTP GET/POST: route points into SOAP_GetRoute, parking zones, length; "ok minLon maxLon minLat maxLat". */
	static String fetchRoute(etap_2_newopenmap activity, boolean post) {
		return etap_2_service.getRouteReport(activity.getApplicationContext(), post, (int) objectId, activity.fromDate, activity.toDate);
	}

	/** Parking report over HTTP GET/POST into etap_2_service.routePoints; "ok". */
	static String fetchReport(etap_2_newopenmap activity, boolean post) {
		try {
			String xml = httpReport("parking", activity.fromDate, activity.toDate, post);
			return parseParking(xml);
		} catch (Exception e) {
			return e.getLocalizedMessage() + "!";
		}
	}

	/** Route over SOAP (GetReport, report_type route). */
	String requestRoute() {
		try {
			String xml = String.valueOf(soapReport("route"));
			if (xml == null || !xml.trim().startsWith("<"))
				return xml == null ? "-" : xml;
			Document doc = parseXml(xml);
			NodeList data = doc.getElementsByTagName("data");
			if (data.getLength() > 0 && data.item(0).getAttributes().getNamedItem("length") != null)
				etap_2_service.reportValue = data.item(0).getAttributes().getNamedItem("length").getNodeValue();
			readZones(doc);
			NodeList points = doc.getElementsByTagName("p");
			List<ParkingSpot> route = new ArrayList<ParkingSpot>();
			for (int i = 0; i < points.getLength(); i++) {
				NamedNodeMap a = points.item(i).getAttributes();
				ParkingSpot spot = new ParkingSpot();
				spot.index = (int) objectId;
				spot.name = (String) DateFormat.format("dd.MM.yy kk:mm:ss", Long.parseLong(a.getNamedItem("t").getNodeValue()) * 1000);
				spot.longitude = Double.parseDouble(a.getNamedItem("y").getNodeValue().trim().replace(",", "."));
				spot.latitude = Double.parseDouble(a.getNamedItem("x").getNodeValue().trim().replace(",", "."));
				spot.speed = Double.parseDouble(a.getNamedItem("s").getNodeValue().trim().replace(",", "."));
				route.add(spot);
			}
			double[] bounds = etap_2_service.saveRoute(route);
			if (bounds == null)
				return getString(R.string.no_route_data_loads) + "\n (" + fromDate + " - " + toDate + ")";
			return "ok " + Double.toString(bounds[0]) + " " + Double.toString(bounds[1]) + " " + Double.toString(bounds[2]) + " " + Double.toString(bounds[3]);
		} catch (Exception e) {
			return e.getLocalizedMessage() + "!";
		}
	}

	/** Parking report over SOAP: rows Table1 {A1 start, A2 end, A3 duration, A4 address, A5 lon, A6 lat}. */
	String requestReport() {
		try {
			Object result = soapReport("parking");
			if (!(result instanceof org.ksoap2.serialization.SoapObject))
				return String.valueOf(result);
			List<String[]> rows = new ArrayList<String[]>();
			collectRows((org.ksoap2.serialization.SoapObject) result, rows);
			return saveParking(rows);
		} catch (Exception e) {
			return e.getLocalizedMessage() + "!";
		}
	}

	/** Finds the Table1 rows in a SOAP answer (also inside a data set) as {A1..A6}. */
	private static void collectRows(org.ksoap2.serialization.SoapObject obj, List<String[]> rows) {
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			Object value = obj.getProperty(i);
			if (!(value instanceof org.ksoap2.serialization.SoapObject))
				continue;
			org.ksoap2.serialization.SoapObject child = (org.ksoap2.serialization.SoapObject) value;
			if ("Table1".equals(obj.getPropertyInfo(i).getName())) {
				String[] row = new String[6];
				for (int k = 0; k < 6; k++)
					row[k] = child.hasProperty("A" + (k + 1)) ? String.valueOf(child.getProperty("A" + (k + 1))) : "";
				rows.add(row);
			} else {
				collectRows(child, rows);
			}
		}
	}

	/** Parking rows into etap_2_service.routePoints (rows without coordinates are left out); "ok". */
	private static String saveParking(List<String[]> rows) {
		List<ParkingSpot> spots = new ArrayList<ParkingSpot>();
		for (String[] row : rows) {
			try {
				ParkingSpot spot = new ParkingSpot();
				spot.name = row[0] + (row[3].length() > 0 ? " " + row[3] : "");
				spot.longitude = Double.parseDouble(row[4].trim().replace(",", "."));
				spot.latitude = Double.parseDouble(row[5].trim().replace(",", "."));
				spots.add(spot);
			} catch (Exception e) {
			}
		}
		if (spots.size() > 0)
			etap_2_service.routePoints = spots;
		return "ok";
	}

	/** GetReport over SOAP; the GetReportResult (text or table), or the fault text. */
	private Object soapReport(String type) throws Exception {
		org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject("http://gisserver.example/", "GetReport");
		String[][] values = { { "id", Long.toString(objectId) }, { "report_type", type }, { "from_date", fromDate }, { "to_date", toDate } };
		for (String[] v : values) {
			org.ksoap2.serialization.PropertyInfo info = new org.ksoap2.serialization.PropertyInfo();
			info.setName(v[0]);
			info.setValue(v[1]);
			request.addProperty(info);
		}
		org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.bodyOut = request;
		org.ksoap2.transport.HttpTransportSE transport = new org.ksoap2.transport.HttpTransportSE(etap_2_service.serviceUrl, etap_2_service.timeoutMs);
		transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		List<org.ksoap2.HeaderProperty> headers = new ArrayList<org.ksoap2.HeaderProperty>();
		headers.add(new org.ksoap2.HeaderProperty("Cookie", etap_2_service.cookie));
		transport.call("http://gisserver.example/GetReport", envelope, headers);
		if (envelope.bodyIn instanceof org.ksoap2.SoapFault)
			return ((org.ksoap2.SoapFault) envelope.bodyIn).faultstring;
		org.ksoap2.serialization.SoapObject response = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
		if (response == null || !response.hasProperty("GetReportResult"))
			return "Сервер вернул пустой SOAP!";
		return response.getProperty("GetReportResult");
	}

	/** GetReport over HTTP GET or POST (form fields) to the service base URL, with the session cookie. */
	private static String httpReport(String type, String from, String to, boolean post) throws Exception {
		org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
		org.apache.http.HttpResponse response;
		if (post) {
			org.apache.http.client.methods.HttpPost request = new org.apache.http.client.methods.HttpPost(etap_2_service.serviceBaseUrl + "GetReport");
			request.setHeader("Cookie", etap_2_service.cookie);
			List<org.apache.http.NameValuePair> pairs = new ArrayList<org.apache.http.NameValuePair>();
			pairs.add(new org.apache.http.message.BasicNameValuePair("id", Long.toString(objectId)));
			pairs.add(new org.apache.http.message.BasicNameValuePair("report_type", type));
			pairs.add(new org.apache.http.message.BasicNameValuePair("from_date", from));
			pairs.add(new org.apache.http.message.BasicNameValuePair("to_date", to));
			request.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(pairs, "UTF-8"));
			response = client.execute(request);
		} else {
			String url = etap_2_service.serviceBaseUrl + "GetReport?id=" + java.net.URLEncoder.encode(Long.toString(objectId), "UTF-8")
					+ "&report_type=" + java.net.URLEncoder.encode(type, "UTF-8")
					+ "&from_date=" + java.net.URLEncoder.encode(from, "UTF-8")
					+ "&to_date=" + java.net.URLEncoder.encode(to, "UTF-8");
			org.apache.http.client.methods.HttpGet request = new org.apache.http.client.methods.HttpGet(url);
			request.setHeader("Cookie", etap_2_service.cookie);
			response = client.execute(request);
		}
		return org.apache.http.util.EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	private static Document parseXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	private static void readZones(Document doc) {
		NodeList zones = doc.getElementsByTagName("zone");
		etap_2_service.routePoints = new ArrayList<ParkingSpot>();
		for (int i = 0; i < zones.getLength(); i++) {
			NamedNodeMap a = zones.item(i).getAttributes();
			ParkingSpot spot = new ParkingSpot();
			spot.name = a.getNamedItem("time").getNodeValue();
			spot.longitude = Double.parseDouble(a.getNamedItem("lng").getNodeValue().trim().replace(",", "."));
			spot.latitude = Double.parseDouble(a.getNamedItem("lat").getNodeValue().trim().replace(",", "."));
			etap_2_service.routePoints.add(spot);
		}
	}

	/** HTTP parking answer: ReportSet of Table1 rows A1..A6. */
	private static String parseParking(String xml) throws Exception {
		if (xml == null || !xml.trim().startsWith("<"))
			return xml == null ? "-" : xml.replaceAll("\\<.*?\\>", "").trim();
		NodeList tables = parseXml(xml).getElementsByTagName("Table1");
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < tables.getLength(); i++) {
			String[] row = new String[] { "", "", "", "", "", "" };
			NodeList cells = tables.item(i).getChildNodes();
			for (int j = 0; j < cells.getLength(); j++) {
				String name = cells.item(j).getNodeName();
				if (name.length() == 2 && (name.charAt(0) == 'A' || name.charAt(0) == 'a') && name.charAt(1) >= '1' && name.charAt(1) <= '6')
					row[name.charAt(1) - '1'] = cells.item(j).getTextContent().trim();
			}
			rows.add(row);
		}
		return saveParking(rows);
	}

	/** Loads the route of the object from the start of the day (or the last 24 h) until now. */
	void loadRoute(boolean wholeDay) {
		Calendar c = Calendar.getInstance();
		toDate = (String) DateFormat.format("dd.MM.yy kk:mm", c.getTimeInMillis());
		if (wholeDay) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
		} else {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		fromDate = (String) DateFormat.format("dd.MM.yy kk:mm", c.getTimeInMillis());
		new RouteSyncTask(this, (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showMapiaDialog() {
		RadioGroup group = new RadioGroup(this);
		RadioButton ru = new RadioButton(this);
		RadioButton ua = new RadioButton(this);
		RadioButton en = new RadioButton(this);
		ru.setText("RU");
		ua.setText("UA");
		en.setText("EN");
		group.addView(ru);
		group.addView(ua);
		group.addView(en);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getString(R.string.h2_map_mapia));
		b.setView(group);
		b.setPositiveButton("OK", new MapiaTypeListener(this, ru, ua, en));
		b.setNegativeButton(R.string.menu_exit, new EmptyClickListener(this));
		b.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_newopenmap, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.h2_map_route_today:
			loadRoute(true);
			return true;
		case R.string.h2_map_route_period:
			loadRoute(false);
			return true;
		case R.string.h2_map_mapia:
			showMapiaDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		if (routeTask != null)
			routeTask.keepRunning = false;
		if (markerBitmap != null)
			markerBitmap.recycle();
		markerBitmap = null;
		super.onDestroy();
	}
}
