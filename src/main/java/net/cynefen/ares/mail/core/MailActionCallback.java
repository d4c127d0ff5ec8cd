package net.cynefen.ares.mail.core;

/**
 * Result of one mail operation. MailManager calls it on its worker threads.
 */
public interface MailActionCallback<T> {
    void onSuccess(T result);

    void onFailure(String errorCode, String errorMessage);
}
