// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.filter.Base64OutputStream;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Text written as UTF-8 in the encoding set (8bit until one is set). */
public class TextBody implements Body {
    private final String mText;
    private String mEncoding = "8bit";

    public TextBody(String text) {
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mText.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] bytes = mText.getBytes(StandardCharsets.UTF_8);
        if (MimeUtil.isQuotedPrintableEncoded(mEncoding)) {
            OutputStream qp = new QuotedPrintableOutputStream(out, false);
            qp.write(bytes);
            qp.close();
        } else if (MimeUtil.isBase64Encoding(mEncoding)) {
            OutputStream b64 = new Base64OutputStream(out);
            b64.write(bytes);
            b64.close();
        } else {
            out.write(bytes);
        }
    }
}
