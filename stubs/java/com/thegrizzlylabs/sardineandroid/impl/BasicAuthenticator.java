// Stand-in for sardine-android's BasicAuthenticator (not served here): answers a 401 challenge
// with Basic credentials, once.
package com.thegrizzlylabs.sardineandroid.impl;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class BasicAuthenticator implements Authenticator {

    private final String credentials;

    public BasicAuthenticator(String username, String password) {
        credentials = Credentials.basic(username, password);
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // The same credentials were refused already: give up instead of looping.
        if (credentials.equals(response.request().header("Authorization"))) {
            return null;
        }
        return response.request().newBuilder().header("Authorization", credentials).build();
    }
}
