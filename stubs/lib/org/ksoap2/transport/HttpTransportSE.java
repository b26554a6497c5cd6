/*
 * Stand-in for ksoap2-android's HttpTransportSE, written for this project: POSTs the envelope as SOAP 1.2 over
 * HttpURLConnection and parses the reply into the envelope; a status other than 200/202 is an IOException.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** SOAP 1.2 carries no SOAPAction header, so soapAction is not sent. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            int status = c.getResponseCode();
            // ksoap2 throws HttpResponseException, an IOException subclass that holds the status
            // code; here the code appears only in the message.
            if (status != 200 && status != 202) throw new IOException("HTTP request failed, HTTP status: " + status);
            try (InputStream in = c.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            c.disconnect();
        }
    }
}
