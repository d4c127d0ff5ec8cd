/*
 * Base Application that keeps a static reference to itself and supplies PictureSelector with its
 * engine and CameraX with the Camera2 configuration. The static instance and the picture library's
 * app hook are both set in onCreate, so getInstance returns null before the application starts.
 * Subclasses must report through initedComplete whether their own setup has finished.
 */
package net.cynefen.ares.framework;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.engine.PictureSelectorEngine;

import net.cynefen.ares.framework.file.PictureSelectorEngineImp;

public abstract class VmailApplication extends Application implements IApp, CameraXConfig.Provider {

    public static final int REQUEST_SELECT_FILE = 191;
    public static final int FILECHOOSER_RESULTCODE = 192;
    /**
     * Process-wide static holders for file-chooser result callbacks.
     */
    public static ValueCallback<Uri> uploadUri;
    public static ValueCallback<Uri[]> uploadUris;
    protected static VmailApplication sInstance;

    public static VmailApplication getInstance() {
        return VmailApplication.sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PictureAppMaster.getInstance().setApp(this);
    }

    public abstract boolean initedComplete();

    public String getLanguage(Context context) {
        // Uses the locale of the given context's configuration, not of this application, and
        // returns its string form, for example zh_CN.
        return context.getResources().getConfiguration().locale.toString();
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        return new PictureSelectorEngineImp();
    }

    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }
}
