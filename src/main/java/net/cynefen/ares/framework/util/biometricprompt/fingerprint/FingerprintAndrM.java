/*
 * Runs one fingerprint check on Android M to O. It first asks the fingerprint service whether a
 * sensor exists and a finger is enrolled, and reports either gap to the callback. It then shows a
 * dialog that cannot be cancelled and starts the service's authenticate with a cancellation signal
 * that the dialog buttons and the service callback share. A match closes the dialog and reports
 * success, and a miss only changes the dialog text so the user can try again. An error that the
 * buttons did not cause closes the dialog and reports failure. FingerprintAndrP reuses the static
 * state and reportNotReady methods.
 */
package net.cynefen.ares.framework.util.biometricprompt.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.R;

/**
 * Fingerprint check through the fingerprint service (Android M to O), with a dialog of its own
 * that asks for a finger on the sensor.
 */
public class FingerprintAndrM {

    private static final String TAG = "FingerprintAndrM";
    /**
     * These are the three results of state, and only READY lets a check start.
     */
    static final int READY = 0;
    static final int HW_UNAVAILABLE = 1;
    static final int NONE_ENROLLED = 2;

    public static FingerprintAndrM newInstance() {
        return new FingerprintAndrM();
    }

    /** READY, HW_UNAVAILABLE or NONE_ENROLLED. */
    static int state(Context context) {
        // A null manager means the system has no fingerprint service, and it is treated like a
        // missing sensor.
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            return HW_UNAVAILABLE;
        }
        return manager.hasEnrolledFingerprints() ? READY : NONE_ENROLLED;
    }

    /** True when there is a sensor and at least one enrolled finger. */
    public boolean canAuthenticate(Context context) {
        return state(context) == READY;
    }

    /** Reports HW_UNAVAILABLE or NONE_ENROLLED to the callback; true when the check can go on. */
    static boolean reportNotReady(Context context, FingerprintCallback callback) {
        int state = state(context);
        if (state == HW_UNAVAILABLE) {
            callback.onHwUnavailable();
        } else if (state == NONE_ENROLLED) {
            callback.onNoneEnrolled();
        }
        // READY passes both branches, so the callback hears nothing and the caller goes on with
        // the check.
        return state == READY;
    }

    void authenticate(Activity activity, final FingerprintCallback callback) {
        if (!reportNotReady(activity, callback)) {
            return;
        }
        // Each check gets one signal. The buttons cancel it, and the error callback reads it to
        // tell a button press from a real error.
        final CancellationSignal signal = new CancellationSignal();
        // setCancelable(false) keeps back from closing the dialog while the sensor is still
        // listening. Only the two buttons or a result from the service end the check.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.baseui_fingerprint_title)
                .setMessage(R.string.baseui_fingerprint_touch)
                .setCancelable(false)
                .setPositiveButton(R.string.baseui_fingerprint_use_password, (d, which) -> {
                    signal.cancel();
                    callback.onUsepwd();
                })
                .setNegativeButton(R.string.dialog_cancel, (d, which) -> {
                    signal.cancel();
                    callback.onCancel();
                })
                .show();
        // The manager is available here because reportNotReady returned READY. The check passes no
        // crypto object and no flags.
        activity.getSystemService(FingerprintManager.class).authenticate(null, signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        dialog.dismiss();
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger that did not match leaves the sensor listening. Only the
                        // message changes, and the callback hears nothing yet.
                        dialog.setMessage(activity.getString(R.string.baseui_fingerprint_retry));
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Cancelling through the dialog's buttons has been reported already.
                        if (!signal.isCanceled()) {
                            Log.w(TAG, "fingerprint error " + errorCode + ": " + errString);
                            dialog.dismiss();
                            callback.onFailed();
                        }
                    }
                }, null);
    }
}
