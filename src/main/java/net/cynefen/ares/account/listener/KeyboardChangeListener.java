/*
 * Detects the soft keyboard appearing and disappearing by watching the visible height of an
 * activity's decor view on every global layout pass. The constructor registers this object with
 * the view tree observer, and destroy unregisters it. The first pass records a baseline height;
 * later passes compare against it and report only changes larger than 200 pixels, passing the
 * difference as the keyboard height and then adopting the new height as the baseline. Smaller
 * changes are ignored and leave the baseline untouched.
 */
package net.cynefen.ares.account.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.mars.xlog.Log;

/**
 * 定位：监听键盘弹出和收回的辅助类
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ListenerHandler";
    private View rootView;      // activity的根视图
    /**
     * Zero means no height has been measured yet; the first layout pass fills it in.
     */
    int rootViewVisibleHeight;  //纪录根视图的显示高度
    private KeyBoardListener mKeyBoardListen;

    /**
     * A listener set late misses earlier events, but the baseline keeps updating without one.
     */
    public void setKeyBoardListener(KeyBoardListener keyBoardListener) { mKeyBoardListen = keyBoardListener; }

    /**
     * A null activity leaves rootView null, so nothing is registered and destroy returns early.
     */
    public KeyboardChangeListener(Activity contextObj) {
        if (contextObj == null) {
            Log.i(TAG, "contextObj is null");
            return;
        }
        rootView = findContentView(contextObj);
        if(rootView != null){
            addContentTreeObserver();
        }
    }

    private View findContentView(Activity contextObj) {
        return contextObj.getWindow().getDecorView();
    }

    private void addContentTreeObserver() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

        Rect r = new Rect();
        // 获取当前根视图在屏幕上显示的大小
        rootView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        // The first pass only records the baseline, e.g. 1920, without notifying anyone.
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // 根视图显示高度没有变化，可以不用处理
        if (rootViewVisibleHeight == visibleHeight) {
            return;
        }
        // 根视图显示高度发生变化
        if (rootViewVisibleHeight - visibleHeight > 200) { // 高度变小超过限定值时监听到键盘弹起
            if (mKeyBoardListen != null) {
                mKeyBoardListen.onKeyboardChange(true, rootViewVisibleHeight - visibleHeight);
            }
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // Example: baseline 1100, visible 1920 reports onKeyboardChange(false, 820). A change of
        // 150 in either direction matches neither branch and keeps the old baseline.
        if (visibleHeight - rootViewVisibleHeight > 200) { // 高度变大超过限定值时监听到键盘收起
            if (mKeyBoardListen != null) {
                mKeyBoardListen.onKeyboardChange(false, visibleHeight - rootViewVisibleHeight);
            }

            rootViewVisibleHeight = visibleHeight;
        }
    }

    public void destroy() {
        if (rootView == null)
            return;

        // Below API 16 the listener is not removed and stays attached to the view tree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public interface KeyBoardListener {
        /**
         * 监听键盘弹出或收起
         *
         * @param isShow      true为键盘弹出，false为键盘收起
         * @param keyboardHeight 键盘高度
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
