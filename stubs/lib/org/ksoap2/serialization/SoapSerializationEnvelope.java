/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope, written for this project: writes the SoapObject set by
 * setOutputSoapObject as the Body (dotNet puts its properties in the request's namespace, as .asmx services expect)
 * and turns the reply's Body element into a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected String writeBody() {
        return ((SoapObject) bodyOut).toXml(dotNet);
    }

    @Override
    protected Object readBody(Element element) {
        return SoapObject.read(element);
    }
}
