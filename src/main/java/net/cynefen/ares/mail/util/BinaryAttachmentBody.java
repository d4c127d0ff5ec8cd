/*
 * Base for attachment bodies whose raw bytes come from getInputStream. writeTo copies those bytes
 * to the output, encoding them on the way as base64 or quoted-printable according to the value set
 * by setEncoding, and copies any other encoding unchanged.
 */
package net.cynefen.ares.mail.util;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.filter.Base64OutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

abstract class BinaryAttachmentBody implements Body {

    protected String mEncoding;

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        InputStream in = getInputStream();
        try {
            boolean closeStream;
            if (MimeUtil.isBase64Encoding(mEncoding)) {
                out = new Base64OutputStream(out);
                closeStream = true;
            } else if (MimeUtil.isQuotedPrintableEncoded(mEncoding)) {
                out = new QuotedPrintableOutputStream(out, false);
                closeStream = true;
            } else {
                closeStream = false;
            }
            try {
                IOUtils.copy(in, out);
            } finally {
                // Only the encoder wrappers are closed, which flushes their final encoded bytes;
                // with no wrapper, the caller's stream stays open.
                if (closeStream) {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Called once per writeTo and closed afterwards, so each call should hand back a fresh stream.
     */
    public abstract InputStream getInputStream();

    @Override
    public void setEncoding(String encoding) throws MessagingException {
        mEncoding = encoding;
    }

    public String getEncoding() {
        return mEncoding;
    }
}
