// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library isn't served here).
// Only the members the app calls: the SOAP 1.1 version constant and the body in/out slots.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The parsed body of the response: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    /** The body to send (a SoapObject). */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
