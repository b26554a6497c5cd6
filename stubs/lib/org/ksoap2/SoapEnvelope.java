/*
 * Stand-in for ksoap2-android's SoapEnvelope, written for this project: wraps the outgoing body in a SOAP 1.2
 * envelope and reads the first element of a SOAP 1.2 reply's Body into bodyIn (a Fault becomes an IOException).
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
    /** SOAP 1.2, the only version this stand-in speaks. */
    public static final int VER12 = 120;
    private static final String ENV = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyIn;
    public Object bodyOut;

    /**
     * The version is ignored, so SOAP 1.2 is always written and read, while ksoap2 chooses its
     * namespaces by version.
     */
    public SoapEnvelope(int version) {
    }

    protected abstract String writeBody();

    protected abstract Object readBody(Element element);

    public String write() {
        return "<v:Envelope xmlns:v=\"" + ENV + "\"><v:Header/><v:Body>" + writeBody() + "</v:Body></v:Envelope>";
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Node body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException(e.getMessage());
        }
        if (body == null) throw new XmlPullParserException("no SOAP 1.2 Body in the response");
        Node first = body.getFirstChild();
        while (first != null && !(first instanceof Element)) first = first.getNextSibling();
        if (first == null) throw new XmlPullParserException("empty SOAP Body");
        if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName()))
            throw new IOException("SOAP Fault: " + first.getTextContent().trim());
        bodyIn = readBody((Element) first);
    }
}
