// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.io.IOException;
import java.io.OutputStream;

/** A MIME entity: header fields and a body. */
public interface Part {
    /** Lower-case type/subtype of Content-Type; text/plain when there is none. */
    String getMimeType();

    void addHeader(String name, String value);

    void setHeader(String name, String value);

    /** Every value of the field, never null. */
    String[] getHeader(String name);

    /** Content-ID without its angle brackets, or null. */
    String getContentId();

    /** IMAP section of this part's body (e.g. "2.1"), set by a STRUCTURE fetch. */
    String getServerExtra();

    void setServerExtra(String serverExtra);

    Body getBody();

    void setBody(Body body);

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
