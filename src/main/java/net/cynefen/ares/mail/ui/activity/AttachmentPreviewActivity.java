/*
 * Takes account, folder, mail and attachment from MailManager's current selection in onCreate and
 * closes at once when no attachment is selected. The open button opens a downloaded attachment or
 * starts a single download; mDownloadCallback is set from the start of a download until its
 * success or failure has been handled on the UI thread, which both keeps a second tap from
 * starting another and lets onDestroy cancel it. A finished download replaces the held attachment
 * and MailManager's current one, then is opened; failures of either step show a toast.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.view.TasksCompletedView;
import net.cynefen.ares.mail.util.AttachmentUtil;
import net.cynefen.ares.mail.util.SizeFormatter;

/**
 * Shows the attachment that MailManager holds as current: its name and size, and an open button
 * that downloads it first when needed, with the progress shown in a ring.
 */
public class AttachmentPreviewActivity extends BaseSwipeBackActivity {

    private MailManager mMailManager;
    private MailAccount mMailAccount;
    private MailFolder mMailFolder;
    private Mail mMail;
    private MailAttachment mAttachment;

    private TasksCompletedView mProgressView;
    private Button mOpenButton;
    private MailProgressCallback<MailAttachment> mDownloadCallback;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AttachmentPreviewActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, as there is no task to start it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMailManager = MailManager.getInstance(this);
        mMailAccount = mMailManager.getCurrentAccount();
        mMailFolder = mMailManager.getCurrentFolder();
        mMail = mMailManager.getCurrentMail();
        mAttachment = mMailManager.getCurrentAttachment();
        // Finishes before setContentView, so none of the view lookups below run without a selected
        // attachment.
        if (mAttachment == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_attachment_preview);
        setSwipeBack();

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.image_file_icon)).setImageResource(AttachmentUtil.getFileIconResIdByName(mAttachment.getName()));
        ((TextView) findViewById(R.id.text_file_name)).setText(mAttachment.getName());
        ((TextView) findViewById(R.id.text_file_size)).setText(SizeFormatter.formatSize(this, mAttachment.getSize()));
        mProgressView = findViewById(R.id.download_progress);
        mOpenButton = findViewById(R.id.open_btn);
        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a download does nothing, as the button is also disabled then.
                if (mAttachment.isDownloaded()) {
                    openAttachment();
                } else if (mDownloadCallback == null) {
                    downloadAttachment();
                }
            }
        });
    }

    private void downloadAttachment() {
        // The ring is reset to 0 before it is shown, so it does not start from a previous value.
        mOpenButton.setEnabled(false);
        mProgressView.setProgress(0);
        mProgressView.setVisibility(View.VISIBLE);
        mDownloadCallback = new MailProgressCallback<MailAttachment>() {
            @Override
            public void onProgress(final int percent) {
                mProgressView.setProgress(percent);
            }

            @Override
            public void onSuccess(final MailAttachment attachment) {
                // Handled on the UI thread, as these steps change views and the field checked by
                // the button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadCallback = null;
                        // The returned attachment replaces the held one here and in MailManager,
                        // so the next tap checks isDownloaded() on it.
                        mAttachment = attachment;
                        mMailManager.setCurrentAttachment(attachment);
                        mProgressView.setVisibility(View.GONE);
                        mOpenButton.setEnabled(true);
                        openAttachment();
                    }
                });
            }

            @Override
            public void onFailure(String code, String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadCallback = null;
                        mProgressView.setVisibility(View.GONE);
                        mOpenButton.setEnabled(true);
                        ToastUtil.showToast(AttachmentPreviewActivity.this, R.string.mc_mail_attachment_download_failed);
                    }
                });
            }
        };
        // Starts the download with the callback kept in the field, so the same object can be
        // canceled later.
        mMailManager.loadAttachment(mMailAccount, mMailFolder, mMail, mAttachment, mDownloadCallback);
    }

    private void openAttachment() {
        // Success needs nothing here; only a failure gives feedback, through a toast on the UI
        // thread.
        mMailManager.openAttachment(mMailAccount, mMailFolder, mMail, mAttachment, new MailActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(String code, String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(AttachmentPreviewActivity.this, R.string.mc_mail_attachment_open_failed);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A download still running is cancelled with the screen.
        if (mDownloadCallback != null) {
            // Done before super.onDestroy(); the callback is only non-null while a download is
            // under way.
            mDownloadCallback.setCanceled(true);
        }
        super.onDestroy();
    }
}
