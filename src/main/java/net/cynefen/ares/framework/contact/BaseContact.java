/*
 * Defines a contact entry with email, display name, position and two avatar URLs, which
 * BaseContactManager returns from lookups and searches.
 */
package net.cynefen.ares.framework.contact;

import java.util.regex.Pattern;

public interface BaseContact {

    String getEmail();

    String getDisplayName();

    String getAvatarUrl_S();

    String getAvatarUrl();

    boolean isLanMail(Pattern lanMail);

    String getPosition();

    void setMailName(String mailName);
}
