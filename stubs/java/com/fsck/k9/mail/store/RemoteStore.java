// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.store;

import android.content.Context;

import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.ServerSettings;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.angus.ImapStore;

import java.util.HashMap;
import java.util.Map;

/** A store on a server; one instance per store URI. */
public abstract class RemoteStore extends Store {
    private static final Map<String, RemoteStore> sStores = new HashMap<>();

    public static String createStoreUri(ServerSettings settings) {
        return settings.toUri();
    }

    public static synchronized Store getInstance(Context context, StoreConfig config) throws MessagingException {
        RemoteStore store = sStores.get(config.getStoreUri());
        if (store == null) {
            store = new ImapStore(config);
            sStores.put(config.getStoreUri(), store);
        }
        return store;
    }

    /** Drops the account's store and closes its connection. */
    public static synchronized void removeInstance(StoreConfig config) {
        RemoteStore store = sStores.remove(config.getStoreUri());
        if (store != null) {
            store.close();
        }
    }

    protected abstract void close();
}
