/*
 * Stand-in for BGAQRCode-Android (cn.bingoogolapple.qrcode, not served here): the scanner view.
 * There is no camera preview here: opening the camera reports onScanQRCodeOpenCameraError, and a
 * code is handed on from a picture file (decodeQRCode), decoded by the subclass.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.mars.xlog.Log;

public abstract class QRCodeView extends FrameLayout {
    private static final String TAG = "QRCodeView";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Delegate mDelegate;
    private boolean mCameraOpen;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** No camera is driven by this stand-in, so the delegate hears that it could not be opened. */
    public void startCamera() {
        mCameraOpen = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeOpenCameraError();
                }
            }
        });
    }

    public void startSpotAndShowRect() {
        if (!mCameraOpen) {
            Log.w(TAG, "no camera preview to scan");
        }
    }

    public void stopCamera() {
        mCameraOpen = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public void openFlashlight() {
        Log.w(TAG, "no camera: flashlight not available");
    }

    public void closeFlashlight() {
        Log.w(TAG, "no camera: flashlight not available");
    }

    /** Decodes the picture at the path off the main thread and hands the text (or null) on. */
    public void decodeQRCode(final String picturePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = decodePicture(picturePath);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDelegate != null) {
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    protected abstract String decodePicture(String picturePath);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
