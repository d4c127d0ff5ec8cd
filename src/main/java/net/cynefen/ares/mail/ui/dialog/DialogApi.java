/*
 * Builds Material Dialogs instances bound to the context given to getInstance, which creates a new
 * DialogApi on every call. Two shapes are offered: an indeterminate progress dialog, and a message
 * dialog whose parts are each optional.
 */
package net.cynefen.ares.mail.ui.dialog;

import android.content.Context;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogApi {
    public static final String TAG = "DialogApi";
    private Context mContext;
    /**
     * Sentinel passed for a resource argument of getDialog to leave that part out.
     */
    public static final int NULL_RES = -1;

    public static synchronized DialogApi getInstance(Context context) {
        return new DialogApi(context);
    }

    private DialogApi(Context context) {
        mContext = context;
    }

    public MaterialDialog getProgressDialog(int msgRes) {
        // Non-cancelable by default, so back presses and outside taps do not dismiss it.
        return getProgressDialog(msgRes, false);
    }

    public MaterialDialog getProgressDialog(int msgRes, boolean canCancel) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(mContext)
                .content(msgRes)
                .progress(true, 0)
                .build();
        progressDialog.setCancelable(canCancel);
        return progressDialog;
    }


    public MaterialDialog getDialog(int title, int content, int postiveText, MaterialDialog.SingleButtonCallback postiveCallback,
                                    int negativeText, MaterialDialog.SingleButtonCallback negativeCallback, boolean canCancel) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        if (title != NULL_RES) {
            builder.title(title);
        }
        if (content != NULL_RES) {
            builder.content(content);
        }
        // A callback is attached only together with its button. For example, NULL_RES for title
        // and negativeText gives the content text with one positive button, and negativeCallback
        // is ignored.
        if (postiveText != NULL_RES) {
            builder.positiveText(postiveText);
            builder.onPositive(postiveCallback);
        }
        if (negativeText != NULL_RES) {
            builder.negativeText(negativeText);
            builder.negativeColor(Color.RED);
            builder.onNegative(negativeCallback);
        }
        MaterialDialog dialog = builder.build();
        dialog.setCancelable(canCancel);
        return dialog;
    }


}
