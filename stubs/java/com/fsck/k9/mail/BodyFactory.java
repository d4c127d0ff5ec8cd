// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.io.InputStream;

/** Makes the body of a part from its raw (still transfer-encoded) content. */
public interface BodyFactory {
    Body createBody(String transferEncoding, InputStream in) throws MessagingException;
}
