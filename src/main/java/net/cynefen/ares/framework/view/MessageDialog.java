/*
 * Holds only a listener interface and a builder for a dialog whose body is a plain text message.
 * The builder supplies that body as its content view and passes confirm and cancel on to the
 * listener. The private constructor keeps the outer class from being created.
 */
package net.cynefen.ares.framework.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * A message with confirm and cancel buttons.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    public interface OnListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public static class Builder extends DialogBuilder<Builder> {

        private CharSequence mMessage;
        private OnListener mListener;

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Resolves the resource to text through the activity, then stores it through the string
         * overload.
         */
        public Builder setMessage(int messageRes) {
            return setMessage(mActivity.getString(messageRes));
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected View createContentView() {
            TextView message = new TextView(mActivity);
            // The body is a TextView padded 20dp left and right, 10dp on top and nothing at the
            // bottom, e.g. 40 and 20 pixels at density 2.
            int padding = (int) (20 * mActivity.getResources().getDisplayMetrics().density);
            message.setPadding(padding, padding / 2, padding, 0);
            message.setText(mMessage);
            return message;
        }

        @Override
        protected void onConfirm(Dialog dialog) {
            // Both callbacks do nothing when no listener was set.
            if (mListener != null) {
                mListener.onConfirm(dialog);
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
