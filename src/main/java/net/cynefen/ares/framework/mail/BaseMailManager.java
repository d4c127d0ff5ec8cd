package net.cynefen.ares.framework.mail;

/**
 * Module-independent mail API. The mail module's manager registers itself with setInstance when
 * it is first created.
 */
public abstract class BaseMailManager {
    private static BaseMailManager sInstance;

    public static synchronized BaseMailManager getInstance() {
        return sInstance;
    }

    protected static synchronized void setInstance(BaseMailManager mailManager) {
        sInstance = mailManager;
    }

    /** Shows the current account's Outbox. */
    public abstract void switchToOutbox();

    public abstract void getSendFailMailCount(String from, GetSendFailMailCountCallback callback);

    public interface GetSendFailMailCountCallback {
        void onGetSendFailMailCount(int count);
    }
}
