// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** The network a connection runs over; only named in StoreConfig.useCompression. */
public enum NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
