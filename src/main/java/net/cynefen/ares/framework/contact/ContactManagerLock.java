package net.cynefen.ares.framework.contact;

/**
 * Its class object is the one monitor that guards the contact manager singletons.
 */
public final class ContactManagerLock {
    private ContactManagerLock() {
    }
}
