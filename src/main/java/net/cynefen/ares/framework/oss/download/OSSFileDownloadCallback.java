package net.cynefen.ares.framework.oss.download;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.io.File;

/**
 * What OSSDownloadFile reports for one object key: the start, progress in percent, the saved file,
 * or the failure (both exceptions null when the checksum did not match).
 */
public interface OSSFileDownloadCallback {
    void onStart(String key);

    void onProgress(String key, int progress);

    void onFinished(String key, File file);

    void onError(String key, ClientException clientException, ServiceException serviceException);
}
