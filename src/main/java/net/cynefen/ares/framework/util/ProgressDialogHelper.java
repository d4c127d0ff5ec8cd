/*
 * Shows at most one modal progress dialog at a time through a lazily created singleton. Each show
 * variant first dismisses the dialog held in mDialog, builds a new ProgressDialog with the
 * framework Dialog style and shows it. It then swaps in the dialog_progress layout and sets its
 * text in the variants that take a message, while cancel dismisses the dialog and forgets it.
 * Because mDialog is shared, a show from one screen replaces a dialog opened from another.
 */
package net.cynefen.ares.framework.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.cynefen.ares.framework.R;

public class ProgressDialogHelper {

    private static ProgressDialogHelper instance;

    private ProgressDialog mDialog = null;

    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two threads that both saw null from
            // creating two instances.
            synchronized (ProgressDialogHelper.class) {
                if (instance == null) {
                    instance = new ProgressDialogHelper();
                }
            }
        }
        return instance;
    }

    private ProgressDialogHelper() {

    }


    public void show(Context context, boolean isCancel) {
        // Dismissing first keeps only one dialog on screen and in mDialog.
        cancel();
        mDialog = new ProgressDialog(context, R.style.Dialog);
        // Touching outside never closes the dialog; isCancel only decides whether the back key
        // can.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(isCancel);
        mDialog.show();
        // The layout is set after show because ProgressDialog builds its own layout in onCreate
        // during the first show, which would replace a view set earlier.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        mDialog.setContentView(v);
    }

    public void show(Context context, String content, boolean isCancel) {
        cancel();
        mDialog = new ProgressDialog(context, R.style.Dialog);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(isCancel);
        if (context != null && mDialog != null) {
            // A failing show is ignored here, and the layout and text are still set on the dialog.
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
            TextView tv = v.findViewById(R.id.txv_dialog_progress_content);
            mDialog.setContentView(v);
            tv.setText(content);
        }
    }

    public void show(Activity context, int msgId, boolean isCancel) {
        cancel();
        mDialog = new ProgressDialog(context, R.style.Dialog);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(isCancel);
        if (context != null && mDialog != null) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
            TextView tv = v.findViewById(R.id.txv_dialog_progress_content);
            mDialog.setContentView(v);
            // msgId must be a string resource id; the text is resolved from this Activity's
            // resources each time the dialog is shown.
            tv.setText(context.getResources().getString(msgId));
        }
    }

    /**
     * The field is cleared after dismissing, so repeated calls do nothing until a new dialog is
     * shown.
     */
    public void cancel() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
