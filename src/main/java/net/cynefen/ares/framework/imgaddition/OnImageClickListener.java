package net.cynefen.ares.framework.imgaddition;

import android.widget.ImageView;

/**
 * Taps on a PhotoReveal: on an image, on an image's delete mark, or on the add tile.
 */
public interface OnImageClickListener {
    void onImageClick(int position, String imageUrl, ImageView imageView);

    void onDeleteClick(int position, String imageUrl);

    void onAddClick();
}
