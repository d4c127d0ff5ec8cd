/*
 * Adds nothing to AppCompatTextView; its two constructors pass straight through, so it can be
 * built in code or inflated from XML.
 */
package net.cynefen.caldav.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The label of one attendee token (layout contact_token). */
public class TokenTextView extends AppCompatTextView {

    public TokenTextView(Context context) {
        super(context);
    }

    public TokenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
