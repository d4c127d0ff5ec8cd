package net.cynefen.ares.mail.util;

/**
 * What the attachment list shows of one part: its file name and its size in bytes as the server
 * gave it (-1 when unknown).
 */
public class AttachmentViewInfo {
    public final String displayName;
    public final long size;

    public AttachmentViewInfo(String displayName, long size) {
        this.displayName = displayName;
        this.size = size;
    }
}
