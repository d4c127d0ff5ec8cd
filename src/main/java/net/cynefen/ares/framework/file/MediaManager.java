/*
 * Wraps the PictureSelector library so an Activity or Fragment can pick images from the gallery,
 * take a photo, or preview a list of picked media. One instance, created on first use, holds the
 * window animation style that the gallery and image preview both apply. Every gallery overload
 * goes through getPictureSelectionModel, which builds the shared image-only setup, so a caller
 * supplies only the maximum count and how the result returns: a request code or a listener.
 * Preview checks the MIME type of the item at the given position and opens the video player, the
 * audio player or the image pager.
 */
package net.cynefen.ares.framework.file;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.util.List;

import net.cynefen.ares.framework.R;

public class MediaManager {
    /**
     * 相册主题
     */
    private PictureSelectorUIStyle mSelectorUIStyle;
    /**
     * 进场动画
     */
    private PictureWindowAnimationStyle mWindowAnimationStyle;

    /**
     * Private, so the holder below makes the only instance; both styles start from the library
     * defaults.
     */
    private MediaManager() {
        mSelectorUIStyle = PictureSelectorUIStyle.ofDefaultStyle();
        mWindowAnimationStyle = PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle();
    }

    /**
     * The JVM initializes this nested class the first time getInstance touches it, so the instance
     * is created lazily and exactly once, with no explicit locking.
     */
    private static class SingletonHolder {
        private static MediaManager instance = new MediaManager();
    }

    public static MediaManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 从Activity调用系统相册选择图片
     * 缺省选择9张
     *
     * @param activity
     */
    public void selectMedia(Activity activity) {
        // Falls back to at most 9 picks; the picked list comes back through the caller's result
        // handling under PictureConfig.CHOOSE_REQUEST, so the caller must check that code.
        getPictureSelectionModel(PictureSelector.create(activity), 9).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从Activity调用系统相册选择图片
     *
     * @param activity
     * @param maxSelectNum 选择数量
     */
    public void selectMedia(Activity activity, int maxSelectNum) {
        getPictureSelectionModel(PictureSelector.create(activity), maxSelectNum).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从Activity调用系统相册选择图片
     *
     * @param activity
     * @param listener 结果回调
     */
    public void selectMedia(Activity activity, OnResultCallbackListener listener) {
        // The listener variant gets the picked list in a callback, so no request code has to be
        // matched.
        getPictureSelectionModel(PictureSelector.create(activity), 9).forResult(listener);
    }

    /**
     * 从Fragment调用系统相册选择图片
     *
     * @param fragment
     */
    public void selectMedia(Fragment fragment) {
        getPictureSelectionModel(PictureSelector.create(fragment), 9).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从Fragment调用系统相册选择图片
     *
     * @param fragment
     * @param maxSelectNum 选择数量
     */
    public void selectMedia(Fragment fragment, int maxSelectNum) {
        getPictureSelectionModel(PictureSelector.create(fragment), maxSelectNum).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从Fragment调用系统相册选择图片
     *
     * @param fragment
     * @param listener 结果回调
     */
    public void selectMedia(Fragment fragment, OnResultCallbackListener listener) {
        getPictureSelectionModel(PictureSelector.create(fragment), 9).forResult(listener);
    }

    /**
     * 获取自定义配置属性
     *
     * @param selector
     * @param maxSelectNum 选择数量
     */
    private PictureSelectionModel getPictureSelectionModel(PictureSelector selector, int maxSelectNum) {
        // Returns the configured model without launching it, leaving forResult to the caller;
        // maxSelectNum is applied last, and isMaxSelectEnabledMask masks further items once that
        // many are chosen, e.g. after the 9th pick in the default overloads.
        return selector.openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                .theme(R.style.picture_QQ_style)// 主题样式设置 具体参考 values/styles
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isGif(true)// 是否显示gif图片
                .isOriginalImageControl(true)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，
                .isMaxSelectEnabledMask(true)  // 选择数到了时，style样式的遮罩
                .isCamera(false)// 是否显示拍照按钮
                .isWithVideoImage(true)// 图片和视频是否可以同选,只在selectionMode为PictureConfig.MULTIPLE 模式下生效
                .maxSelectNum(maxSelectNum);
    }

    /**
     * 从Activity拍照
     *
     * @param activity
     */
    public void takePhoto(Activity activity) {
        // The camera path sets only the image engine, none of the gallery options above, and
        // returns under PictureConfig.REQUEST_CAMERA.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

    /**
     * 从Activity拍照
     *
     * @param activity
     * @param listener 结果回调
     */
    public void takePhoto(Activity activity, OnResultCallbackListener listener) {
        // Same capture as above, but the result reaches the listener instead of a request code.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(listener);
    }

    /**
     * 从Fragment拍照
     *
     * @param fragment
     */
    public void takePhoto(Fragment fragment) {
        PictureSelector.create(fragment)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

    /**
     * 从Fragment拍照
     *
     * @param fragment
     * @param listener 结果回调
     */
    public void takePhoto(Fragment fragment, OnResultCallbackListener listener) {
        PictureSelector.create(fragment)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(listener);
    }


    /**
     * 外部预览
     *
     * @param position
     * @param previewImages
     */
    public void displayMedia(Activity activity, int position, List<LocalMedia> previewImages) {
        // An empty list opens nothing; a position outside 0 to size minus 1 makes get throw
        // IndexOutOfBoundsException.
        if (previewImages.size() > 0) {
            LocalMedia media = previewImages.get(position);
            // Maps the item's MIME string to a PictureConfig type constant; only video and audio
            // get their own branch, and every other type goes to the image pager.
            int mimeType = PictureMimeType.getMimeType(media.getMimeType());
            switch (mimeType) {
                case PictureConfig.TYPE_VIDEO:
                    PictureSelector.create(activity)
                            .themeStyle(R.style.picture_default_style)
                            .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                    break;
                case PictureConfig.TYPE_AUDIO:
                    PictureSelector.create(activity)
                            .externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                    break;
                default:
                    getImagePriview(PictureSelector.create(activity), position, previewImages);
                    break;
            }
        }
    }

    /**
     * 外部预览
     *
     * @param position
     * @param previewImages
     */
    public void displayMedia(Fragment fragment, int position, List<LocalMedia> previewImages) {
        // Unlike the Activity variant, this one passes media.getPath() straight to the video and
        // audio players with no Android Q path choice, and it sets no theme for video.
        if (previewImages.size() > 0) {
            LocalMedia media = previewImages.get(position);
            int mimeType = PictureMimeType.getMimeType(media.getMimeType());
            switch (mimeType) {
                case PictureConfig.TYPE_VIDEO:
                    PictureSelector.create(fragment)
                            .externalPictureVideo(media.getPath());
                    break;
                case PictureConfig.TYPE_AUDIO:
                    PictureSelector.create(fragment)
                            .externalPictureAudio(media.getPath());
                    break;
                default:
                    getImagePriview(PictureSelector.create(fragment), position, previewImages);
                    break;
            }
        }
    }

    /**
     * Opens the pager at position over the whole list, so the user can swipe to the other items,
     * with the same animation style the gallery uses; it passes true to isNotPreviewDownload.
     */
    private void getImagePriview(PictureSelector selector, int position, List<LocalMedia> previewImages) {
        selector.themeStyle(R.style.picture_QQ_style) // 主题样式
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                .imageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(position, previewImages);
    }
}
