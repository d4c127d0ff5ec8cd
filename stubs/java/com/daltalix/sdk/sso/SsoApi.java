/*
 * Stand-in for the vendor's SSO SDK (com.daltalix.sdk.sso, a sign-in service that hands out a
 * ticket through its authenticator app; not served here). No authenticator is present, so every
 * login answers on the main thread with onFail("SSO-ERROR-001"), the code the app treats as
 * "authenticator not available". It never reports a success.
 */
package com.daltalix.sdk.sso;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class SsoApi {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static SsoApi createInstance() {
        return new SsoApi();
    }

    public void login(Activity activity, final SsoCallback callback) {
        final SsoError error = sApplication == null
                ? new SsoError("SSO-ERROR-000", "SSO is not initialised")
                : new SsoError("SSO-ERROR-001", "SSO sign-in service is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(error);
            }
        });
    }
}
