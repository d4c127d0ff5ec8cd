// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail.store;

import com.fsck.k9.mail.NetworkType;

/** What a store needs to know of its account; checkSettings reports special folders back. */
public interface StoreConfig {
    String getStoreUri();

    String getTransportUri();

    boolean subscribedFoldersOnly();

    boolean useCompression(NetworkType type);

    String getInboxFolderName();

    void setInboxFolderName(String name);

    String getOutboxFolderName();

    String getDraftsFolderName();

    void setDraftsFolderName(String name);

    void setSentFolderName(String name);

    void setTrashFolderName(String name);

    void setSpamFolderName(String name);

    void setArchiveFolderName(String name);

    void setAutoExpandFolderName(String name);

    int getMaximumAutoDownloadMessageSize();

    boolean allowRemoteSearch();

    boolean isRemoteSearchFullText();

    boolean isPushPollOnConnect();

    int getDisplayCount();

    int getIdleRefreshMinutes();
}
