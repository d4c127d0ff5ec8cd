// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import com.fsck.k9.mail.internet.BinaryTempFileBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps the raw content in a temporary file. */
public class DefaultBodyFactory implements BodyFactory {
    @Override
    public Body createBody(String transferEncoding, InputStream in) throws MessagingException {
        BinaryTempFileBody body = new BinaryTempFileBody(transferEncoding);
        try (OutputStream out = body.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new MessagingException("Reading the body failed: " + e.getMessage(), e);
        }
        return body;
    }
}
