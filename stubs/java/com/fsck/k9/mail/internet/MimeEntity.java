// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Header fields in order (names compared without case) and a body: what messages and parts share. */
public abstract class MimeEntity implements Part {
    private final List<String[]> mHeaders = new ArrayList<>();
    private Body mBody;
    private String mServerExtra;

    @Override
    public String getMimeType() {
        String type = MimeUtility.getHeaderValue(getFirstHeader("Content-Type"));
        return type == null || type.isEmpty() ? "text/plain" : type.toLowerCase();
    }

    @Override
    public void addHeader(String name, String value) {
        mHeaders.add(new String[]{name, value});
    }

    @Override
    public void setHeader(String name, String value) {
        removeHeader(name);
        if (value != null) {
            addHeader(name, value);
        }
    }

    private void removeHeader(String name) {
        for (Iterator<String[]> it = mHeaders.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
    }

    public void clearHeaders() {
        mHeaders.clear();
    }

    /** Every field as {name, value}, in order. */
    public List<String[]> getHeaders() {
        return mHeaders;
    }

    @Override
    public String[] getHeader(String name) {
        List<String> values = new ArrayList<>();
        for (String[] field : mHeaders) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.toArray(new String[0]);
    }

    public String getFirstHeader(String name) {
        String[] values = getHeader(name);
        return values.length > 0 ? values[0] : null;
    }

    @Override
    public String getContentId() {
        String id = getFirstHeader("Content-ID");
        return id == null ? null : id.trim().replaceAll("^<|>$", "");
    }

    @Override
    public String getServerExtra() {
        return mServerExtra;
    }

    @Override
    public void setServerExtra(String serverExtra) {
        mServerExtra = serverExtra;
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    /** A multipart body gives the entity its Content-Type when it has none yet. */
    @Override
    public void setBody(Body body) {
        mBody = body;
        if (body instanceof MimeMultipart && getFirstHeader("Content-Type") == null) {
            addHeader("Content-Type", ((MimeMultipart) body).getContentType());
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : mHeaders) {
            sb.append(field[0]).append(": ").append(field[1]).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (mBody != null) {
            mBody.writeTo(out);
        }
    }
}
