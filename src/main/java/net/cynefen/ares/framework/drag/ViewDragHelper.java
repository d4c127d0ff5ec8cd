/*
 * Lets a view be dragged away with a finger. On touch-down, a bitmap copy of the view is placed in
 * the window's decor view at the view's position, and the view itself is hidden through the ware.
 * The copy then follows the finger until release, and is removed on up or cancel. The ware is then
 * told either that the drag succeeded or that the view should be shown again.
 */
package net.cynefen.ares.framework.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Lets a view be pulled away with a finger: a copy follows the finger while the view is hidden.
 * Let go farther than DRAG_DISTANCE_DIP from where it started, the action succeeds; otherwise
 * the view comes back.
 */
public final class ViewDragHelper {

    /**
     * The distance is in dip. It is scaled by the screen density at release, so with density 2 the
     * finger must end more than 160 px from where it went down.
     */
    private static final int DRAG_DISTANCE_DIP = 80;

    private ViewDragHelper() {
    }

    /**
     * Replaces any touch listener the view already had; recover clears it again.
     */
    public static void makeViewDragable(View view, final ViewDragWare ware) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private ImageView mCopy;
            private float mDownX;
            private float mDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mCopy = createCopy(ware, v);
                        // Stops parents such as a scrolling list from taking over the gesture once
                        // it has started here.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Comes after createCopy, so the bitmap is drawn while the view is still
                        // shown.
                        ware.hideOrgView();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The copy is null when the view had no size at touch-down; moves then
                        // change nothing on screen, but release still measures the distance.
                        if (mCopy != null) {
                            // Raw coordinates are screen-based, so the offset from the down point
                            // does not depend on where the hidden view sits.
                            mCopy.setTranslationX(event.getRawX() - mDownX);
                            mCopy.setTranslationY(event.getRawY() - mDownY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        removeCopy(mCopy);
                        mCopy = null;
                        float distance = (float) Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY);
                        // A cancel always brings the view back, however far the finger went.
                        if (event.getActionMasked() == MotionEvent.ACTION_UP
                                && distance > DRAG_DISTANCE_DIP * v.getResources().getDisplayMetrics().density) {
                            ware.doOnActionSuccess();
                        } else {
                            ware.reShowOrgView();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /** Makes the view an ordinary one again. */
    public static void recover(View view) {
        if (view != null) {
            view.setOnTouchListener(null);
        }
    }

    private static ImageView createCopy(ViewDragWare ware, View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ImageView copy = new ImageView(view.getContext());
        copy.setImageBitmap(bitmap);
        // The copy lives in the decor view, so it can be drawn over every other view in the
        // window, outside the dragged view's parent.
        ViewGroup decor = (ViewGroup) ware.getActivity().getWindow().getDecorView();
        int[] at = new int[2];
        int[] decorAt = new int[2];
        view.getLocationInWindow(at);
        decor.getLocationInWindow(decorAt);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        // The margins are the view's window position minus the decor's, which puts the copy
        // exactly over the original.
        lp.leftMargin = at[0] - decorAt[0];
        lp.topMargin = at[1] - decorAt[1];
        decor.addView(copy, lp);
        return copy;
    }

    private static void removeCopy(View copy) {
        if (copy != null && copy.getParent() != null) {
            ((ViewGroup) copy.getParent()).removeView(copy);
        }
    }
}
