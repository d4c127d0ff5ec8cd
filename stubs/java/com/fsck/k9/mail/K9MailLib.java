// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** Library-wide settings. */
public class K9MailLib {
    /** What Folder.search matches the keyword against. */
    public enum SearchRange {
        FULLTEXT,
        SENDER,
        RECIPIENT,
        SUBJECT
    }

    private static volatile boolean sDebug;
    private static volatile String sEmlDir;
    private static volatile SearchRange sSearchRange = SearchRange.FULLTEXT;

    /** Protocol traces of new connections go to standard output. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /** Folder where Folder.fetchEml writes .eml files. */
    public static void setEmlDir(String emlDir) {
        sEmlDir = emlDir;
    }

    public static String getEmlDir() {
        return sEmlDir;
    }

    public static void setSearchRange(SearchRange searchRange) {
        sSearchRange = searchRange;
    }

    public static SearchRange getSearchRange() {
        return sSearchRange;
    }
}
