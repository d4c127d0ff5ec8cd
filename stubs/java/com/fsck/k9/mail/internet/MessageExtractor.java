// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.internet;

import com.fsck.k9.mail.Body;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.Part;

import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits a MIME tree into what is shown (text/plain, text/html and text/calendar leaves that are
 * not attachments) and the attachments (every other leaf).
 */
public class MessageExtractor {
    public static Set<Part> collectTextParts(Part part) {
        Set<Part> texts = new LinkedHashSet<>();
        collect(part, texts, new ArrayList<>());
        return texts;
    }

    public static List<Part> collectAttachments(Part part) {
        List<Part> attachments = new ArrayList<>();
        collect(part, new LinkedHashSet<>(), attachments);
        return attachments;
    }

    /** The text of a part's body, transfer encoding and charset decoded; null when it has no body. */
    public static String getTextFromPart(Part part) throws MessagingException {
        Body body = part.getBody();
        if (body == null) {
            return null;
        }
        if (body instanceof TextBody) {
            return ((TextBody) body).getText();
        }
        String encoding = first(part.getHeader("Content-Transfer-Encoding"));
        String charset = MimeUtility.getHeaderParameter(first(part.getHeader("Content-Type")), "charset");
        try (InputStream raw = body.getInputStream()) {
            InputStream in = MimeUtil.isBase64Encoding(encoding) ? new Base64InputStream(raw)
                    : MimeUtil.isQuotedPrintableEncoded(encoding) ? new QuotedPrintableInputStream(raw) : raw;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset(charset));
        } catch (IOException e) {
            throw new MessagingException("Reading the text failed: " + e.getMessage(), e);
        }
    }

    private static void collect(Part part, Set<Part> texts, List<Part> attachments) {
        if (part.getBody() instanceof MimeMultipart) {
            for (Part child : ((MimeMultipart) part.getBody()).getBodyParts()) {
                collect(child, texts, attachments);
            }
            return;
        }
        String mimeType = part.getMimeType();
        String disposition = MimeUtility.getHeaderValue(first(part.getHeader("Content-Disposition")));
        boolean text = mimeType.equals("text/plain") || mimeType.equals("text/html") || mimeType.equals("text/calendar");
        if (text && !"attachment".equalsIgnoreCase(disposition)) {
            texts.add(part);
        } else {
            attachments.add(part);
        }
    }

    private static Charset charset(String name) {
        try {
            return name == null ? StandardCharsets.UTF_8
                    : Charset.forName(jakarta.mail.internet.MimeUtility.javaCharset(name));
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String first(String[] values) {
        return values.length > 0 ? values[0] : null;
    }
}
