/*
 * Downloads one object from a fixed bucket and saves it to a chat image, chat file or avatar
 * directory picked from the object key. The file is named after the checksum. The body is streamed
 * through ProgressInputStream so that percentage changes reach the callback while the copy runs.
 * After the copy, image keys are accepted as they are. Any other file must have an MD5 equal to
 * the checksum, or it is deleted. The callback gets onStart before the request is sent, and later
 * exactly one of onFinished or onError from the completion handler.
 */
package net.cynefen.ares.framework.oss.download;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.cynefen.ares.framework.oss.ProgressInputStream;
import net.cynefen.ares.framework.util.FileUtil;
import net.cynefen.ares.framework.util.PathUtil;

public class OSSDownloadFile {
    private OSSClient mOSSClient;
    private String mObject;
    private String mBucket;
    private Context mContext;
    private String mUuid;
    /**
     * Last percentage sent to the callback. It starts at 0, so 0% is never reported, and it is not
     * reset between download calls on the same instance.
     */
    private int currentProgress = 0;
    private String mCheckSum;
    /**
     * Fallback total used for progress when the response reports a Content-Length of -1.
     */
    private long mFileTotalSize = 0;
    public OSSDownloadFile(Context context,String uuid,OSSClient ossClient,String object,String checkSum,long fileTotalSize){
        mContext = context;
        mUuid = uuid;
        mOSSClient = ossClient;
        mObject = object;
        // The bucket is fixed whatever the caller passes.
        mBucket = "eyoutest";
        mCheckSum = checkSum;
        mFileTotalSize = fileTotalSize;
    }
    /**
     * The lock covers only issuing the request; both completion handlers run later, outside it.
     */
    public synchronized OSSAsyncTask download(final OSSFileDownloadCallback callback){
        if(callback != null){
            callback.onStart(mObject);
        }
        GetObjectRequest getObject = new GetObjectRequest(mBucket, mObject);
        OSSAsyncTask task = mOSSClient.asyncGetObject(getObject, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Log.d("#FileDownload", ">>>Download file success.");
                // Progress total is the response Content-Length, or mFileTotalSize when that is
                // -1.
                InputStream inputStream = new ProgressInputStream(result.getObjectContent(), new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                        Log.d("#FileDownload", ">>>currentSize: " + currentSize + " totalSize: " + totalSize);
                        // Integer percentage: 2048 of 8192 bytes gives 25. Only changes are
                        // forwarded, so many 4 KB reads within one percent produce a single
                        // onProgress.
                        int newProgress = (int) (currentSize * 100 / totalSize);
                        if (currentProgress != newProgress) {
                            currentProgress = newProgress;
                            if (callback != null) {
                                callback.onProgress(mObject,currentProgress);
                            }
                        }
                    }
                }, result.getContentLength() != -1 ? result.getContentLength() : mFileTotalSize);
                //获取存储文件的路径
                String file_save_path = null;
                String imagePathDir = null;
                String filePathDir = null;

                // Directory precedence: the file directory overrides the image directory when the
                // key contains both words, and an avatar prefix overrides both. If no rule
                // matches, file_save_path stays null, and resolveInDir turns it into the relative
                // directory name null.
                if(mObject.contains("image")){
                    imagePathDir = PathUtil.getInstance().getChatImageDir(mContext,mUuid);
                }

                if(mObject.contains("file")){
                    filePathDir = PathUtil.getInstance().getChatFileDir(mContext,mUuid);
                }

                if(imagePathDir != null){
                    file_save_path = imagePathDir;
                }

                if(filePathDir != null){
                    file_save_path = filePathDir;
                }

                if(mObject.startsWith("avatar")){
                    file_save_path = PathUtil.getInstance().getUserAvatarFileDir(mContext);
                }

                //创建文件输出流
                OutputStream out = null;
                File target = null;
                Exception copyError = null;
                try {
                    // The name defaults to the checksum. For "avatar/abc" it is the second
                    // slash-separated segment, abc. Thumbnail keys (image/…_small) get "_small"
                    // appended so they do not overwrite the full-size image named by the same
                    // checksum.
                    String fileName = mCheckSum;
                    if(mCheckSum != null && mCheckSum.startsWith("avatar/")){
                        fileName = mCheckSum.split("/")[1];
                    }

                    if(mObject != null && mObject.endsWith("_small") && mObject.startsWith("image/")){
                        fileName = mCheckSum+"_small";
                    }

                    //Save file path
                    target = resolveInDir(file_save_path, fileName);

                    // Opens in overwrite mode, so anything already in target is replaced.
                    out = new FileOutputStream(target, false);

                    //每次读写的字节长度
                    byte[] buf = new byte[4096];
                    //读取到的字节长度
                    int cur_read_length = -1;

                    // Copies in 4 KB blocks until read returns -1 at end of stream.
                    while ((cur_read_length = inputStream.read(buf)) != -1) {
                        //将实际读取到的字节写入文件
                        out.write(buf, 0, cur_read_length);
                    }
                    // Both streams are closed here and again in finally; errors from the second
                    // close are ignored.
                    out.flush();
                    out.close();
                    //关闭网络输入流
                    inputStream.close();
                } catch (Exception e) {
                    // Failures are logged and reported through onError below.
                    e.printStackTrace();
                    // The error is kept so that deletion and onError run only after finally has
                    // closed both streams.
                    copyError = e;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

                // A failed copy deletes any partial file, wraps the cause in a ClientException,
                // and returns before the checksum step, so onFinished is not called.
                if (copyError != null) {
                    if(target != null){
                        FileUtil.deleteFile(target);
                    }
                    if(callback != null){
                        callback.onError(mObject,new ClientException(copyError),null);
                    }
                    return;
                }

                //图片不做校验，其它文件需要校验MD5来保证文件的完整性
                if((mObject != null && mObject.startsWith("image/"))
                        || (mCheckSum!=null && target!=null && mCheckSum.equalsIgnoreCase(BinaryUtil.calculateMd5Str(FileUtil.file2ByteArray(target))))){
                    if(callback != null){
                        callback.onFinished(mObject,target);
                    }
                } else{
                    //删除校验失败的文件
                    if(target != null){
                        // Removes the failed file.
                        FileUtil.deleteFile(target);
                    }

                    if(callback != null){
                        // A checksum mismatch is reported with both exceptions null, which is how
                        // it differs from a transfer failure.
                        callback.onError(mObject,null,null);
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常，如网络异常等
                    clientException.printStackTrace();
                    Log.d("#FileDownload", ">>>Download failed clientExcepion>>>"+clientException.toString());
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.d("#FileDownload", ">>>ErrorCode>>>" + serviceException.getErrorCode());
                    Log.d("#FileDownload", ">>>RequestId>>>" + serviceException.getRequestId());
                    Log.d("#FileDownload", ">>>HostId>>>" + serviceException.getHostId());
                    Log.d("#FileDownload", ">>>RawMessage>>>" + serviceException.getRawMessage());
                }

                if(callback != null){
                    callback.onError(mObject,clientException,serviceException);
                }
            }
        });
        return task;
    }

    /**
     * Builds the path by plain concatenation, then compares canonical forms. The base gets a
     * trailing separator so that a base of /a/chat does not accept /a/chatx/f. A name like ../x
     * resolves above the directory and throws. The returned File is the uncanonicalized one.
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        String dirPath = String.valueOf(dir);
        File file = new File(dirPath + File.separator + name);
        String basePath = new File(dirPath).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name outside of directory: " + name);
        }
        return file;
    }
}
