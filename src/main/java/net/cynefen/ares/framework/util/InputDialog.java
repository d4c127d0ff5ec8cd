/*
 * Builds a dialog whose setters only store the note, hint, input type and listener.
 * createContentView then builds the layout from those stored values, so they must be set before it
 * runs. The onConfirm and onCancel overrides forward to the listener. onConfirm reads the EditText
 * that createContentView creates.
 */
package net.cynefen.ares.framework.util;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.cynefen.ares.framework.view.DialogBuilder;

/**
 * A one-line input under an optional note, with confirm and cancel buttons; confirm hands the
 * text to the listener.
 */
public final class InputDialog {

    /** Type that hides the typed text. */
    private static final String TYPE_PASSWORD = "pass";

    /**
     * Private constructor: only the nested Builder is used.
     */
    private InputDialog() {
    }

    public interface OnListener {
        void onConfirm(Dialog dialog, String content);

        void onCancel(Dialog dialog);
    }

    public static class Builder extends DialogBuilder<Builder> {

        private CharSequence mContent;
        private boolean mContentRed;
        private CharSequence mHint;
        private String mType;
        private OnListener mListener;
        /**
         * Created in createContentView; onConfirm reads its text from here.
         */
        private EditText mEditText;

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        /** The note shown above the input. */
        public Builder setcont(String content) {
            mContent = content;
            return this;
        }

        /** Shows the note in red, as a warning. */
        public Builder setcontRedColor() {
            mContentRed = true;
            return this;
        }

        public Builder setHint(String hint) {
            mHint = hint;
            return this;
        }

        /**
         * Resolves the resource against the builder's mActivity and stores it like a plain hint.
         */
        public Builder setHint(int hintRes) {
            return setHint(mActivity.getString(hintRes));
        }

        /** "pass" hides the typed text. */
        public Builder setType(String type) {
            // Any other value, including null, leaves the EditText's default input type.
            mType = type;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected View createContentView() {
            // 20 dp in pixels, truncated: at density 3.0 this gives 60 px at the sides, 30 px on
            // top and none at the bottom.
            int padding = (int) (20 * mActivity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding / 2, padding, 0);
            // Without a note, no TextView is added and the input sits alone.
            if (mContent != null) {
                TextView content = new TextView(mActivity);
                content.setText(mContent);
                if (mContentRed) {
                    // Opaque red as ARGB.
                    content.setTextColor(0xFFE53935);
                }
                layout.addView(content);
            }
            mEditText = new EditText(mActivity);
            mEditText.setSingleLine(true);
            mEditText.setHint(mHint);
            if (TYPE_PASSWORD.equals(mType)) {
                // The password variation masks the typed characters.
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            layout.addView(mEditText);
            return layout;
        }

        @Override
        protected void onConfirm(Dialog dialog) {
            // Without a listener, confirm and cancel do nothing here.
            if (mListener != null) {
                // Empty input reaches the listener as an empty string.
                mListener.onConfirm(dialog, mEditText.getText().toString());
            }
        }

        @Override
        protected void onCancel(Dialog dialog) {
            if (mListener != null) {
                mListener.onCancel(dialog);
            }
        }
    }
}
