// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;

import jakarta.mail.internet.ParameterList;
import jakarta.mail.internet.ParseException;

public class MimeUtility {
    public static boolean isSameMimeType(String mimeType, String otherMimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase(otherMimeType);
    }

    /** From the file name's extension; application/octet-stream when unknown. */
    public static String getMimeTypeByExtension(String filename) {
        String type = filename == null ? null : URLConnection.guessContentTypeFromName(filename.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    /** Text stays readable as quoted-printable; everything else is base64. */
    public static String getEncodingforType(String type) {
        return type != null && type.toLowerCase().startsWith("text/") ? "quoted-printable" : "base64";
    }

    /** The value before the first ';' of a structured field, trimmed; null for null. */
    public static String getHeaderValue(String header) {
        if (header == null) {
            return null;
        }
        int semicolon = header.indexOf(';');
        return (semicolon < 0 ? header : header.substring(0, semicolon)).trim();
    }

    /** A parameter of a structured field (e.g. charset of Content-Type), or null. */
    public static String getHeaderParameter(String header, String name) {
        int semicolon = header == null ? -1 : header.indexOf(';');
        if (semicolon < 0) {
            return null;
        }
        try {
            return new ParameterList(header.substring(semicolon)).get(name);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Decodes RFC 2047 encoded words; text that is not encoded comes back as it is. */
    public static String decodeText(String text) {
        try {
            return jakarta.mail.internet.MimeUtility.decodeText(unfold(text));
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String unfold(String text) {
        return jakarta.mail.internet.MimeUtility.unfold(text);
    }
}
