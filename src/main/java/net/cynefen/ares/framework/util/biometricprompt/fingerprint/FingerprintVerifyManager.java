package net.cynefen.ares.framework.util.biometricprompt.fingerprint;

import android.app.Activity;
import android.os.Build;

/**
 * Starts a fingerprint check: the system's biometric prompt from Android P on, a dialog over the
 * fingerprint service on M to O. Older systems have no fingerprint support.
 */
public class FingerprintVerifyManager {

    private FingerprintVerifyManager(Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            FingerprintAndrP.newInstance().authenticate(builder.mActivity, builder.mCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintAndrM.newInstance().authenticate(builder.mActivity, builder.mCallback);
        } else {
            builder.mCallback.onHwUnavailable();
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private FingerprintCallback mCallback;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            mCallback = callback;
            return this;
        }

        /** Starts the check; the callback hears how it ends. */
        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }
}
