/*
 * Reports an invitation e-mail's outcome, naming inviter and invited addresses.
 */
package net.cynefen.ares.framework.contact.callback;

public interface SendInvitationEmailCallback {
    void onSuccess(String inviterEmail, String invitedEmail);

    void onFail(String inviterEmail, String invitedEmail);
}
