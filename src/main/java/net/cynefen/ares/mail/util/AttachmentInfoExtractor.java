package net.cynefen.ares.mail.util;

import android.content.Context;

import com.fsck.k9.mail.Part;
import com.fsck.k9.mail.internet.MimeUtility;

/**
 * Reads an attachment's name and size from its header fields: the name from Content-Disposition
 * filename, else Content-Type name, else one made of the content id or "noname" and the type's
 * subtype; the size from the size parameter of Content-Disposition.
 */
public class AttachmentInfoExtractor {
    private static AttachmentInfoExtractor sInstance;

    public static synchronized AttachmentInfoExtractor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AttachmentInfoExtractor();
        }
        return sInstance;
    }

    public AttachmentViewInfo extractAttachmentInfoForDatabase(Part part) {
        String disposition = first(part.getHeader("Content-Disposition"));
        String contentType = first(part.getHeader("Content-Type"));
        String name = MimeUtility.getHeaderParameter(disposition, "filename");
        if (name == null) {
            name = MimeUtility.getHeaderParameter(contentType, "name");
        }
        if (name == null) {
            String mimeType = part.getMimeType();
            String base = part.getContentId() != null ? part.getContentId() : "noname";
            name = base + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        } else {
            name = MimeUtility.decodeText(name);
        }
        long size = -1;
        String sizeParam = MimeUtility.getHeaderParameter(disposition, "size");
        if (sizeParam != null) {
            try {
                size = Long.parseLong(sizeParam.trim());
            } catch (NumberFormatException e) {
                size = -1;
            }
        }
        return new AttachmentViewInfo(name, size);
    }

    private static String first(String[] values) {
        return values.length > 0 ? values[0] : null;
    }
}
