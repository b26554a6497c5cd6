/*
 * An Apache HttpClient socket factory built from a caller's KeyStore; the constructor passes the
 * KeyStore straight to the parent and throws whatever the parent throws.
 */
package tw.com.valrolin.cidtpayment.DataClass;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory for HttpClient that trusts the certificates of the given KeyStore (the
 * parent builds its SSLContext from it).
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    public MySSLSocketFactory(KeyStore truststore) throws GeneralSecurityException {
        super(truststore);
    }
}
