// Stand-in for the K-9 mail library (not served): protocol work goes to Angus Mail, MIME parsing to mime4j.
package com.fsck.k9.mail;

/** Progress in percent (0..100) of a transfer that the caller may cancel. */
public interface ProgressCallback {
    void onProgress(int progress);

    boolean isCanceled();

    void setCanceled(boolean canceled);
}
