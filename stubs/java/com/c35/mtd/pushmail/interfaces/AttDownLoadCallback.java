// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.interfaces;

import com.c35.mtd.pushmail.beans.Account;
import com.c35.mtd.pushmail.beans.C35Attachment;
import com.c35.mtd.pushmail.exception.MessagingException;

public interface AttDownLoadCallback {
    void updateProgress(C35Attachment attachment, int progress);

    void downloadStarted(C35Attachment attachment);

    void downloadStoped(C35Attachment attachment);

    void downloadFinished(C35Attachment attachment, Account account);

    void downloadFailed(C35Attachment attachment, MessagingException e);
}
