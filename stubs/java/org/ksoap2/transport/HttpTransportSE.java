// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 envelope over HTTP
// (Content-Type text/xml, SOAPAction header, the caller's extra headers such as Cookie) and parses the answer
// back into the envelope. Returns the response headers as a list of HeaderProperty, as ksoap2 does.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    protected String url;
    protected int timeout;
    protected String xmlVersionTag = "";

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        call(soapAction, envelope, null);
    }

    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException {
        SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
        byte[] request = (xmlVersionTag + soap.write()).getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (headers != null) {
            for (Object o : headers) {
                HeaderProperty hp = (HeaderProperty) o;
                if (hp.getKey() != null && hp.getValue() != null) {
                    connection.setRequestProperty(hp.getKey(), hp.getValue());
                }
            }
        }
        connection.setFixedLengthStreamingMode(request.length);
        OutputStream os = connection.getOutputStream();
        os.write(request);
        os.flush();
        os.close();

        int status = connection.getResponseCode();
        List<HeaderProperty> result = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                result.add(new HeaderProperty(entry.getKey(), value));
            }
        }
        InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (status != 200 && status != 500) {
            if (is != null) {
                is.close();
            }
            connection.disconnect();
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        byte[] response = readAll(is);
        connection.disconnect();
        soap.parse(new ByteArrayInputStream(response));
        return result;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (is == null) {
            return bos.toByteArray();
        }
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }
}
