package net.cynefen.ares.mail.core;

/**
 * An operation that shows what it has before it ends: onRefresh with the data known so far
 * (cached, then partly loaded), onUpdate with a count, then onSuccess or onFailure.
 */
public interface MailUpdateCallback<T> extends MailActionCallback<T> {
    void onRefresh(T result);

    void onUpdate(int progress);
}
