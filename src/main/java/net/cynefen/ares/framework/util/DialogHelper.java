package net.cynefen.ares.framework.util;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Builds and shows the app's material dialogs: confirmations, input, list menus and progress.
 */
public class DialogHelper {

    private static final DialogHelper INSTANCE = new DialogHelper();

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** A message with one button. */
    public void showDialog(Activity activity, String title, String content, String positiveText,
                           MaterialDialog.SingleButtonCallback positiveCallback) {
        showDialog(activity, title, content, positiveText, null, positiveCallback, null);
    }

    /** A message with a positive and, unless negativeText is null, a negative button. */
    public void showDialog(Activity activity, String title, String content, String positiveText,
                           String negativeText, MaterialDialog.SingleButtonCallback positiveCallback,
                           MaterialDialog.SingleButtonCallback negativeCallback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .positiveText(positiveText);
        if (positiveCallback != null) {
            builder.onPositive(positiveCallback);
        }
        if (negativeText != null) {
            builder.negativeText(negativeText);
        }
        if (negativeCallback != null) {
            builder.onNegative(negativeCallback);
        }
        builder.show();
    }

    /**
     * A text input. The dialog stays open after the buttons, so the callbacks decide when it
     * closes (e.g. only on a correct password); empty input reaches the input callback too.
     */
    public void showInputDialog(Activity activity, boolean cancelable, String title, String content,
                                String positiveText, String negativeText, int inputType, String hint,
                                String prefill, MaterialDialog.InputCallback inputCallback,
                                MaterialDialog.SingleButtonCallback positiveCallback,
                                MaterialDialog.SingleButtonCallback negativeCallback) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .cancelable(cancelable)
                .autoDismiss(false)
                .inputType(inputType)
                .input(hint, prefill, inputCallback)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .onPositive(positiveCallback)
                .onNegative(negativeCallback)
                .show();
    }

    public void showListMenuDialog(Activity activity, CharSequence[] items, MaterialDialog.ListCallback callback) {
        new MaterialDialog.Builder(activity)
                .items(items)
                .itemsCallback(callback)
                .show();
    }

    /** A spinning (indeterminate) or 0..100 progress dialog with a message; the caller shows it. */
    public static MaterialDialog.Builder getMaterialProgressDialogBuilder(Context context, String content,
                                                                          boolean indeterminate) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(indeterminate, 100);
    }

    /** Shows a list with the selected item marked; the positive button confirms the choice. */
    public static MaterialDialog getSingleChoiceListDialogs(Context context, int selectedIndex, CharSequence[] items,
                                                            String title, String negativeText, String positiveText,
                                                            MaterialDialog.ListCallbackSingleChoice choiceCallback,
                                                            MaterialDialog.SingleButtonCallback positiveCallback) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, choiceCallback)
                .negativeText(negativeText)
                .positiveText(positiveText)
                .onPositive(positiveCallback)
                .show();
    }

    /** A dialog around the given layout; the caller shows it and finds views in getCustomView(). */
    public static MaterialDialog.Builder getCustomViewDIalog(Context context, int layoutRes, String title) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .customView(layoutRes, false);
    }
}
