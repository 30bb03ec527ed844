package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the fleet monitoring ("control") server of the controller screens (etap_2, etap_2_service,
 * etap_2_report, etap_2_newopenmap): the ASP.NET web service /WebServer/Service1.asmx, reached over SOAP 1.1
 * (POST to /WebServer/Service1.asmx, SOAPAction http://gisserver.example/&lt;Method&gt;) and over HTTP GET or
 * form POST (/WebServer/Service1.asmx/&lt;Method&gt;). Point the app at it with PREFERENCES_CONTROL_SERVERS=99 and
 * PREFERENCES_CONTROL_HOST={@link #host()}.
 *
 * It answers from the objects, route points, parking stops, events, sensor values and report rows it is
 * given: ConnectToServer (login/pass, session cookie), Disconnect, GetAllObjects / UpdateObjectsInfo
 * (ObjTree list), GetObjInfo, GetAllObjInfo, GetReport (route: the XML of the points and stops in the
 * period with the length; dist: one row per day with km, moving and standing time, average speed and an
 * "Итого" row; parking: the stops in the period; other types: the rows given for them),
 * GetRequestedAlarmTable (events in the period) and GetObjParams (sensors). Every call but ConnectToServer
 * needs the session cookie. Each call is kept ({@link #getCalls()}).
 */
public class MonitoringServerStandIn implements AutoCloseable {

    public static final String NS = "http://gisserver.example/";
    private static final String PATH = "/WebServer/Service1.asmx";

    /** One object (vehicle) of the fleet. */
    public static final class Obj {
        public final int id;
        public String name, group, image = "norm";
        public double lon, lat;
        public String lastTime = "";
        final List<double[]> route = new ArrayList<double[]>();          // {timeSec, lon, lat, speed}
        final List<Object[]> stops = new ArrayList<Object[]>();          // {startMs, endMs, address, lon, lat}
        final List<String[]> params = new ArrayList<String[]>();         // {name, value, img}
        final Map<String, List<String[]>> rows = new LinkedHashMap<String, List<String[]>>();

        Obj(int id) {
            this.id = id;
        }
    }

    /** One call received: method, protocol ("SOAP", "GET", "POST") and parameters. */
    public static final class Call {
        public final String method, protocol;
        public final Map<String, String> params;

        Call(String method, String protocol, Map<String, String> params) {
            this.method = method;
            this.protocol = protocol;
            this.params = params;
        }
    }

    private final HttpServer http;
    private final Map<Integer, Obj> objects = Collections.synchronizedMap(new LinkedHashMap<Integer, Obj>());
    private final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private volatile String login = "demo", password = "demo";

    public MonitoringServerStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** host:port for PREFERENCES_CONTROL_HOST. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void setCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Obj addObject(int id, String name, String group, double lon, double lat, String image, String lastTime) {
        Obj o = new Obj(id);
        o.name = name;
        o.group = group;
        o.lon = lon;
        o.lat = lat;
        o.image = image;
        o.lastTime = lastTime;
        objects.put(id, o);
        return o;
    }

    /** A point of the object's track (the object moves to the newest point). */
    public void addRoutePoint(int id, long timeMillis, double lon, double lat, double speedKmh) {
        Obj o = objects.get(id);
        synchronized (o) {
            if (o.route.stream().allMatch(p -> p[0] <= timeMillis / 1000L)) {
                o.lon = lon;
                o.lat = lat;
            }
            o.route.add(new double[] { timeMillis / 1000L, lon, lat, speedKmh });
        }
    }

    public void addStop(int id, long startMillis, long endMillis, String address, double lon, double lat) {
        Obj o = objects.get(id);
        synchronized (o) {
            o.stops.add(new Object[] { startMillis, endMillis, address, lon, lat });
        }
    }

    public void addParam(int id, String name, String value, String img) {
        Obj o = objects.get(id);
        synchronized (o) {
            o.params.add(new String[] { name, value, img });
        }
    }

    /** A row of a report kept as given (fuel, fueling, sens ...): cells A1, A2, ... */
    public void addReportRow(int id, String reportType, String... cells) {
        Obj o = objects.get(id);
        synchronized (o) {
            List<String[]> list = o.rows.get(reportType);
            if (list == null)
                o.rows.put(reportType, list = new ArrayList<String[]>());
            list.add(cells);
        }
    }

    /** An event: priority "I", "S" or "C". */
    public void addEvent(int eventId, int objectId, String priority, String sensor, long startMillis, long endMillis,
                         String message, double lon, double lat, String address, boolean needAlert) {
        events.add(new Object[] { eventId, objectId, priority, sensor, startMillis, endMillis, message, lon, lat, address, needAlert });
    }

    public List<Call> getCalls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** Names of the methods called, in order. */
    public List<String> getMethods() {
        List<String> list = new ArrayList<String>();
        for (Call c : getCalls())
            list.add(c.method);
        return list;
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String session = sessionOf(ex.getRequestHeaders().getFirst("Cookie"));
            if (path.equals(PATH) || path.equals(PATH + "/")) {
                handleSoap(ex, body, session);
            } else {
                String method = path.substring(PATH.length() + 1);
                Map<String, String> params = new LinkedHashMap<String, String>();
                parseQuery(ex.getRequestURI().getRawQuery(), params);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                    parseQuery(new String(body, StandardCharsets.UTF_8), params);
                calls.add(new Call(method, ex.getRequestMethod().toUpperCase(Locale.ROOT), params));
                handleHttp(ex, method, params, session);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static String sessionOf(String cookie) {
        if (cookie == null)
            return null;
        for (String part : cookie.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith("ASP.NET_SessionId="))
                return p.substring("ASP.NET_SessionId=".length());
        }
        return null;
    }

    private boolean loggedIn(String session) {
        return session != null && sessions.contains(session);
    }

    private String newSession(HttpExchange ex) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.add(id);
        ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + id + "; path=/; HttpOnly");
        return id;
    }

    private void handleHttp(HttpExchange ex, String method, Map<String, String> p, String session) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
        if (method.equals("ConnectToServer")) {
            if (login.equals(p.get("login")) && password.equals(p.get("pass"))) {
                newSession(ex);
                send(ex, 200, xmlType(), xml + stringElement("ok"));
            } else {
                send(ex, 200, xmlType(), xml + stringElement("Неверный логин или пароль"));
            }
            return;
        }
        if (!loggedIn(session)) {
            send(ex, 200, xmlType(), xml + stringElement("Сессия не открыта"));
            return;
        }
        if (method.equals("Disconnect")) {
            sessions.remove(session);
            send(ex, 200, xmlType(), xml + "<string xmlns=\"" + NS + "\" />");
        } else if (method.equals("GetAllObjects") || method.equals("UpdateObjectsInfo")) {
            StringBuilder sb = new StringBuilder(xml).append("<ArrayOfObjTree xmlns=\"" + NS + "\">");
            for (Obj o : objectList())
                sb.append("<ObjTree><ID>").append(o.id).append("</ID><Name>").append(esc(o.name))
                  .append("</Name><Group>").append(esc(o.group)).append("</Group><Image>").append(esc(o.image))
                  .append("</Image><Lon>").append(o.lon).append("</Lon><Lat>").append(o.lat).append("</Lat></ObjTree>");
            send(ex, 200, xmlType(), sb.append("</ArrayOfObjTree>").toString());
        } else if (method.equals("GetAllObjInfo")) {
            Obj o = objects.get(parseInt(p.get("id")));
            if (o == null) {
                send(ex, 200, xmlType(), xml + "<AllObjInfo xmlns=\"" + NS + "\" />");
                return;
            }
            send(ex, 200, xmlType(), xml + "<AllObjInfo xmlns=\"" + NS + "\"><Lon>" + o.lon + "</Lon><Lat>" + o.lat
                    + "</Lat><Stat>" + esc(o.image) + "</Stat><LT>" + esc(o.lastTime) + "</LT></AllObjInfo>");
        } else if (method.equals("GetObjInfo")) {
            Obj o = objects.get(parseInt(p.get("id")));
            send(ex, 200, xmlType(), xml + stringElement(o == null ? "" : "LT=" + o.lastTime + ";"));
        } else if (method.equals("GetReport")) {
            Obj o = objects.get(parseInt(p.get("id")));
            String type = String.valueOf(p.get("report_type"));
            long from = parseDate(p.get("from_date"), 0L), to = parseDate(p.get("to_date"), Long.MAX_VALUE);
            if (o == null) {
                send(ex, 200, xmlType(), xml + stringElement("Нет объекта"));
            } else if (type.equals("route")) {
                send(ex, 200, xmlType(), routeXml(o, from, to));
            } else {
                StringBuilder sb = new StringBuilder(xml).append("<ReportSet xmlns=\"" + NS + "\">");
                for (String[] row : reportRows(o, type, from, to))
                    sb.append(tableXml(row, null));
                send(ex, 200, xmlType(), sb.append("</ReportSet>").toString());
            }
        } else if (method.equals("GetRequestedAlarmTable")) {
            long from = parseDate(p.get("from_date"), 0L), to = parseDate(p.get("to_date"), Long.MAX_VALUE);
            StringBuilder sb = new StringBuilder(xml).append("<AlarmSet xmlns=\"" + NS + "\">");
            for (Object[] e : eventList(from, to))
                sb.append(tableXml(alarmCells(e), alarmExtra(e)));
            send(ex, 200, xmlType(), sb.append("</AlarmSet>").toString());
        } else if (method.equals("GetObjParams")) {
            Obj o = objects.get(parseInt(p.get("id")));
            StringBuilder sb = new StringBuilder(xml).append("<ArrayOfObjParameters xmlns=\"" + NS + "\">");
            if (o != null)
                synchronized (o) {
                    for (String[] s : o.params)
                        sb.append("<ObjParameters><SensName>").append(esc(s[0])).append("</SensName><Value>")
                          .append(esc(s[1])).append("</Value><Img>").append(esc(s[2])).append("</Img></ObjParameters>");
                }
            send(ex, 200, xmlType(), sb.append("</ArrayOfObjParameters>").toString());
        } else {
            send(ex, 404, "text/plain", "unknown method " + method);
        }
    }

    private void handleSoap(HttpExchange ex, byte[] body, String session) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
        Element bodyEl = child(doc.getDocumentElement(), "Body");
        Element req = child(bodyEl, null);
        String method = req.getLocalName();
        String ns = req.getNamespaceURI() == null ? NS : req.getNamespaceURI();
        Map<String, String> p = new LinkedHashMap<String, String>();
        NodeList nl = req.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                p.put(nl.item(i).getLocalName(), nl.item(i).getTextContent());
        calls.add(new Call(method, "SOAP", p));

        String result;
        if (method.equals("ConnectToServer")) {
            if (login.equals(p.get("login")) && password.equals(p.get("pass"))) {
                newSession(ex);
                result = esc("ok");
            } else {
                result = esc("Неверный логин или пароль");
            }
        } else if (!loggedIn(session)) {
            soapFault(ex, "Сессия не открыта");
            return;
        } else if (method.equals("Disconnect")) {
            sessions.remove(session);
            result = "ok";
        } else if (method.equals("GetAllObjects") || method.equals("UpdateObjectsInfo")) {
            StringBuilder sb = new StringBuilder();
            for (Obj o : objectList())
                sb.append("<ObjTree><ID>").append(o.id).append("</ID><Direction>0</Direction><name>").append(esc(o.name))
                  .append("</name><group>").append(esc(o.group)).append("</group><image>").append(esc(o.image))
                  .append("</image><Lon>").append(o.lon).append("</Lon><Lat>").append(o.lat).append("</Lat></ObjTree>");
            result = sb.toString();
        } else if (method.equals("GetAllObjInfo")) {
            Obj o = objects.get(parseInt(p.get("id")));
            result = o == null ? "" : "<lon>" + o.lon + "</lon><lat>" + o.lat + "</lat><stat>" + esc(o.image)
                    + "</stat><lt>" + esc(o.lastTime) + "</lt>";
        } else if (method.equals("GetObjInfo")) {
            Obj o = objects.get(parseInt(p.get("id")));
            result = o == null ? "" : esc("LT=" + o.lastTime + ";");
        } else if (method.equals("GetReport")) {
            Obj o = objects.get(parseInt(p.get("id")));
            String type = String.valueOf(p.get("report_type"));
            long from = parseDate(p.get("from_date"), 0L), to = parseDate(p.get("to_date"), Long.MAX_VALUE);
            if (o == null) {
                result = esc("Нет объекта");
            } else if (type.equals("route")) {
                result = esc(routeXml(o, from, to));
            } else {
                StringBuilder sb = new StringBuilder();
                for (String[] row : reportRows(o, type, from, to))
                    sb.append(tableXml(row, null));
                result = sb.toString();
            }
        } else if (method.equals("GetRequestedAlarmTable")) {
            long from = parseDate(p.get("from_date"), 0L), to = parseDate(p.get("to_date"), Long.MAX_VALUE);
            StringBuilder sb = new StringBuilder();
            for (Object[] e : eventList(from, to))
                sb.append(tableXml(alarmCells(e), alarmExtra(e)));
            result = sb.toString();
        } else {
            soapFault(ex, "Unknown method " + method);
            return;
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + result + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", envelope);
    }

    private void soapFault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode>"
                + "<faultstring>" + esc(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    // ---------------------------------------------------------------- data

    private List<Obj> objectList() {
        synchronized (objects) {
            return new ArrayList<Obj>(objects.values());
        }
    }

    private List<Object[]> eventList(long from, long to) {
        List<Object[]> list = new ArrayList<Object[]>();
        synchronized (events) {
            for (Object[] e : events)
                if ((Long) e[4] >= from && (Long) e[4] <= to)
                    list.add(e);
        }
        return list;
    }

    private static final SimpleDateFormat FULL = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    private static synchronized String full(long ms) {
        return FULL.format(new Date(ms));
    }

    private String[] alarmCells(Object[] e) {
        Obj o = objects.get((Integer) e[1]);
        return new String[] { (String) e[2], o == null ? "" : o.name, (String) e[3], full((Long) e[4]),
                (Long) e[5] > 0 ? full((Long) e[5]) : "-", (String) e[6] };
    }

    private static String alarmExtra(Object[] e) {
        return "<id>" + e[0] + "</id><avto_id>" + e[1] + "</avto_id><longitude>" + e[7] + "</longitude><latitude>" + e[8]
                + "</latitude><address>" + esc(e[9] == null ? "-" : (String) e[9]) + "</address><need_alert>"
                + (((Boolean) e[10]) ? 1 : 0) + "</need_alert>";
    }

    private static String tableXml(String[] cells, String extra) {
        StringBuilder sb = new StringBuilder("<Table1>");
        for (int i = 0; i < cells.length; i++)
            if (cells[i] != null && cells[i].length() > 0) // an empty cell is left out, as a data set leaves out nulls
                sb.append("<A").append(i + 1).append('>').append(esc(cells[i])).append("</A").append(i + 1).append('>');
        if (extra != null)
            sb.append(extra);
        return sb.append("</Table1>").toString();
    }

    private List<double[]> pointsIn(Obj o, long from, long to) {
        List<double[]> list = new ArrayList<double[]>();
        synchronized (o) {
            for (double[] p : o.route)
                if (p[0] * 1000 >= from && p[0] * 1000 <= to)
                    list.add(p);
        }
        return list;
    }

    private static double km(List<double[]> points) {
        double m = 0;
        for (int i = 1; i < points.size(); i++)
            m += distance(points.get(i - 1)[1], points.get(i - 1)[2], points.get(i)[1], points.get(i)[2]);
        return m / 1000.0;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371000.0, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String round(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String hm(long seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    private String routeXml(Obj o, long from, long to) {
        List<double[]> points = pointsIn(o, from, to);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><data length=\"").append(round(km(points))).append("\">");
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm");
        synchronized (o) {
            for (Object[] s : o.stops)
                if ((Long) s[0] >= from && (Long) s[0] <= to)
                    sb.append("<zone time=\"").append(df.format(new Date((Long) s[0]))).append("\" lng=\"").append(s[3])
                      .append("\" lat=\"").append(s[4]).append("\"/>");
        }
        for (double[] p : points)
            sb.append("<p t=\"").append((long) p[0]).append("\" x=\"").append(p[2]).append("\" y=\"").append(p[1])
              .append("\" s=\"").append(round(p[3])).append("\"/>");
        return sb.append("</data>").toString();
    }

    private List<String[]> reportRows(Obj o, String type, long from, long to) {
        List<String[]> rows = new ArrayList<String[]>();
        if (type.equals("dist")) {
            // one row per day: day, km, moving time, standing time, average speed; then "Итого", total km
            Map<String, List<double[]>> days = new LinkedHashMap<String, List<double[]>>();
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            for (double[] p : pointsIn(o, from, to)) {
                String day = df.format(new Date((long) p[0] * 1000));
                List<double[]> list = days.get(day);
                if (list == null)
                    days.put(day, list = new ArrayList<double[]>());
                list.add(p);
            }
            double total = 0;
            for (Map.Entry<String, List<double[]>> d : days.entrySet()) {
                List<double[]> pts = d.getValue();
                long moving = 0, standing = 0;
                for (int i = 1; i < pts.size(); i++) {
                    long dt = (long) (pts.get(i)[0] - pts.get(i - 1)[0]);
                    if (pts.get(i)[3] > 0) moving += dt; else standing += dt;
                }
                double k = km(pts);
                total += k;
                rows.add(new String[] { d.getKey(), round(k), hm(moving), hm(standing), round(moving > 0 ? k / (moving / 3600.0) : 0) });
            }
            rows.add(new String[] { "Итого", round(total), "", "", "" });
        } else if (type.equals("parking")) {
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            synchronized (o) {
                for (Object[] s : o.stops) {
                    long start = (Long) s[0], end = (Long) s[1];
                    if (start >= from && start <= to)
                        rows.add(new String[] { df.format(new Date(start)), df.format(new Date(end)), hm((end - start) / 1000),
                                (String) s[2], String.valueOf(s[3]), String.valueOf(s[4]) });
                }
            }
        } else {
            synchronized (o) {
                List<String[]> given = o.rows.get(type);
                if (given != null)
                    rows.addAll(given);
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The app sends "dd.MM.yy kk:mm", "dd.MM.yyyy HH:mm" or "00.00.0000 00:00" (= from the start). An end
     * given to the minute takes the whole minute.
     */
    static long parseDate(String s, long def) {
        if (s == null || s.trim().length() == 0 || s.startsWith("00.00.0000"))
            return def;
        String t = s.trim();
        String[] parts = t.split(" ");
        String pattern = (parts[0].length() == 10 ? "dd.MM.yyyy" : "dd.MM.yy")
                + (parts.length > 1 ? (parts[1].length() > 5 ? " HH:mm:ss" : " HH:mm") : "");
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            long ms = f.parse(t).getTime();
            if (def == Long.MAX_VALUE)
                ms += pattern.endsWith("ss") ? 999L : pattern.endsWith("mm") ? 59999L : 86399999L;
            return ms;
        } catch (ParseException e) {
            return def;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String stringElement(String text) {
        return "<string xmlns=\"" + NS + "\">" + esc(text) + "</string>";
    }

    private static String xmlType() {
        return "text/xml; charset=utf-8";
    }

    static String esc(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Element child(Element parent, String localName) {
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        }
        return null;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.length() == 0)
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                into.put(URLDecoder.decode(pair, "UTF-8"), "");
            else
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
