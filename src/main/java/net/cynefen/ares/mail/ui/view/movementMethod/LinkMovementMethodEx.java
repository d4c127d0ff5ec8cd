/*
 * Handles the finger lift on link text: the touch point is turned into text layout coordinates to
 * find the character under it, and the first URL span there goes to the listener before the
 * platform's link handling runs.
 */
package net.cynefen.ares.mail.ui.view.movementMethod;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that first offers a tapped link to a LinkClickListener; only when the listener
 * does not handle it does the link get its default action.
 */
public class LinkMovementMethodEx extends LinkMovementMethod {

    private final LinkClickListener mLinkClickListener;

    public LinkMovementMethodEx(LinkClickListener linkClickListener) {
        mLinkClickListener = linkClickListener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mLinkClickListener != null) {
            // Padding is taken off and scroll added to reach layout coordinates. Example: a tap at
            // x 120 with left padding 16 and no scroll is x 104 in the layout.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                // A tap the listener declines, or one on no link, falls through so the default
                // action still applies.
                if (links.length > 0 && mLinkClickListener.onLinkClick(links[0].getURL())) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
