package net.cynefen.ares.mail.core;

/**
 * An operation with a progress in percent (send, attachment download) that the caller may
 * cancel: setCanceled(true) is read by the transfer through isCanceled().
 */
public abstract class MailProgressCallback<T> implements MailActionCallback<T> {
    private volatile boolean mCanceled;

    public abstract void onProgress(int progress);

    public boolean isCanceled() {
        return mCanceled;
    }

    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
    }
}
