package net.cynefen.ares.mail.ui.activity.compose;

import android.net.Uri;

import java.io.File;

/**
 * One attachment on the compose screen. A local or shared file starts as URI_ONLY and is
 * COMPLETE once AttachmentPresenter has read its name and size and holds a local copy; an
 * attachment of the quoted mail is COMPLETE at once and has the uri quoted_attachment://id.
 */
public class Attachment {

    public enum LoadingState {
        /** Only the uri is known; name and size are still being read. */
        URI_ONLY,
        /** Name and size are known and the content is in a local file. */
        COMPLETE
    }

    static final String QUOTED_ATTACHMENT_SCHEME = "quoted_attachment";

    public final Uri uri;
    public String name;
    public long size;
    public LoadingState state = LoadingState.URI_ONLY;

    /** The type the sender of a shared stream named, or null. */
    final String contentType;
    /** The local copy the mail is built from; null until loaded and for quoted attachments. */
    File localFile;

    Attachment(Uri uri, String contentType) {
        this.uri = uri;
        this.contentType = contentType;
    }

    /**
     * An attachment of a local file, such as the logs a feedback mail carries. loaderId numbers it
     * in its list; nothing reads it back, since such a file needs no loading.
     */
    public static Attachment createAttachment(Uri uri, int loaderId, String contentType) {
        return new Attachment(uri, contentType);
    }

    public boolean isQuotedAttachment() {
        return QUOTED_ATTACHMENT_SCHEME.equals(uri.getScheme());
    }
}
