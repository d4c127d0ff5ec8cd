// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Raw (transfer-encoded) content kept in a temporary file. */
public class BinaryTempFileBody implements Body {
    private static File sTempDirectory;

    private final String mEncoding;
    private File mFile;

    public static void setTempDirectory(File tempDirectory) {
        sTempDirectory = tempDirectory;
    }

    public BinaryTempFileBody(String encoding) {
        mEncoding = encoding;
    }

    public OutputStream getOutputStream() throws IOException {
        mFile = File.createTempFile("body", null, sTempDirectory);
        mFile.deleteOnExit();
        return new FileOutputStream(mFile);
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            throw new MessagingException("Body file is gone: " + mFile, e);
        }
    }

    /** The bytes are kept as they came, so only the encoding they already have is accepted. */
    @Override
    public void setEncoding(String encoding) throws MessagingException {
        if (mEncoding != null && !mEncoding.equalsIgnoreCase(encoding)) {
            throw new MessagingException("Cannot recode a " + mEncoding + " body as " + encoding);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Files.copy(mFile.toPath(), out);
    }
}
