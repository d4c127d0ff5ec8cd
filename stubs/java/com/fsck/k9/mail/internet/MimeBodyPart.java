// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;

public class MimeBodyPart extends MimeEntity {
    public MimeBodyPart() {
    }

    public MimeBodyPart(Body body) {
        setBody(body);
    }

    /** A TextBody is sent as UTF-8, quoted-printable. */
    public MimeBodyPart(Body body, String mimeType) throws MessagingException {
        setBody(body);
        if (body instanceof TextBody) {
            String method = body instanceof CalBody ? ((CalBody) body).getMethod() : null;
            setHeader("Content-Type", mimeType + "; charset=utf-8" + (method != null ? "; method=" + method : ""));
            setEncoding("quoted-printable");
        } else {
            setHeader("Content-Type", mimeType);
        }
    }

    public void setEncoding(String encoding) throws MessagingException {
        if (getBody() != null) {
            getBody().setEncoding(encoding);
        }
        setHeader("Content-Transfer-Encoding", encoding);
    }
}
