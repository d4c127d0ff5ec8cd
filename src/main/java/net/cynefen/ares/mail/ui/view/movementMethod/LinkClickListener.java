package net.cynefen.ares.mail.ui.view.movementMethod;

/**
 * Told about a tap on a link in text shown with LinkMovementMethodEx.
 */
public interface LinkClickListener {
    /**
     * @return true when the tap was handled, so the default link action is skipped
     */
    boolean onLinkClick(String url);
}
