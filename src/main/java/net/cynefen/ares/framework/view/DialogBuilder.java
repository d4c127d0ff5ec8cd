package net.cynefen.ares.framework.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * The part that MessageDialog and InputDialog builders share: title, confirm and cancel buttons,
 * whether a button press closes the dialog, and whether back or an outside touch may cancel it.
 */
public abstract class DialogBuilder<B extends DialogBuilder<B>> {

    protected final FragmentActivity mActivity;
    private CharSequence mTitle;
    private CharSequence mConfirm;
    private CharSequence mCancel;
    private boolean mAutoDismiss = true;
    private boolean mCancelable = true;

    protected DialogBuilder(FragmentActivity activity) {
        mActivity = activity;
        mConfirm = activity.getString(android.R.string.ok);
        mCancel = activity.getString(android.R.string.cancel);
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setTitle(String title) {
        mTitle = title;
        return self();
    }

    public B setTitle(int titleRes) {
        return setTitle(mActivity.getString(titleRes));
    }

    public B setConfirm(String confirm) {
        mConfirm = confirm;
        return self();
    }

    public B setConfirm(int confirmRes) {
        return setConfirm(mActivity.getString(confirmRes));
    }

    /** A null text leaves the dialog without a cancel button. */
    public B setCancel(String cancel) {
        mCancel = cancel;
        return self();
    }

    public B setCancel(int cancelRes) {
        return setCancel(mActivity.getString(cancelRes));
    }

    /** With false, the listener has to dismiss the dialog itself. */
    public B setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return self();
    }

    public B setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    /** The view under the title. */
    protected abstract View createContentView();

    protected abstract void onConfirm(Dialog dialog);

    protected abstract void onCancel(Dialog dialog);

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setView(createContentView())
                .setCancelable(mCancelable)
                .setPositiveButton(mConfirm, null);
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        if (mCancel != null) {
            builder.setNegativeButton(mCancel, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(mCancelable);
        dialog.show();
        // Set after show, so a press does not close the dialog unless mAutoDismiss says so.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAutoDismiss) {
                    dialog.dismiss();
                }
                onConfirm(dialog);
            }
        });
        if (mCancel != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAutoDismiss) {
                        dialog.dismiss();
                    }
                    onCancel(dialog);
                }
            });
        }
    }
}
