package net.cynefen.ares.framework.util.biometricprompt.fingerprint;

/**
 * The outcome of one fingerprint check started by FingerprintVerifyManager. Exactly one of these
 * is called per check.
 */
public interface FingerprintCallback {
    /** The device has no fingerprint sensor, or it cannot be used now. */
    void onHwUnavailable();

    /** There is a sensor but no finger has been enrolled in the system settings. */
    void onNoneEnrolled();

    void onSucceeded();

    /** The check stopped on an error, e.g. too many tries that did not match. */
    void onFailed();

    /** The user chose to type the password instead. */
    void onUsepwd();

    /** The user closed the check. */
    void onCancel();
}
