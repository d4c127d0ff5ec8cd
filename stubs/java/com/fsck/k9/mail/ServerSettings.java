// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Where and how to log in. Stores and transports get it as a URI:
 * {@code imap[+ssl+|+tls+]://user:password@host:port} (smtp likewise), user and password URL-encoded.
 */
public class ServerSettings {
    public enum Type {
        IMAP,
        SMTP
    }

    public final Type type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(Type type, String host, int port, ConnectionSecurity connectionSecurity,
                          AuthType authenticationType, String username, String password,
                          String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }

    public String toUri() {
        String scheme = type.name().toLowerCase();
        if (connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl+";
        } else if (connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            scheme += "+tls+";
        }
        return scheme + "://" + encode(username) + ":" + encode(password) + "@" + host + ":" + port;
    }

    public static ServerSettings decodeUri(String uri) throws MessagingException {
        try {
            URI u = new URI(uri);
            String scheme = u.getScheme();
            Type type = Type.valueOf(scheme.replaceAll("\\+.*", "").toUpperCase());
            ConnectionSecurity security = scheme.endsWith("+ssl+") ? ConnectionSecurity.SSL_TLS_REQUIRED
                    : scheme.endsWith("+tls+") ? ConnectionSecurity.STARTTLS_REQUIRED : ConnectionSecurity.NONE;
            String userInfo = u.getRawUserInfo();
            int colon = userInfo == null ? -1 : userInfo.indexOf(':');
            String user = colon < 0 ? userInfo : userInfo.substring(0, colon);
            String password = colon < 0 ? null : userInfo.substring(colon + 1);
            // The URI holds no authentication type or client certificate alias, so a decoded
            // ServerSettings always has AuthType.PLAIN and no alias, whatever it was built from;
            // K-9's own store URIs also carry the authentication type in the user info, ahead of
            // the user name.
            return new ServerSettings(type, u.getHost(), u.getPort(), security, AuthType.PLAIN,
                    decode(user), decode(password), null);
        } catch (URISyntaxException | IllegalArgumentException | NullPointerException e) {
            throw new MessagingException("Invalid server URI", true, e);
        }
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
