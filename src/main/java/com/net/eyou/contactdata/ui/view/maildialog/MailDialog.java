/*
 * A thin wrapper over the platform AlertDialog.Builder. Each setter forwards its argument to the
 * wrapped builder and returns this so calls can be chained, and create returns the platform dialog
 * without showing it.
 */
package com.net.eyou.contactdata.ui.view.maildialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通讯录的确认对话框：标题、提示文字、确定和取消两个按钮。
 */
public class MailDialog {

    public static class Builder {
        private final AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        /**
         * Takes a string resource id, while the message and button texts are passed as plain
         * strings.
         */
        public Builder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        public Builder setMessage(String message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * Uses the platform's neutral button slot, so the dialog has at most a positive and a
         * neutral button unless more are set elsewhere.
         */
        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            mBuilder.setNeutralButton(text, listener);
            return this;
        }

        /**
         * Each call builds a new AlertDialog from the settings made so far; the caller still has
         * to show it.
         */
        public AlertDialog create() {
            return mBuilder.create();
        }
    }
}
