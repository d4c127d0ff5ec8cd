package net.cynefen.ares.framework.oss.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * What OSSUploadFile reports for one object key: progress in percent, the ETag when done, or the
 * failure.
 */
public interface OSSFileUploadCallback {
    void onProgress(String key, int progress);

    void onFinished(String key, String etag);

    void onError(String key, ClientException clientException, ServiceException serviceException);
}
