// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

import java.security.SecureRandom;

public class BoundaryGenerator {
    private static final BoundaryGenerator sInstance = new BoundaryGenerator();
    private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final SecureRandom mRandom = new SecureRandom();

    public static BoundaryGenerator getInstance() {
        return sInstance;
    }

    /** 30 random characters: a boundary that no encoded content contains. */
    public synchronized String generateBoundary() {
        StringBuilder sb = new StringBuilder("----");
        for (int i = 0; i < 30; i++) {
            sb.append(CHARS[mRandom.nextInt(CHARS.length)]);
        }
        return sb.toString();
    }
}
