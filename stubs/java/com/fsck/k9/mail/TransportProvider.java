// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import android.content.Context;

import com.fsck.k9.mail.angus.SmtpTransport;
import com.fsck.k9.mail.store.StoreConfig;

public class TransportProvider {
    private static final TransportProvider sInstance = new TransportProvider();

    public static TransportProvider getInstance() {
        return sInstance;
    }

    public Transport getTransport(Context context, StoreConfig config) throws MessagingException {
        return new SmtpTransport(ServerSettings.decodeUri(config.getTransportUri()));
    }
}
