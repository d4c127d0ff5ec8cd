/*
 * Declares an empty class with no members.
 */
package net.cynefen.ares.mail.ui.fragment;

public class AttachmentListFragment {
}
