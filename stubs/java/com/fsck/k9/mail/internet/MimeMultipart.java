// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MimeMultipart implements Body {
    private final String mBoundary;
    private String mSubType = "mixed";
    private final List<MimeBodyPart> mParts = new ArrayList<>();

    public MimeMultipart(String boundary) {
        mBoundary = boundary;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public void addBodyPart(MimeBodyPart part) {
        mParts.add(part);
    }

    public List<MimeBodyPart> getBodyParts() {
        return mParts;
    }

    public String getContentType() {
        return "multipart/" + mSubType + "; boundary=\"" + mBoundary + "\"";
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Multiparts are never encoded themselves, only their parts. */
    @Override
    public void setEncoding(String encoding) throws MessagingException {
        if (!"7bit".equalsIgnoreCase(encoding) && !"8bit".equalsIgnoreCase(encoding)
                && !"binary".equalsIgnoreCase(encoding)) {
            throw new MessagingException("A multipart cannot be " + encoding + " encoded");
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        // No preamble or epilogue is written, and the class holds none, unlike K-9's
        // MimeMultipart, which writes a stored preamble before the first boundary and an epilogue
        // after the closing one.
        byte[] dashBoundary = ("--" + mBoundary).getBytes(StandardCharsets.US_ASCII);
        for (MimeBodyPart part : mParts) {
            out.write(dashBoundary);
            out.write('\r');
            out.write('\n');
            part.writeTo(out);
            out.write('\r');
            out.write('\n');
        }
        out.write(dashBoundary);
        out.write("--\r\n".getBytes(StandardCharsets.US_ASCII));
    }
}
