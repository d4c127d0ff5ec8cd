/*
 * Subclasses the mail server configuration without adding any fields or behaviour of its own.
 */
package net.cynefen.ares.mail.model;

import net.cynefen.ares.framework.config.MailServerConfig;

public class MailServerSetting extends MailServerConfig {

	public MailServerSetting() {

	}

}
