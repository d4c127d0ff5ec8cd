// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalVariable {
    private static final Map<String, Integer> sProgress = new ConcurrentHashMap<>();

    /** Keeps the last progress code recorded for an attachment id. */
    public static void recordProgress(String attachmentId, int progress) {
        sProgress.put(attachmentId, progress);
    }
}
