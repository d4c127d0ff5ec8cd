package net.cynefen.ares.mail.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The body of an outgoing attachment: the file at the given path, written with the part's
 * transfer encoding.
 */
public class TempFileBody extends BinaryAttachmentBody {
    private final String mPath;

    public TempFileBody(String path) {
        mPath = path;
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(mPath);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }
}
