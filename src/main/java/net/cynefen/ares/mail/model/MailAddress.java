package net.cynefen.ares.mail.model;

/**
 * A name and a mail address. Either may be null when the text it came from could not be parsed.
 */
public interface MailAddress
{
	String getName();
	String getAddress();
}
