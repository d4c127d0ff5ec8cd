package net.cynefen.ares.framework.drag;

import android.app.Activity;
import android.view.View;

/**
 * What a draggable view (e.g. an unread badge) tells ViewDragHelper, and what it is told back.
 */
public interface ViewDragWare {

    View getDragView();

    /** The view was dragged far enough away and let go. */
    void doOnActionSuccess();

    /** The drag ended short of the distance; show the view in its place again. */
    void reShowOrgView();

    /** A drag started; the view is hidden while a copy follows the finger. */
    void hideOrgView();

    Activity getActivity();
}
