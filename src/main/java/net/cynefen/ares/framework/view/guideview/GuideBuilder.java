/*
 * GuideBuilder collects a target view, tip text and visibility listener, and createGuide wraps
 * them in a Guide. show adds a full-window MaskView to the activity's decor view and dismiss
 * removes it, and each tells the listener. The mask dims everything outside a rounded rectangle
 * around the target and writes the tip above or below it. Lifting a finger from the mask calls
 * dismiss.
 */
package net.cynefen.ares.framework.view.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a one-time tip: the screen is dimmed except around a target view, with a short text next
 * to it. A touch anywhere closes it.
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    private View mTargetView;
    private CharSequence mTip;
    private OnVisibilityChangedListener mListener;

    public GuideBuilder setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    public GuideBuilder setTip(CharSequence tip) {
        mTip = tip;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    public Guide createGuide() {
        // Each call makes a separate Guide from the values set so far.
        return new Guide(mTargetView, mTip, mListener);
    }

    public static class Guide {

        private final View mTarget;
        private final CharSequence mTip;
        private final OnVisibilityChangedListener mListener;
        private MaskView mMask;

        Guide(View target, CharSequence tip, OnVisibilityChangedListener listener) {
            mTarget = target;
            mTip = tip;
            mListener = listener;
        }

        public void show(Activity activity) {
            // Showing a guide that is already showing, or one without a target, does nothing.
            if (mMask != null || mTarget == null) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            mMask = new MaskView(activity, mTarget, mTip);
            // Added as the decor view's last child, the mask covers the whole window.
            decor.addView(mMask, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mListener != null) {
                mListener.onShown();
            }
        }

        public void dismiss() {
            if (mMask == null) {
                return;
            }
            // The mask is removed from whatever parent it has, and since mMask goes back to null
            // the guide can be shown again.
            ViewGroup parent = (ViewGroup) mMask.getParent();
            if (parent != null) {
                parent.removeView(mMask);
            }
            mMask = null;
            if (mListener != null) {
                mListener.onDismiss();
            }
        }

        private class MaskView extends View {

            private final View mTargetView;
            private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            private final CharSequence mText;
            private final Path mPath = new Path();
            private final RectF mHole = new RectF();
            private final int[] mLocation = new int[2];

            MaskView(Context context, View target, CharSequence text) {
                super(context);
                mTargetView = target;
                // A null tip is drawn as empty text.
                mText = text == null ? "" : text;
                mDimPaint.setColor(0xB3000000);
                mTextPaint.setColor(0xFFFFFFFF);
                mTextPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                float pad = 6 * getResources().getDisplayMetrics().density;
                // The target's window position minus the mask's own gives the target's place in
                // the mask's coordinates, worked out again on each draw.
                mTargetView.getLocationInWindow(mLocation);
                float left = mLocation[0];
                float top = mLocation[1];
                getLocationInWindow(mLocation);
                left -= mLocation[0];
                top -= mLocation[1];
                // The hole reaches one pad beyond the target on every side, e.g. a 200x80 target
                // at 100,400 with a pad of 18 gives 82,382 to 318,498.
                mHole.set(left - pad, top - pad, left + mTargetView.getWidth() + pad,
                        top + mTargetView.getHeight() + pad);
                mPath.reset();
                mPath.addRoundRect(mHole, pad, pad, Path.Direction.CW);
                // Inverse fill paints everything outside the rounded rectangle, which leaves the
                // target undimmed.
                mPath.setFillType(Path.FillType.INVERSE_WINDING);
                canvas.drawPath(mPath, mDimPaint);

                int width = (int) (getWidth() - 4 * pad);
                // The text wraps to the view width less a 2-pad margin on each side, and never to
                // less than 1 pixel.
                StaticLayout layout = new StaticLayout(mText, mTextPaint, Math.max(width, 1),
                        Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                // A hole in the upper half puts the tip below it; otherwise the tip goes above.
                boolean below = mHole.centerY() < getHeight() / 2f;
                float textTop = below ? mHole.bottom + 2 * pad : mHole.top - 2 * pad - layout.getHeight();
                canvas.save();
                canvas.translate(2 * pad, textTop);
                layout.draw(canvas);
                canvas.restore();
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                // All touches are consumed, so nothing beneath the mask reacts while it shows.
                return true;
            }
        }
    }
}
