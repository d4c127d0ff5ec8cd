// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.beans;

import com.c35.mtd.pushmail.logic.C35AccountManager;

/** A push-mail account; server details are filled in by AccountUtil.getProxyDomainToAccountFromDP. */
public class Account {
    private String mEmail;
    private String mPassword;
    private String mEmailShow;
    private String mDomainType;
    private String mStoreUri;
    private int mUpdownloadport;
    private int mAutomaticCheckIntervalMinutes;
    private boolean mNotifyNewMail;
    private boolean mAutoSync;
    private boolean mShakeUnRead;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getmEmailShow() {
        return mEmailShow;
    }

    public String getDomainType() {
        return mDomainType;
    }

    public String getStoreUri() {
        return mStoreUri;
    }

    public int getUpdownloadport() {
        return mUpdownloadport;
    }

    public void setAutomaticCheckIntervalMinutes(int minutes) {
        mAutomaticCheckIntervalMinutes = minutes;
    }

    public void setNotifyNewMail(boolean notifyNewMail) {
        mNotifyNewMail = notifyNewMail;
    }

    public void setAutoSync(boolean autoSync) {
        mAutoSync = autoSync;
    }

    public void setShakeUnRead(boolean shakeUnRead) {
        mShakeUnRead = shakeUnRead;
    }

    public void delete(C35AccountManager manager) {
        manager.remove(this);
    }
}
