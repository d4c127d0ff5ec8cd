package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放的图片（头像大图）：缩放在 1 到 4 倍之间，以手指中心为原点；其余触摸（点击）照常交给 ImageView。
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1 && getScaleType() != ScaleType.MATRIX) {
            // 从当前的显示方式接着缩放
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        mScaleDetector.onTouchEvent(event);
        if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
