/*
 * Counts bytes as they pass through a wrapped stream and, after each successful read, reports the
 * running total against the expected size to the OSS progress callback.
 */
package net.cynefen.ares.framework.oss;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports the bytes read so far, out of total, to the callback as an object is read.
 */
public class ProgressInputStream extends FilterInputStream {
    private final OSSProgressCallback<GetObjectRequest> mCallback;
    private final long mTotal;
    /**
     * Shared by both read methods, so single-byte reads and array reads add to the same total.
     */
    private long mRead;

    public ProgressInputStream(InputStream in, OSSProgressCallback<GetObjectRequest> callback, long total) {
        super(in);
        mCallback = callback;
        mTotal = total;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // -1 marks the end of the stream and is not counted as a byte.
        if (b != -1) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = super.read(buffer, offset, count);
        // Both -1 and 0 leave the count alone.
        if (n > 0) {
            progress(n);
        }
        return n;
    }

    private void progress(int n) {
        mRead += n;
        // With an unknown or zero total nothing is reported. No request object is passed to the
        // callback.
        if (mCallback != null && mTotal > 0) {
            mCallback.onProgress(null, mRead, mTotal);
        }
    }
}
