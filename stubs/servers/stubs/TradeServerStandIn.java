package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for the trade server (http://&lt;TRADE_SERVER_HOST&gt;/WebSky/service.php/&lt;Method&gt;, which cannot be had
 * here) and for the settings upload (&lt;server url&gt;android/files/update.php). It keeps what it is sent in its own store
 * and answers from that store: files it holds (GetTradeFileInfo, GetTradeFile, SetTradeFile, SyncFileUb), works
 * (SetWorks), goods (SyncGoods, which gives each phone-made GUID a server GUID), cost accounting (SetCostAccounting),
 * survey results and survey definitions (SyncForms), tasks (SetGetTasksExt), messages (SetGetMessages), plan shifts
 * (ShiftPlan), commands (SyncCommands), the debt-collection tasks and events (SyncTaskUb) and the distance of a
 * route from the track it holds (FastDistance), and the call log (SetCalls).
 * Requests are form POSTs (or GETs with the same parameters) with imei, login and pass; when
 * {@link #setCredentials(String, String)} was called, other credentials are refused. A test points the setting
 * TRADE_SERVER_HOST at {@link #host()}.
 */
public class TradeServerStandIn implements AutoCloseable {

    /** One request as received: the method and its parameters (the text parts; files are in {@link #getFile}). */
    public static final class Request {
        public final String method;
        public final Map<String, String> params;

        Request(String method, Map<String, String> params) {
            this.method = method;
            this.params = params;
        }
    }

    private final HttpServer http;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Map<String, String>> fileFields = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, List<JSONObject>> received = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> settingsFiles = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JSONObject> tasksForDevice = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> messagesForDevice = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> commandsForDevice = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> debts = Collections.synchronizedList(new ArrayList<>());
    private final List<double[]> track = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONObject forms = new JSONObject();
    private volatile String login = null;
    private volatile String pass = null;

    public TradeServerStandIn() throws IOException {
        this(0);
    }

    public TradeServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/WebSky/service.php/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                reply(exchange, 500, ("Ошибка: " + e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.createContext("/android/files/update.php", exchange -> {
            Map<String, String> params = params(exchange);
            requests.add(new Request("update.php", params));
            settingsFiles.put(params.get("file"), params.get("data"));
            reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        });
        http.start();
    }

    /** host:port for TRADE_SERVER_HOST. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base URL for the settings upload (AppUtils.serverUrls entries end with "/"). */
    public String url() {
        return "http://" + host() + "/";
    }

    public void setCredentials(String login, String pass) {
        this.login = login;
        this.pass = pass;
    }

    // ---- what the test gives the server -------------------------------------------------------------------------

    /** A file the device may load (GetTradeFile), under the name the device asks for. */
    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** Survey definitions for SyncForms: arrays cats, forms, sections, blocks, questions, answers. */
    public void setForms(JSONObject definitions) {
        forms = definitions;
    }

    /** A task for SetGetTasksExt (task_id, user_name, code, priority, create_date, term_date, message, ...). */
    public void addTask(JSONObject task) {
        tasksForDevice.add(task);
    }

    /** A message to the device (SetGetMessages); mdate is UTC "yyyy-MM-dd HH:mm:ss". */
    public void addMessage(String name, String message, Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            messagesForDevice.add(new JSONObject().put("fid", messagesForDevice.size() + 1).put("name", name)
                    .put("mdate", format.format(date)).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A command for SyncCommands. */
    public void addCommand(int id, String command) {
        try {
            commandsForDevice.add(new JSONObject().put("id", id).put("command", command));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A debt with its tasks for SyncTaskUb: {id, user_debt_id, debtor, tasks:[{id, user_task_id, begin, end, ...}]}. */
    public void addDebt(JSONObject debt) {
        debts.add(debt);
    }

    /** A point of the device's track (UTC ms, degrees), from which FastDistance measures. */
    public void addTrackPoint(long timeMillis, double longitude, double latitude) {
        track.add(new double[] {timeMillis, longitude, latitude});
    }

    // ---- what the server received -------------------------------------------------------------------------------

    public List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** A file the device uploaded (or the test put there), or null. */
    public byte[] getFile(String name) {
        return files.get(name);
    }

    /** The text fields that came with an uploaded file (comment, cod_clients_tt, debt_id, ...). */
    public Map<String, String> getFileFields(String name) {
        return fileFields.get(name);
    }

    /**
     * The records received by a method, in order: SetWorks works, SyncGoods goods, SetCostAccounting routes and
     * "SetCostAccounting/ablog", SyncForms survays, SetGetTasksExt tasks, SetGetMessages messages, SyncCommands
     * commands, SyncTaskUb tasks and "SyncTaskUb/events", ShiftPlan shifts, SetCalls calls.
     */
    public List<JSONObject> getReceived(String key) {
        List<JSONObject> list = received.get(key);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** A settings file the device uploaded (update.php), or null. */
    public String getSettingsFile(String name) {
        return settingsFiles.get(name);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    // ---- the methods ---------------------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestURI().getPath().substring("/WebSky/service.php/".length());
        Map<String, String> params = params(exchange);
        requests.add(new Request(method, params));
        if (login != null && !method.equals("FastDistance") && !method.equals("SyncCommands")
                && (!login.equals(params.get("login")) || !pass.equals(params.get("pass")))) {
            text(exchange, "Ошибка авторизации");
            return;
        }
        switch (method) {
            case "GetTradeFileInfo":
                text(exchange, fileInfo(params.get("file")));
                break;
            case "GetTradeFile": {
                byte[] content = files.get(params.get("file"));
                if (content == null)
                    reply(exchange, 404, new byte[0]);
                else
                    reply(exchange, 200, content);
                break;
            }
            case "SetTradeFile":
                text(exchange, Long.toHexString(crc(files.get(params.get("file")))));
                break;
            case "SyncFileUb":
                text(exchange, fileInfo(params.get("file")));
                break;
            case "SetWorks":
                text(exchange, new JSONObject().put("ready", ids(store("SetWorks", params.get("works"), "works"), "fid")).toString());
                break;
            case "ShiftPlan": {
                store("ShiftPlan", new JSONArray().put(new JSONObject().put("tt", params.get("tt")).put("day", params.get("day"))
                        .put("newday", params.get("newday")).put("fio", params.get("fio")).put("tel", params.get("tel"))).toString(), "shifts");
                text(exchange, "0");
                break;
            }
            case "SyncGoods": {
                JSONArray ready = new JSONArray();
                for (JSONObject item : store("SyncGoods", params.get("goods"), "goods")) {
                    String guid = item.optString("GUID");
                    if (guid.startsWith("00000001-0000-"))
                        ready.put(new JSONObject().put("localGUID", guid).put("globalGUID", UUID.randomUUID().toString().toUpperCase()));
                }
                text(exchange, new JSONObject().put("ready", ready).toString());
                break;
            }
            case "SetCostAccounting": {
                String ready = ids(store("SetCostAccounting", params.get("routes"), "routes"), "fid");
                String readyAb = ids(store("SetCostAccounting/ablog", params.get("ablog"), "ablog"), "fid");
                text(exchange, new JSONObject().put("ready", ready).put("ready_ab", readyAb).toString());
                break;
            }
            case "SyncForms": {
                JSONObject answer = new JSONObject().put("ready", ids(store("SyncForms", params.get("survays"), "survays"), "result_id"));
                for (String key : new String[] {"cats", "forms", "sections", "blocks", "questions", "answers"})
                    answer.put(key, forms.has(key) ? forms.getJSONArray(key) : new JSONArray());
                text(exchange, answer.toString());
                break;
            }
            case "SetGetTasksExt": {
                String ready = ids(store("SetGetTasksExt", params.get("tasks"), "tasks"), "task_id");
                JSONArray tasks = drain(tasksForDevice);
                text(exchange, new JSONObject().put("ready", ready).put("tasks", tasks).toString());
                break;
            }
            case "SetGetMessages": {
                String ready = ids(store("SetGetMessages", params.get("messages"), "messages"), "fid");
                text(exchange, new JSONObject().put("ready", ready).put("messages", drain(messagesForDevice)).toString());
                break;
            }
            case "SyncCommands": {
                String ready = ids(store("SyncCommands", params.get("commands"), "commands"), "fid");
                text(exchange, new JSONObject().put("ready", ready).put("commands", drain(commandsForDevice)).toString());
                break;
            }
            case "SyncTaskUb": {
                List<JSONObject> sent = store("SyncTaskUb", params.get("tasks"), "tasks");
                String ready = ids(store("SyncTaskUb/events", params.get("events"), "events"), "id");
                JSONArray list = new JSONArray();
                synchronized (debts) {
                    for (JSONObject debt : debts) {
                        JSONArray held = debt.getJSONArray("tasks");
                        for (int i = 0; i < held.length(); i++)
                            for (JSONObject task : sent)
                                if (task.getInt("task_id") == held.getJSONObject(i).getInt("id"))
                                    held.getJSONObject(i).put("status", task.getInt("status")).put("employee_comment", task.getString("employee_comment"));
                        list.put(debt);
                    }
                }
                text(exchange, new JSONObject().put("ready", ready).put("debts", list).toString());
                break;
            }
            case "SetCalls":
                store("SetCalls", params.get("calls"), "calls");
                text(exchange, "ok");
                break;
            case "FastDistance":
                text(exchange, Long.toString(Math.round(distance(Long.parseLong(params.get("startDate")),
                        Long.parseLong(params.get("finishDate"))))));
                break;
            default:
                reply(exchange, 404, ("Неизвестный метод " + method).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String fileInfo(String name) {
        byte[] content = name == null ? null : files.get(name);
        if (content == null)
            return "0;0";
        return Long.toHexString(crc(content)) + ";" + content.length;
    }

    private static long crc(byte[] content) {
        CRC32 crc = new CRC32();
        if (content != null)
            crc.update(content);
        return crc.getValue();
    }

    /** Parses {"key":[...]} (or a bare array) and keeps its records under the method. */
    private List<JSONObject> store(String method, String json, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        if (json != null && json.trim().length() > 0) {
            String text = json.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++)
                list.add(array.getJSONObject(i));
        }
        received.computeIfAbsent(method, k -> Collections.synchronizedList(new ArrayList<>())).addAll(list);
        return list;
    }

    private static String ids(List<JSONObject> records, String idKey) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject record : records) {
            if (!record.has(idKey))
                continue;
            if (sb.length() > 0)
                sb.append(',');
            sb.append(record.optLong(idKey));
        }
        return sb.toString();
    }

    private static JSONArray drain(List<JSONObject> queue) {
        JSONArray array = new JSONArray();
        synchronized (queue) {
            for (JSONObject item : queue)
                array.put(item);
            queue.clear();
        }
        return array;
    }

    /** Metres along the held track between the two times (great-circle legs). */
    private double distance(long from, long to) {
        double metres = 0;
        double[] last = null;
        synchronized (track) {
            for (double[] p : track) {
                if (p[0] < from || p[0] > to)
                    continue;
                if (last != null) {
                    double lat1 = Math.toRadians(last[2]), lat2 = Math.toRadians(p[2]);
                    double dLat = lat2 - lat1, dLon = Math.toRadians(p[1] - last[1]);
                    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                            + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
                    metres += 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
                }
                last = p;
            }
        }
        return metres;
    }

    // ---- HTTP -----------------------------------------------------------------------------------------------------

    /** Parameters of the query string and of a form-encoded or multipart body; an uploaded file goes to the store. */
    private Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            decodeForm(query, params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            int semi = boundary.indexOf(';');
            if (semi >= 0)
                boundary = boundary.substring(0, semi);
            byte[] fileContent = null;
            for (byte[][] part : multipart(body, boundary)) {
                String headers = new String(part[0], StandardCharsets.UTF_8);
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null)
                    fileContent = part[1];
                else if (name != null)
                    params.put(name, new String(part[1], StandardCharsets.UTF_8));
            }
            String fileName = params.get("file");
            if (fileContent != null && fileName != null) {
                files.put(fileName, fileContent);
                fileFields.put(fileName, new LinkedHashMap<>(params));
            }
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String headers, String name) {
        String marker = "; " + name + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0)
            return null;
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** Splits a multipart body into {headers, content} pairs. */
    private static List<byte[][]> multipart(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd + 4);
            if (headerEnd < 0 || next < 0)
                break;
            byte[] headers = java.util.Arrays.copyOfRange(body, start, headerEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2); // CRLF before the delimiter
            parts.add(new byte[][] {headers, content});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void text(HttpExchange exchange, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0)
                out.write(body);
        }
    }
}
