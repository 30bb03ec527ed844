package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the bank's SOAP 1.1 services (Delivery, EA, IP and Loan endpoints of the settings screen prefs_ab,
 * which cannot be had here). One HTTP server answers under /ab/delivery, /ab/ea, /ab/ip and /ab/loan; a test points
 * the settings AB_*_ENDPOINT at {@link #url(String)}. Requests carry a WS-Security UsernameToken and the SOAPAction:
 * <ul>
 * <li>urn:setDocuments (code1C, codeProcess, docId, docType, docName, docBase64, senderPhoneNumber, imei, docStatus,
 * signature): the signature is md5("code1C;codeProcess;docId;phone;imei;secret") with one of the document secrets;
 * a bad one gets resultCode 99, otherwise the document is kept and resultCode is 0;</li>
 * <li>urn:addDocumentsPhoto (cardHashNumber or dealNo, docType, docName, docBase64, senderPhoneNumber or userLogin):
 * the photo is kept;</li>
 * <li>urn:confirmDelivery (dealNo, deliveryCode, comment, courierAddress, courierId, deliveryRejectCode): kept; a deal
 * confirmed before gets a fault "expected in status NEW but got CONFIRMED";</li>
 * <li>urn:getStatusDocuments (code1C, codeProcess, signature = md5("code1C;codeProcess;secret")): resultCode 0 when
 * documents of that code were received, 1 when none were, 99 for a bad signature.</li>
 * </ul>
 * Faults come back as soapenv:Fault with a faultstring.
 */
public class BankSoapStandIn implements AutoCloseable {

    /** One request as received: endpoint, action, user and the text of each body field. */
    public static final class Call {
        public final String endpoint;
        public final String action;
        public final String user;
        public final Map<String, String> fields;

        Call(String endpoint, String action, String user, Map<String, String> fields) {
            this.endpoint = endpoint;
            this.action = action;
            this.user = user;
            this.fields = fields;
        }

        /** The decoded docBase64 field, or null. */
        public byte[] document() {
            String base64 = fields.get("docBase64");
            return base64 == null ? null : Base64.getMimeDecoder().decode(base64);
        }
    }

    private final HttpServer http;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> confirmedDeals = Collections.synchronizedList(new ArrayList<>());
    private volatile String[] documentSecrets = {"SIGNATURE_SECRET", "YOUR_SIGNATURE_SALT"};
    private volatile String statusSecret = "SIGNATURE_SECRET_PLACEHOLDER";
    private volatile String user = null;
    private volatile String password = null;

    public BankSoapStandIn() throws IOException {
        this(0);
    }

    public BankSoapStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String endpoint : new String[] {"delivery", "ea", "ip", "loan"}) {
            http.createContext("/ab/" + endpoint, exchange -> {
                try {
                    serve(endpoint, exchange);
                } catch (Exception e) {
                    reply(exchange, 500, fault("Server error: " + e));
                }
            });
        }
        http.start();
    }

    /** The address of one endpoint: "delivery", "ea", "ip" or "loan". */
    public String url(String endpoint) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ab/" + endpoint;
    }

    /** Only this UsernameToken is let in (by default any is). */
    public void setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** The secrets the signatures are checked with. */
    public void setSecrets(String statusSecret, String... documentSecrets) {
        this.statusSecret = statusSecret;
        this.documentSecrets = documentSecrets;
    }

    public List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    /** The calls of one action ("setDocuments", "addDocumentsPhoto", "confirmDelivery", "getStatusDocuments"). */
    public List<Call> getCalls(String action) {
        List<Call> list = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls)
                if (call.action.equals(action))
                    list.add(call);
        }
        return list;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void serve(String endpoint, HttpExchange exchange) throws Exception {
        byte[] body = readAll(exchange.getRequestBody());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element operation = firstElement(bodyOf(doc));
        if (operation == null) {
            reply(exchange, 500, fault("No operation in the body"));
            return;
        }
        String action = localName(operation);
        Map<String, String> fields = new LinkedHashMap<>();
        NodeList children = operation.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            if (children.item(i) instanceof Element)
                fields.put(localName(children.item(i)), children.item(i).getTextContent());
        String sentUser = text(doc, "Username");
        String sentPassword = text(doc, "Password");
        if (user != null && (!user.equals(sentUser) || !password.equals(sentPassword))) {
            reply(exchange, 500, fault("Authentication failed"));
            return;
        }
        Call call = new Call(endpoint, action, sentUser, fields);
        switch (action) {
            case "setDocuments": {
                String base = fields.get("code1C") + ";" + fields.get("codeProcess") + ";" + fields.get("docId") + ";"
                        + fields.get("senderPhoneNumber") + ";" + fields.get("imei") + ";";
                boolean signed = false;
                for (String secret : documentSecrets)
                    signed |= md5(base + secret).equalsIgnoreCase(String.valueOf(fields.get("signature")));
                if (signed)
                    calls.add(call);
                reply(exchange, 200, response("setDocumentsResponse", signed ? 0 : 99, signed ? "OK" : "Bad signature"));
                break;
            }
            case "addDocumentsPhoto":
                calls.add(call);
                reply(exchange, 200, response("addDocumentsPhotoResponse", 0, "OK"));
                break;
            case "confirmDelivery": {
                String deal = fields.get("dealNo");
                if (confirmedDeals.contains(deal)) {
                    reply(exchange, 500, fault("Deal " + deal + ": expected in status NEW but got CONFIRMED"));
                    break;
                }
                calls.add(call);
                confirmedDeals.add(deal);
                reply(exchange, 200, response("confirmDeliveryResponse", 0, "OK"));
                break;
            }
            case "getStatusDocuments": {
                calls.add(call);
                String code = fields.get("code1C");
                if (!md5(code + ";" + fields.get("codeProcess") + ";" + statusSecret).equalsIgnoreCase(String.valueOf(fields.get("signature")))) {
                    reply(exchange, 200, response("getStatusDocumentsResponse", 99, "Bad signature"));
                    break;
                }
                boolean received = false;
                synchronized (calls) {
                    for (Call earlier : calls)
                        received |= earlier.action.equals("setDocuments") && code.equals(earlier.fields.get("code1C"));
                }
                reply(exchange, 200, response("getStatusDocumentsResponse", received ? 0 : 1, received ? "OK" : "No documents"));
                break;
            }
            default:
                reply(exchange, 500, fault("Unknown operation " + action));
        }
    }

    private static Node bodyOf(Document doc) {
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (localName(all.item(i)).equals("Body"))
                return all.item(i);
        return null;
    }

    private static Element firstElement(Node parent) {
        if (parent == null)
            return null;
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            if (children.item(i) instanceof Element)
                return (Element) children.item(i);
        return null;
    }

    private static String text(Document doc, String localName) {
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (localName(all.item(i)).equals(localName))
                return all.item(i).getTextContent();
        return null;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** The reply in the shape the app reads: the first child holds resultCode, the second the message. */
    private static byte[] response(String element, int resultCode, String message) {
        return envelope("<sab:" + element + "><sab:resultCode>" + resultCode + "</sab:resultCode><sab:errorMsg>" + escape(message)
                + "</sab:errorMsg></sab:" + element + ">");
    }

    private static byte[] fault(String message) {
        return envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soapenv:Fault>");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:sab=\"http://sab/\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
