package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Locale;

/**
 * An ImageView that shows its image cut to a circle, used for avatars.
 */
public class CircleImageView extends AppCompatImageView {

    private static final int[] AVATAR_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFFE53935, 0xFF00897B, 0xFF5E35B1, 0xFF6D4C41
    };
    private static final int UNKNOWN_COLOR = 0xFF9E9E9E;

    private final Path mClip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A letter avatar: the first letter of the name, or of the email when the name is blank, on a
     * colour that always comes out the same for the same address.
     */
    public static TextDrawable createTextDrawable(String email, String name) {
        String source = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim()) ? name.trim() : email;
        if (TextUtils.isEmpty(source)) {
            return new TextDrawable("", UNKNOWN_COLOR);
        }
        String key = TextUtils.isEmpty(email) ? source : email.toLowerCase(Locale.ROOT);
        int color = AVATAR_COLORS[Math.abs(key.hashCode() % AVATAR_COLORS.length)];
        String letter = source.substring(0, source.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
        return new TextDrawable(letter, color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClip.reset();
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
