package net.cynefen.ares.mail.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.cynefen.ares.mail.R;

/**
 * Sizes and icons of attachments.
 */
public class AttachmentUtil {

    /** The icon of a file whose kind is not known (yet). */
    public static final int unknownFileIcon = R.drawable.mail_file_unknown;

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOCUMENTS = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "csv", "html", "htm", "eml", "ics");
    private static final List<String> ARCHIVES = Arrays.asList("zip", "rar", "7z", "gz", "tar");

    /**
     * The decoded size of base64 text of the given length: 3 bytes for every 4 characters (line
     * breaks not counted). A negative (unknown) size stays as it is.
     */
    public static long getDecodeBase64Size(long encodedSize) {
        return encodedSize < 0 ? encodedSize : encodedSize * 3 / 4;
    }

    /** Whether the file name ends in an image extension (any case). */
    public static boolean isImage(String fileName) {
        return IMAGES.contains(extension(fileName));
    }

    /** The icon for the kind of file the name's extension tells: image, document, archive or unknown. */
    public static int getFileIconResIdByName(String fileName) {
        String extension = extension(fileName);
        if (IMAGES.contains(extension)) {
            return R.drawable.mail_file_image;
        } else if (DOCUMENTS.contains(extension)) {
            return R.drawable.mail_file_document;
        } else if (ARCHIVES.contains(extension)) {
            return R.drawable.mail_file_archive;
        }
        return unknownFileIcon;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
