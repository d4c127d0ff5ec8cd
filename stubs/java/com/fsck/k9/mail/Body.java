// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Body {
    /** The content; for bodies read from a server or a file it is still transfer-encoded. */
    InputStream getInputStream() throws MessagingException;

    /** The Content-Transfer-Encoding that writeTo applies. */
    void setEncoding(String encoding) throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
