package net.cynefen.ares.mail;

/**
 * The link the host app may hand MailManager (setBridgeInterface) for its own use; the mail
 * engine itself asks nothing of it.
 */
public interface BridgeInterface {
}
