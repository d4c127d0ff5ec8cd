package net.cynefen.ares.mail.util;

import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads a mailto: uri (RFC 6068) into the fields of a new mail: the addresses after "mailto:" and
 * in the to= header are the To recipients; cc=, bcc=, subject= and body= fill the others.
 */
public class MailToUtil {
    private final MailTo mMailTo;

    private MailToUtil(MailTo mailTo) {
        mMailTo = mailTo;
    }

    public static boolean isMailTo(Uri uri) {
        return uri != null && MailTo.isMailTo(uri.toString());
    }

    public static MailToUtil parse(Uri uri) {
        return new MailToUtil(MailTo.parse(uri.toString()));
    }

    public String[] getTos() {
        return split(mMailTo.getTo());
    }

    public String[] getCcs() {
        return split(mMailTo.getCc());
    }

    public String[] getBccs() {
        return split(mMailTo.getHeaders().get("bcc"));
    }

    public String getSubject() {
        return mMailTo.getSubject();
    }

    public String getBody() {
        return mMailTo.getBody();
    }

    /** Comma separated addresses; blank entries are dropped, null gives an empty array. */
    private static String[] split(String addresses) {
        if (TextUtils.isEmpty(addresses)) {
            return new String[0];
        }
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String address : addresses.split(",")) {
            if (!address.trim().isEmpty()) {
                out.add(address.trim());
            }
        }
        return out.toArray(new String[0]);
    }
}
