// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.util.ArrayList;

/** What Folder.fetch loads for each message. */
public class FetchProfile extends ArrayList<FetchProfile.Item> {
    public enum Item {
        /** Seen, flagged, answered, deleted. */
        FLAGS,
        /** All header fields and the internal date. */
        ENVELOPE,
        /** The MIME tree, each leaf marked with its IMAP section; bodies come with Folder.fetchPart. */
        STRUCTURE,
        /** The whole message as an .eml file; Folder.fetchEml writes it. */
        X_EML
    }
}
