/*
 * Runs one fingerprint check on Android P and later through BiometricPrompt. It reuses
 * FingerprintAndrM's readiness test, so a missing sensor or finger is reported before any prompt
 * appears. The prompt's negative button becomes the password choice, and a match reports success.
 * Every error ends the check as either a cancel or a failure. All callbacks run on the activity's
 * main thread through its main executor.
 */
package net.cynefen.ares.framework.util.biometricprompt.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.R;

/**
 * Fingerprint check through the system's biometric prompt (Android P on), which draws its own
 * dialog and lets the user retry a finger that did not match.
 */
public class FingerprintAndrP {

    private static final String TAG = "FingerprintAndrP";

    public static FingerprintAndrP newInstance() {
        return new FingerprintAndrP();
    }

    /** True when there is a sensor and at least one enrolled finger. */
    public boolean canAuthenticate(Context context) {
        // This uses the same test as FingerprintAndrM, so both classes report availability alike.
        return FingerprintAndrM.state(context) == FingerprintAndrM.READY;
    }

    void authenticate(Activity activity, final FingerprintCallback callback) {
        if (!FingerprintAndrM.reportNotReady(activity, callback)) {
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.baseui_fingerprint_title))
                .setDescription(activity.getString(R.string.baseui_fingerprint_touch))
                .setNegativeButton(activity.getString(R.string.baseui_fingerprint_use_password),
                        activity.getMainExecutor(), (dialog, which) -> callback.onUsepwd())
                .build();
        // No handler is given for a finger that did not match; the prompt shows that itself and
        // keeps listening.
        prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        callback.onSucceeded();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        Log.w(TAG, "biometric error " + errorCode + ": " + errString);
                        // A cancel by the user or by the system maps to onCancel. Every other
                        // error code, such as lockout or timeout, maps to onFailed.
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onFailed();
                        }
                    }
                });
    }
}
