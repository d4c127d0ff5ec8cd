/*
 * Wraps the drawable with DrawableCompat, applies the given tint list to the wrapper and returns
 * the wrapper, which callers use in place of the original drawable.
 */
package com.telmetor.uitoast;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class TintDrawableUtil {


    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);
        return wrapDrawable;
    }

}
