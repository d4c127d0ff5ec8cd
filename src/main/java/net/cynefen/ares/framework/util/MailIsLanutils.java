package net.cynefen.ares.framework.util;

import net.cynefen.ares.framework.config.MailConfigManager;

/**
 * Whether an address belongs to the organisation's own mail domains (the pattern of the app
 * configuration), as opposed to mail from outside.
 */
public class MailIsLanutils {

    public static boolean isLanMail(String address) {
        return address != null && address.trim().toLowerCase().matches(MailConfigManager.getInstance().RegularString());
    }
}
