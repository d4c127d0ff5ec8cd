/*
 * Holds the details of one pushed mail for a notification. Every field is final and set once in
 * the constructor, and each getter returns the value as it was given; the class checks nothing, so
 * any value may be null.
 */
package net.cynefen.ares.mail.notification;

import net.cynefen.ares.mail.model.Mail;

/**
 * One pushed mail waiting in a notification: the mail, the account and folder it belongs to, its
 * sender and the notification id.
 */
public class PushMailInfo {
    private final String mBelongAccountUuid;
    private final String mBelongAccountEmail;
    private final String mBelongFolder;
    /**
     * Only the reference is kept, so changes made to the Mail object later are seen through
     * getMail().
     */
    private final Mail mMail;
    private final String mSenderEmail;
    private final int mNotifyId;

    public PushMailInfo(String belongAccountUuid, String belongAccountEmail, String belongFolder, Mail mail,
                        String senderEmail, int notifyId) {
        mBelongAccountUuid = belongAccountUuid;
        mBelongAccountEmail = belongAccountEmail;
        mBelongFolder = belongFolder;
        mMail = mail;
        mSenderEmail = senderEmail;
        mNotifyId = notifyId;
    }

    public String getBelongAccountUuid() {
        return mBelongAccountUuid;
    }

    public String getBelongAccountEmail() {
        return mBelongAccountEmail;
    }

    public String getBelongFolder() {
        return mBelongFolder;
    }

    public Mail getMail() {
        return mMail;
    }

    public String getSenderEmail() {
        return mSenderEmail;
    }

    public int getNotifyId() {
        return mNotifyId;
    }
}
