/*
 * Stand-in for okhttputils' Callback (com.zhy:okhttputils 2.6.2, not served here).
 * parseNetworkResponse runs on OkHttp's worker thread; onError, onResponse and onAfter run on the
 * main thread. onBefore runs on the thread that calls execute.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Hook for subclasses, called before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Hook for subclasses, called after onError or onResponse. */
    public void onAfter(int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
