package jp.co.syvovio.news24.remote;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.androidannotations.annotations.EBean;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory whose HTTPS connections use a TLS 1.2 context with the platform's key and
 * trust managers (older devices leave TLS 1.2 off by default).
 */
@EBean
public class SSLRequestFactory extends SimpleClientHttpRequestFactory {

    private SSLSocketFactory mSocketFactory;

    void init() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            mSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // keep the platform default
            mSocketFactory = null;
        }
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        if (connection instanceof HttpsURLConnection && mSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSocketFactory);
        }
        super.prepareConnection(connection, httpMethod);
    }
}
