package net.cynefen.ares.framework.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Accepts a TLS session only when the server's certificate names the host being connected to.
 * UpgradeDownloader sets it as the default verifier of HttpsURLConnection.
 */
public class MyHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
