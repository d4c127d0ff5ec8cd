/*
 * Stand-in for the vendor's SSO SDK (com.daltalix.sdk.sso, not served here): a failed login's code
 * and message.
 */
package com.daltalix.sdk.sso;

public class SsoError {
    private final String code;
    private final String message;

    public SsoError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
