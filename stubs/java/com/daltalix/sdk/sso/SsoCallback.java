/*
 * Stand-in for the vendor's SSO SDK (com.daltalix.sdk.sso, not served here): the answer of a login.
 */
package com.daltalix.sdk.sso;

public interface SsoCallback {
    void onSuccess(String ticket);

    void onFail(SsoError error);

    void onCancel();
}
