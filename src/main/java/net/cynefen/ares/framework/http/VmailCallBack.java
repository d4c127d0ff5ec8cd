/*
 * Base callback for BasicProtocol's asynchronous requests. Keyed by the request id, it logs the
 * URL and start time before sending, the finish time afterwards, and the error message on failure.
 * Subclasses still provide response parsing and success handling.
 */
package net.cynefen.ares.framework.http;

import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class VmailCallBack<T> extends Callback<T> {
    private static final String TAG = "VmailCallBack";

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        Log.i(TAG, request.url().toString() + "====" + id);
        Log.i(TAG, "onBefore " + System.currentTimeMillis() + "====" + id);
    }

    @Override
    public void onAfter(int id) {
        Log.i(TAG, "onAfter " + System.currentTimeMillis() + "====" + id);
        super.onAfter(id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Only logs, so subclasses that need to react to failures must override this method. A
        // null exception message is printed as "null".
        Log.e(TAG, e.getMessage() + "====" + id);
    }

}
