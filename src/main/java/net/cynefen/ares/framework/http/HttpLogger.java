/*
 * Forwards each OkHttp logging-interceptor message to the xlog debug log, writing it twice under
 * two tags.
 */
package net.cynefen.ares.framework.http;

import com.tencent.mars.xlog.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.d("HttpLogInfo", message);
        Log.d("httploginfo", message);
    }

}
