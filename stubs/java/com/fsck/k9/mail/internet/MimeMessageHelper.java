// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.Part;

public class MimeMessageHelper {
    /** Sets the body; a multipart also sets the part's Content-Type. */
    public static void setBody(Part part, Body body) {
        part.setBody(body);
    }
}
