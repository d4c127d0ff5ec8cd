package net.cynefen.ares.mail.api;

import android.app.Activity;

/**
 * What the host app lends the mail screens: opening a link tapped in a mail.
 */
public interface ExternalApi {
    void openUrl(Activity activity, String url);
}
