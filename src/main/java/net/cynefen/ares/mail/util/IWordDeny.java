package net.cynefen.ares.mail.util;

import java.util.List;

/**
 * access to deny word
 */
public interface IWordDeny {
    /**
     * Returns the list of denied words, one word per entry.
     */
    List<String> deny();
}
