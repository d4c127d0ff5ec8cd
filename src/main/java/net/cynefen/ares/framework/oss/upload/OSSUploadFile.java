/*
 * Sends a local file to a fixed bucket under the given key, in one of three ways. upload does a
 * simple async put, skipped when the object already exists. resumableUpload does an async
 * resumable upload, keeping its record in a per-uuid directory. multipartUpload is a blocking
 * upload in 128 KB parts. Both async methods report percentage changes through
 * OSSFileUploadCallback, then onFinished with an ETag or onError with the SDK exceptions. They
 * share the currentUploadProgress field, so calls on one instance affect each other's change
 * detection.
 */
package net.cynefen.ares.framework.oss.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.util.PathUtil;

public class OSSUploadFile {
    private OSS mOSSClient;
    private String mObject;
    private String mBucket;
    private Context mContext;
    private String uploadFilePath;
    private String mUuid;
    /**
     * Last percentage sent to the callback. upload and resumableUpload share it, and it is never
     * reset.
     */
    private int currentUploadProgress = 0;
    public OSSUploadFile(Context context,String uuid, OSSClient ossClient, String object, String uploadFilePath){
        mContext = context;
        mUuid = uuid;
        mOSSClient = ossClient;
        mObject = object;
        this.uploadFilePath = uploadFilePath;
        mBucket = "eyoutest";
    }

    /**
     * The existence check returns a boolean directly, so it runs on the caller's thread before the
     * async put is issued.
     */
    public OSSAsyncTask upload(final OSSFileUploadCallback callback) {
        // 如果该文件已经上传过了，则不必再上传
        try {
            if (mOSSClient.doesObjectExist(mBucket, mObject)) {
                Log.d("PutObject", "该文件已经上传过");
                if(callback != null){
                    // An object that already exists is reported as finished with the key part
                    // after the first slash instead of an ETag; "file/abc" gives abc. A key with
                    // no slash makes index 1 out of range. Returning null means the caller gets no
                    // task to cancel.
                    callback.onFinished(mObject, mObject.split("\\/")[1]);
                }
                return null;
            }
        } catch (ClientException e2) {
             e2.printStackTrace();
        } catch (ServiceException e2) {
            e2.printStackTrace();
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucket, mObject,uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percent of bytes sent: 51200 of 204800 gives 25. Only changes reach the
                // callback.
                int newProgress = (int) (currentSize * 100 / totalSize);
                if (currentUploadProgress != newProgress) {
                    currentUploadProgress = newProgress;
                    if (callback != null) {
                        callback.onProgress(mObject, currentUploadProgress);
                    }
                }
            }
        });

        OSSAsyncTask task = mOSSClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                Log.d("qxian", request.getUploadFilePath());
                Log.d("qxian", "" + result.getResponseHeader());
                Log.d("qxian", result.getServerCallbackReturnBody());

                if(callback != null){
                    // The callback gets the ETag the server returned for the stored object.
                    callback.onFinished(mObject,result.getETag());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The callback is told before the details are logged, with whichever exception is
                // non-null.
                if (callback != null) {
                    callback.onError(mObject, clientExcepion, serviceException);
                }

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
        return task;
    }

    public OSSAsyncTask resumableUpload(final OSSFileUploadCallback callback){
        // The per-uuid record directory holds the resumable upload's progress record, so a later
        // call with the same file and key can continue instead of restarting.
        String recordDirectory = PathUtil.getInstance().getOSSUploadTempDir(mContext,mUuid);
        ResumableUploadRequest request = new ResumableUploadRequest(mBucket, mObject, uploadFilePath, recordDirectory);
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                // Same percentage rule as upload, and it writes to the same shared field.
                int newProgress = (int) (currentSize * 100 / totalSize);
                if (currentUploadProgress != newProgress) {
                    currentUploadProgress = newProgress;
                    if (callback != null) {
                        callback.onProgress(mObject, currentUploadProgress);
                    }
                }
            }
        });
        OSSAsyncTask resumableTask = mOSSClient.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                Log.d("ResumableUpload", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                if (callback != null) {
                    // Like upload, finish reports the ETag of the completed object.
                    callback.onFinished(mObject,result.getETag());
                }
            }

            @Override
            public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (callback != null) {
                    callback.onError(mObject, clientExcepion, serviceException);
                }

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });

        return resumableTask;
    }

    /**
     * Every SDK call here blocks and throws on failure. There is no callback and no progress;
     * success is only logged.
     */
    public void multipartUpload() throws ClientException, ServiceException, IOException {

        // 初始化一个InitiateMultipartUploadRequest
        InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(mBucket, mObject);
        // The upload id returned here ties every part and the final completion to one multipart
        // session.
        InitiateMultipartUploadResult initResult = mOSSClient.initMultipartUpload(init);
        String uploadId = initResult.getUploadId();

        // partETags是PartETag的集合，用来放置分块上传后的结果，在最后合并时提供给OSS。
        List<PartETag> partETags = new ArrayList<PartETag>();

        // 设置分块大小： 128 * 1024 bytes = 128KB
        int chunkSize = 128 * 1024;

        File file = new File(uploadFilePath);
        InputStream input = new FileInputStream(file);
        try {

        // Each pass reads min(chunkSize, remaining) bytes. A 307200-byte file becomes parts 1, 2
        // and 3 of 131072, 131072 and 45056 bytes.
        long remainingFileSize = file.length(), fileOffset = 0;
        int partIndex = 1;

        while (fileOffset < file.length()) {
            // 剩余大小小于chunkSize时，改变chunkSize
            chunkSize = (int) Math.min(chunkSize, remainingFileSize);

            // 从IO流中读出指定大小的数据
            byte[] partData = IOUtils.readStreamAsBytesArray(input, chunkSize);

            // 构造UploadPartRequest
            UploadPartRequest uploadPart = new UploadPartRequest(mBucket, mObject, uploadId, partIndex);
            uploadPart.setPartContent(partData);

            // 进行UploadPart
            UploadPartResult uploadPartResult = mOSSClient.uploadPart(uploadPart);
            // Each part number is kept with its ETag, because completion needs the full list.
            partETags.add(new PartETag(partIndex, uploadPartResult.getETag()));

            // 更改标记
            fileOffset += chunkSize;
            remainingFileSize -= chunkSize;
            partIndex++;
        }
        } finally {
            // The file stream is closed even when a part upload throws.
            input.close();
        }
        // An empty file skips the loop, so completion is requested with an empty part list.
        CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(
                mBucket, mObject, uploadId, partETags);

        CompleteMultipartUploadResult completeResult = mOSSClient.completeMultipartUpload(complete);
        Log.d("multipartUpload", "multipart upload success! Location: " + completeResult.getLocation());
    }


}
