// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope.
// Writes a SOAP 1.1 envelope around bodyOut (a SoapObject) and reads a response envelope back into bodyIn:
// a SoapFault for <Fault>, otherwise a SoapObject tree (complex elements become SoapObjects named by their
// xsi:type or "anyType", simple elements SoapPrimitives), as ksoap2 does for types it has no mapping for.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: parameters are written in the method's namespace, without type attributes. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The request envelope text (without the XML declaration). */
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI)
          .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
          .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
          .append(" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            writeObject(sb, (SoapObject) bodyOut, true);
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeObject(StringBuilder sb, SoapObject obj, boolean top) {
        sb.append('<').append(obj.getName());
        if (top && obj.getNamespace() != null) {
            sb.append(" xmlns=\"").append(escape(obj.getNamespace())).append('"');
        }
        sb.append('>');
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo info = obj.getPropertyInfo(i);
            Object value = info.getValue();
            if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                sb.append('<').append(info.getName()).append('>');
                for (int k = 0; k < child.getPropertyCount(); k++) {
                    PropertyInfo ci = child.getPropertyInfo(k);
                    writeValue(sb, ci.getName(), ci.getValue());
                }
                sb.append("</").append(info.getName()).append('>');
            } else {
                writeValue(sb, info.getName(), value);
            }
        }
        sb.append("</").append(obj.getName()).append('>');
    }

    private void writeValue(StringBuilder sb, String name, Object value) {
        if (value == null) {
            sb.append('<').append(name).append(" i:nil=\"true\" />");
            return;
        }
        sb.append('<').append(name);
        if (!dotNet) {
            sb.append(" i:type=\"d:string\"");
        }
        sb.append('>').append(escape(value.toString())).append("</").append(name).append('>');
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a response envelope into bodyIn. */
    public void parse(InputStream in) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("SOAP response not parsed: " + e.getMessage(), e);
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        if (body == null) {
            throw new IOException("SOAP response without Body");
        }
        Element first = firstChild(body, null);
        if (first == null) {
            bodyIn = null;
            return;
        }
        if ("Fault".equals(localName(first))) {
            SoapFault fault = new SoapFault();
            Element e = firstChild(first, "faultcode");
            fault.faultcode = e == null ? null : e.getTextContent();
            e = firstChild(first, "faultstring");
            fault.faultstring = e == null ? null : e.getTextContent();
            e = firstChild(first, "faultactor");
            fault.faultactor = e == null ? null : e.getTextContent();
            bodyIn = fault;
            return;
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), localName(first));
        fill(result, first);
        bodyIn = result;
    }

    private void fill(SoapObject target, Element element) {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            PropertyInfo info = new PropertyInfo();
            info.setName(localName(child));
            info.namespace = child.getNamespaceURI();
            info.setValue(readValue(child));
            target.addProperty(info);
        }
    }

    private Object readValue(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        if (firstChild(element, null) != null) {
            String type = element.getAttributeNS(XSI, "type");
            if (type == null || type.length() == 0) {
                type = "anyType";
            } else if (type.indexOf(':') >= 0) {
                type = type.substring(type.indexOf(':') + 1);
            }
            SoapObject obj = new SoapObject(element.getNamespaceURI(), type);
            fill(obj, element);
            return obj;
        }
        if (!element.hasChildNodes()) {
            return new SoapObject(element.getNamespaceURI(), "anyType");
        }
        return new SoapPrimitive(element.getNamespaceURI(), localName(element), element.getTextContent());
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    private static Element firstChild(Element parent, String name) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(node)))) {
                return (Element) node;
            }
        }
        return null;
    }
}
