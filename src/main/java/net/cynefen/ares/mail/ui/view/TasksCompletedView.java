/*
 * Draws a circular progress indicator: a filled disc, the progress as a percentage at its centre,
 * and an arc on the rim that sweeps in proportion to progress over mTotalProgress. The constructor
 * reads sizes and colours from XML attributes before it builds the paints that use them. onDraw
 * recentres on the current view size on each pass, and setProgress stores the value and requests a
 * redraw with postInvalidate.
 */
package net.cynefen.ares.mail.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.cynefen.ares.mail.R;

/**
 * 自定义圆形ProgressBar
 */
public class TasksCompletedView extends View {

    private Paint mCirclePaint;
    private Paint mRingPaint;
    private Paint mTextPaint;

    private float mStrokeWidth;
    private float mRadius;
    /**
     * Centre line of the ring stroke, half a stroke outside the disc so that the stroke's inner
     * edge meets the rim: radius 80 and stroke 10 give 85, and the ring covers 80 to 90.
     */
    private float mRingRadius;

    private int mXCenter;
    private int mYCenter;

    private int mProgress;
    //进度条总共进度
    private int mTotalProgress = 100;

    private int mCircleColor;
    private int mRingColor;

    private float mTxtHeight;
    private float mTxtWidth;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**
         * 获取自定义属性.
         */
        initAttrs(context, attrs);

        /**
         * 初始化画笔等变量
         */
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TasksCompletedView, 0, 0
        );
        // Missing attributes fall back to 80 and 10 pixels and to opaque white.
        mRadius = typedArray.getDimension(R.styleable.TasksCompletedView_radius, 80);
        mStrokeWidth = typedArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
        mCircleColor = typedArray.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF);
        mRingColor = typedArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xFFFFFFFF);
        typedArray.recycle();
        mRingRadius = mRadius + mStrokeWidth / 2;
    }

    private void initVariable() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        mTextPaint.setTextSize(mRadius / 2);

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Line height rounded up; onDraw places the text baseline a quarter of it below the
        // centre, which puts the digits roughly in the middle of the disc.
        mTxtHeight = (int)Math.ceil(fm.descent -fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        //画背景圆
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

        /**
         * 画字
         */
        String txt = mProgress + "%";
        mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
        canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter +
                mTxtHeight / 4, mTextPaint);

        /**
         * 画圆弧
         */
        if (mProgress > 0) {
            // Square of side 2 * mRingRadius around the centre, so the arc follows the ring's
            // stroke centre line; the sweep starts at -90 degrees, the top, and runs clockwise,
            // and the float cast avoids integer division, so 25 of 100 gives 90 degrees rather
            // than 0.
            RectF oval = new RectF();
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mXCenter - mRingRadius + 2 * mRingRadius;
            oval.bottom = mYCenter - mRingRadius + 2 * mRingRadius;

            //开始画圆弧
            canvas.drawArc(oval, -90, ((float)mProgress / mTotalProgress) * 360, false, mRingPaint);
        }
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }
}
