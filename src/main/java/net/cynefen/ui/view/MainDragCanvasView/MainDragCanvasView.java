package net.cynefen.ui.view.MainDragCanvasView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Full-window layer on which MainActivity draws the picture of the bottom tab being dragged, at
 * the place the finger holds it.
 */
public class MainDragCanvasView extends View {
    public Bitmap bitmap;
    public int bitmapLeft;
    public int bitmapTop;

    public MainDragCanvasView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, null);
        }
    }
}
