// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.filter;

import java.io.OutputStream;

/** Base64 with 76-character lines; close() writes the last group without closing the stream below. */
public class Base64OutputStream extends org.apache.james.mime4j.codec.Base64OutputStream {
    public Base64OutputStream(OutputStream out) {
        super(out);
    }
}
