package net.cynefen.ares.mail.util;

/**
 * Sizes of attachments.
 */
public class AttachmentUtil {

    /**
     * The decoded size of base64 text of the given length: 3 bytes for every 4 characters (line
     * breaks not counted). A negative (unknown) size stays as it is.
     */
    public static long getDecodeBase64Size(long encodedSize) {
        return encodedSize < 0 ? encodedSize : encodedSize * 3 / 4;
    }
}
