/*
 * Fills its bounds with one colour and draws the given text bold and centred both ways, with a
 * size taken from the bounds at each draw. Alpha and colour filter are applied to both paints.
 */
package net.cynefen.ares.framework.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A coloured square with one letter in its middle: the avatar of someone who has no picture.
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int color) {
        mText = text;
        mBackgroundPaint.setColor(color);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, mBackgroundPaint);
        // Text size is half the shorter side, e.g. 48 for 96x96 bounds.
        mTextPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // drawText places the baseline, so centre Y minus the midpoint of ascent and descent
        // centres the glyphs vertically.
        float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, bounds.exactCenterX(), baseline, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackgroundPaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the background colour or the alpha can leave pixels
        // see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
