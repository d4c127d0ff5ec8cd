/*
 * A flowing row of square image thumbnails, each with a delete mark, ending with an add tile.
 * Child views keep one tile per path in mImages, in the same order, with the add tile always last.
 * Because of that, a tile's child index is also its image's index. Taps look up that index when
 * they happen and pass it to the listener. The listener then decides, for example, whether to call
 * removeImage.
 */
package net.cynefen.ares.framework.imgaddition;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.cynefen.ares.framework.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails of the chosen images, each with a delete mark in its corner, followed by a
 * "+" tile for adding more. The listener decides what the taps do.
 */
public class PhotoReveal extends FlowLayout {

    /**
     * Paths in display order; index i belongs to child view i.
     */
    private final List<String> mImages = new ArrayList<>();
    private final int mTileSize;
    private final TextView mAddTile;
    private OnImageClickListener mListener;

    public PhotoReveal(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 80 dip per tile, e.g. 240 px at density 3, with margins of 24 px on the right and
        // bottom.
        mTileSize = (int) (80 * density);
        mAddTile = new TextView(context);
        mAddTile.setText("+");
        mAddTile.setTextSize(32);
        mAddTile.setGravity(Gravity.CENTER);
        mAddTile.setTextColor(Color.GRAY);
        mAddTile.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        mAddTile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAddClick();
                }
            }
        });
        // Added before any image; later thumbnails are inserted ahead of it, so it stays the last
        // child.
        addView(mAddTile, tileParams());
    }

    private MarginLayoutParams tileParams() {
        MarginLayoutParams lp = new MarginLayoutParams(mTileSize, mTileSize);
        lp.setMargins(0, 0, mTileSize / 10, mTileSize / 10);
        return lp;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mListener = listener;
    }

    public List<String> getAllImages() {
        // A copy, so callers cannot change the list that child indexes depend on.
        return new ArrayList<>(mImages);
    }

    public void addImage(String path) {
        mImages.add(path);
        FrameLayout tile = new FrameLayout(getContext());
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is found at tap time from the tile's place among the children, so it
                // stays right after earlier tiles are removed.
                int position = indexOfChild((View) v.getParent());
                if (mListener != null) {
                    mListener.onImageClick(position, mImages.get(position), image);
                }
            }
        });
        // The image fills the tile; the delete mark is laid over its top end corner.
        tile.addView(image, new FrameLayout.LayoutParams(mTileSize, mTileSize));
        TextView delete = new TextView(getContext());
        delete.setText("\u00d7");
        delete.setGravity(Gravity.CENTER);
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = indexOfChild((View) v.getParent());
                if (mListener != null) {
                    mListener.onDeleteClick(position, mImages.get(position));
                }
            }
        });
        // The mark is a quarter of the tile's size, e.g. 60 px for a 240 px tile.
        tile.addView(delete, new FrameLayout.LayoutParams(mTileSize / 4, mTileSize / 4, Gravity.TOP | Gravity.END));
        // Thumbnails go before the add tile, in the order they were added.
        addView(tile, mImages.size() - 1, tileParams());
        // Glide loads in the background, so the tile is shown empty until the image arrives.
        Glide.with(getContext()).load(path).centerCrop().into(image);
    }

    public void removeImage(int position) {
        // Out-of-range positions are ignored, which also keeps the add tile from being removed.
        if (position >= 0 && position < mImages.size()) {
            mImages.remove(position);
            // The same index is removed from views and paths, keeping the two in step.
            removeViewAt(position);
        }
    }
}
