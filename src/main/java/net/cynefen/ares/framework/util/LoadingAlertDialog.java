/*
 * Holds at most one loading dialog. show closes the current one before building a new dialog with
 * a spinner and text. Both methods synchronise on the instance, so their steps never interleave.
 */
package net.cynefen.ares.framework.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text that blocks the screen while something runs. dismiss may be
 * called from any thread.
 */
public class LoadingAlertDialog {

    private final Context mContext;
    private AlertDialog mDialog;

    public LoadingAlertDialog(Context context) {
        mContext = context;
    }

    public synchronized void show(String message) {
        dismiss();
        // 16 dp in pixels, truncated.
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(mContext);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(mContext));
        TextView text = new TextView(mContext);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        // Not cancelable, so the back key cannot close it; only dismiss does.
        mDialog = new AlertDialog.Builder(mContext).setView(content).setCancelable(false).create();
        mDialog.show();
    }

    public synchronized void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field makes a repeated dismiss a no-op.
            mDialog = null;
        }
    }
}
