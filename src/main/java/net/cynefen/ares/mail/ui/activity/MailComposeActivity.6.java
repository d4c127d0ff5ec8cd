package net.cynefen.ares.mail.ui.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fsck.k9.mail.K9MailLib;
import com.github.houbb.sensitive.word.bs.SensitiveWordBs;
import com.tencent.mars.xlog.Log;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.FileUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.MessageDialog;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.activity.compose.Attachment;
import net.cynefen.ares.mail.ui.activity.compose.AttachmentPresenter;
import net.cynefen.ares.mail.ui.dialog.DialogApi;

import org.apache.commons.lang3.StringUtils;

/**
 * Compose screen. A send checks the recipients, screens attachment names, subject and body for
 * sensitive words, and under isCnpc() or isCnooc() warns about recipients outside the LAN pattern.
 * It then saves the mail to the outbox, closes the screen and sends in the background.
 */
public class MailComposeActivity extends BaseSwipeBackActivity {

    List<Attachment> attachments;
    /**
     * Both strings are regex alternations. One of them is put in place of PLACEHOLDER in the
     * configured recipient pattern, picked by the account's domain.
     */
    private String unifiedRex = "corp-unified.example|group-unified.example";
    private String privateRex = "branch-a.example|branch-b.example|branch-c.example|branch-d.example|branch-e.example|" +
            "branch-f.example|branch-g.example|branch-h.example|branch-i.example|branch-j.example|branch-k.example|branch-l.example|branch-m.example";
    private static final String TAG;
    private MailManager mMailManager;
    private DialogApi mDialogApi;
    private MailAccount mMailAccount;
    private long mMailId;
    private MailComposeRecipientViewController recipientViewController;
    private AttachmentPresenter attachmentPresenter;

    private EditText subjectEditText;
    private EditText contentEditText;
    private boolean isContainOut;

    private Mail.Type mType;
    private Mail mQuotedMail;

    /**
     * Used in send(). A hit only asks the user to confirm; it does not block sending.
     */
    SensitiveWordBs wordBs;

    /**
     * Removes every key in "shared_preferences_edit_status". commit() writes synchronously, so it
     * runs on its own thread to keep the disk write off the UI thread.
     */
    private void clearSavedEditStatus() {
        new Thread() {
            @Override
            public void run() {
                SharedPreferences m = getSharedPreferences("shared_preferences_edit_status", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = m.edit();
                editor.clear();
                editor.commit();
            }
        }.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void save(MailFolder mailFolder, Mail mail) throws MailChatException {
        mMailManager.saveMail(mMailAccount, mailFolder, mail);
    }

    /**
     * Stores the mail through MailManager.appendMail into the given folder. On success, type code
     * 5 shows R.string.mail_shangmi_title and every other type is reported as a saved draft.
     */
    private void appendMail(MailFolder mailFolder, Mail mail, final MailType mailType) throws MailChatException {
        mMailManager.appendMail(mMailAccount, mailFolder, mail, mailType, new MailActionCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(mailType.code() == 5){
                    ToastUtil.showToast(MailComposeActivity.this,getString(R.string.mail_shangmi_title));
                }else{
                    ToastUtil.showToast(MailComposeActivity.this,R.string.mc_mail_compose_save_draft_success);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // On failure, type code 5 only shows a toast and keeps no local copy. Other types
                // fall back to a local save() into the same folder, and a MailChatException from
                // that save is only logged.
                try {
                    if(mailType.code() != 5){
                        save(mailFolder,mail);
                        ToastUtil.showToast(MailComposeActivity.this, getString(R.string.mc_mail_compose_save_draft_failed));
                    }else{
                        ToastUtil.showToast(MailComposeActivity.this, getString(R.string.mail_shangmi_append));
                    }
                } catch (MailChatException e) {
                    Log.e("", e.getLocalizedMessage());
                }
            }
        });
    }


    /**
     * Leftover typed input is checked in To, Cc, Bcc order, and then at least one To recipient is
     * required. The first failing check focuses its field and stops. Only after the confirmation
     * dialogs below does createMailAndSend build anything.
     */
    private void send(final MailType encyprt) {
        if (!examToRecipientRemainInput()) {
            ToastUtil.showToast(this, R.string.mc_mail_toast_input_right_email_address_to);
            recipientViewController.focusToRecipient();
            return;
        }

        if (!examCcRecipientRemainInput()) {
            ToastUtil.showToast(this, R.string.mc_mail_toast_input_right_email_address_cc);
            recipientViewController.focusCcRecipient();
            return;
        }

        if (!examBccRecipientRemainInput()) {
            ToastUtil.showToast(this, R.string.mc_mail_toast_input_right_email_address_bcc);
            recipientViewController.focusBccRecipient();
            return;
        }

        if (recipientViewController.getSelectedToRecipient().size() == 0) {
            recipientViewController.focusToRecipient();
            ToastUtil.showToast(this, R.string.mc_mail_toast_at_least_choose_one_contact);
            return;
        }

        // Reset on every attempt. It stays false for MailType.MAIL, so that type never gets the
        // external-recipient warning.
        isContainOut = false;
        if(encyprt != MailType.MAIL){

            String pub_address = "";
            Pattern p = null;
            String regularString = MailConfigManager.getInstance().RegularString();

            if(MailConfigManager.getInstance().isCnpc()){
                // split("@")[1] expects the account address to contain '@'. The domain is then
                // looked up by substring in the whole joined unifiedRex string.
                String[] strArray = mMailAccount.getEmail().split("@");
                String mail_domain = strArray[1];
                if(unifiedRex.contains(mail_domain)){//公司统一
                    // PLACEHOLDER in the configured pattern becomes the alternation, e.g.
                    // "corp-unified.example|group-unified.example".
                    pub_address = regularString.replace("PLACEHOLDER",unifiedRex);
                }else{//独立域名
                    pub_address = regularString.replace("PLACEHOLDER",privateRex);
                }
                p = Pattern.compile(pub_address);
            }else if(MailConfigManager.getInstance().isCnooc()){
                pub_address = regularString;
                p = Pattern.compile(pub_address);
            }

            // Any one recipient in To, Cc or Bcc that fails isLanMail(p) sets isContainOut. The
            // loops do not stop early.
            for(BaseContact contact : recipientViewController.getSelectedToRecipient()){
                if(!contact.isLanMail(p)){
                    isContainOut = true;
                }
            }
            for(BaseContact contact : recipientViewController.getSelectedCcRecipient()){
                if(!contact.isLanMail(p)){
                    isContainOut = true;
                }
            }
            for(BaseContact contact : recipientViewController.getSelectedBccRecipient()){
                if(!contact.isLanMail(p)){
                    isContainOut = true;
                }
            }

        }

        // Read once for the sensitive-word test. The blank-subject checks below read
        // subjectEditText again, so they see the field as it is when the dialog is answered.
        final String content = contentEditText.getText().toString();
        final String subject = subjectEditText.getText().toString();

        attachments = attachmentPresenter.createAttachmentList();

        //附件名称过滤敏感词
        String names = "";
        // Each name is followed by a space, e.g. "a.pdf b.doc ", so a single contains() call
        // covers all attachments.
        for (int j=0; j<attachments.size(); j++){
            names += (attachments.get(j).name + " " );
        }



        //邮件内容过滤敏感词
        if(wordBs.contains(names) || wordBs.contains(subject) || wordBs.contains(content)){
            // On a hit the user is asked first. Continuing runs the same checks as the no-hit
            // branch below; cancelling returns focus to the subject.
            DialogHelper.getInstance().showDialog(this,
                    getString(R.string.mc_mail_dialog_title_tip),
                    getString(R.string.mc_mail_toast_email_contents),
                    getString(R.string.mc_mail_dialog_btn_goon_send),
                    getString(R.string.mc_mail_dialog_btn_cancel),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Without isCnooc() or isCnpc() there is no recipient warning, only
                            // the blank-subject prompt.
                            if (!MailConfigManager.getInstance().isCnooc() && !MailConfigManager.getInstance().isCnpc()) {
                                if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                                    DialogHelper.getInstance().showDialog(MailComposeActivity.this,
                                            getString(R.string.mc_mail_dialog_title_tip),
                                            getString(R.string.mc_mail_dialog_content_mail_no_subject),
                                            getString(R.string.mc_mail_dialog_btn_goon_send),
                                            getString(R.string.mc_mail_dialog_btn_cancel),
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    createMailAndSend(encyprt);
                                                }
                                            },
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    subjectEditText.requestFocus();
                                                }
                                            });
                                } else {
                                    createMailAndSend(encyprt);
                                }
                            }else{
                                if (isContainOut) {
                                    new MessageDialog.Builder(MailComposeActivity.this)
                                            .setTitle(R.string.mc_mail_dialog_title_tip)
                                            .setMessage(R.string.mail_sendpub_info)
                                            .setConfirm(R.string.sure)
                                            .setCancel(R.string.dialog_cancel)
                                            .setListener(new MessageDialog.OnListener() {
                                                @Override
                                                public void onConfirm(final Dialog dialog) {
                                                    // Under isCnpc(), confirming the external-recipient
                                                    // warning only closes it and the mail is not sent.
                                                    // Under isCnooc(), confirming goes on to the subject
                                                    // check.
                                                    if(MailConfigManager.getInstance().isCnpc()){
                                                        dialog.dismiss();
                                                        return;
                                                    }
                                                    if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                                                        DialogHelper.getInstance().showDialog(MailComposeActivity.this,
                                                                getString(R.string.mc_mail_dialog_title_tip),
                                                                getString(R.string.mc_mail_dialog_content_mail_no_subject),
                                                                getString(R.string.mc_mail_dialog_btn_goon_send),
                                                                getString(R.string.mc_mail_dialog_btn_cancel),
                                                                new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                        createMailAndSend(encyprt);
                                                                    }
                                                                },
                                                                new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                        subjectEditText.requestFocus();
                                                                    }
                                                                });
                                                    } else {
                                                        createMailAndSend(encyprt);
                                                    }
                                                    // Dismissed once the subject prompt is shown or the
                                                    // send has started.
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onCancel(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                                        DialogHelper.getInstance().showDialog(MailComposeActivity.this,
                                                getString(R.string.mc_mail_dialog_title_tip),
                                                getString(R.string.mc_mail_dialog_content_mail_no_subject),
                                                getString(R.string.mc_mail_dialog_btn_goon_send),
                                                getString(R.string.mc_mail_dialog_btn_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        createMailAndSend(encyprt);
                                                    }
                                                },
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        subjectEditText.requestFocus();
                                                    }
                                                });
                                    } else {
                                        createMailAndSend(encyprt);
                                    }
                                }
                            }
                        }
                    },
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            subjectEditText.requestFocus();
                        }
                    });
        }else {
            // Same decision tree as the confirmed branch above. A change to one path has to be
            // made in the other as well.
            if (!MailConfigManager.getInstance().isCnooc() && !MailConfigManager.getInstance().isCnpc()) {
                if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                    DialogHelper.getInstance().showDialog(this,
                            getString(R.string.mc_mail_dialog_title_tip),
                            getString(R.string.mc_mail_dialog_content_mail_no_subject),
                            getString(R.string.mc_mail_dialog_btn_goon_send),
                            getString(R.string.mc_mail_dialog_btn_cancel),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    createMailAndSend(encyprt);
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    subjectEditText.requestFocus();
                                }
                            });
                } else {
                    createMailAndSend(encyprt);
                }
            }else{
                if (isContainOut) {
                    new MessageDialog.Builder(this)
                            .setTitle(R.string.mc_mail_dialog_title_tip)
                            .setMessage(R.string.mail_sendpub_info)
                            .setConfirm(R.string.sure)
                            .setCancel(R.string.dialog_cancel)
                            .setListener(new MessageDialog.OnListener() {
                                @Override
                                public void onConfirm(final Dialog dialog) {
                                    if(MailConfigManager.getInstance().isCnpc()){
                                        dialog.dismiss();
                                        return;
                                    }
                                    if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                                        DialogHelper.getInstance().showDialog(MailComposeActivity.this,
                                                getString(R.string.mc_mail_dialog_title_tip),
                                                getString(R.string.mc_mail_dialog_content_mail_no_subject),
                                                getString(R.string.mc_mail_dialog_btn_goon_send),
                                                getString(R.string.mc_mail_dialog_btn_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        createMailAndSend(encyprt);
                                                    }
                                                },
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        subjectEditText.requestFocus();
                                                    }
                                                });
                                    } else {
                                        createMailAndSend(encyprt);
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    if (StringUtils.isBlank(subjectEditText.getText().toString())) {
                        DialogHelper.getInstance().showDialog(this,
                                getString(R.string.mc_mail_dialog_title_tip),
                                getString(R.string.mc_mail_dialog_content_mail_no_subject),
                                getString(R.string.mc_mail_dialog_btn_goon_send),
                                getString(R.string.mc_mail_dialog_btn_cancel),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        createMailAndSend(encyprt);
                                    }
                                },
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        subjectEditText.requestFocus();
                                    }
                                });
                    } else {
                        createMailAndSend(encyprt);
                    }
                }
            }
        }

    }

    /**
     * Builds the mail, stores it in the outbox, removes the message being edited, closes the
     * screen and only then sends. The send callbacks outlive the finished activity and still use
     * it for strings and toasts.
     */
    private void createMailAndSend(final MailType encrypt) {
        final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_sending, true);
        progressDialog.show();

        final MailFolder outbox = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.OUTBOX);

        Mail mail;
        try {
            mail = create();
            final Mail finalMail = mail;
            Log.i("createMail ", "邮件创建");

            // A fresh random id on every send attempt.
            finalMail.setMailchatId(UUID.randomUUID().toString());
            Log.i("createMail ", "赋值邮件id");

            // The type is stored as the decimal string of its code.
            finalMail.setMailencryptType(encrypt.code()+"");

            if(encrypt == MailType.MAIL_EncryptTradebm){


                // The prefix is added to whatever subject create() produced.
                finalMail.setSubject(getString(R.string.mail_shangmi_append_mark) + finalMail.getSubject());


            }
            Log.i("createMail ", "赋值邮件 加密方式");
            // References are set only for reply and reply-all with a quoted mail; new mails and
            // forwards get none.
            if(mQuotedMail != null && (mType == Mail.Type.REPLY || mType == Mail.Type.REPLY_ALL)){
                finalMail.setReferences(mQuotedMail.getMessageId());
            }

            // Type code 5 skips the pre-send outbox save only when the channel is "cnpc". In every
            // other case a copy is in the outbox before sendMail starts.
            if(encrypt.code() == 5){//插入待发保存
                if(!SystemTool.getChannel(this).equals("cnpc")){
                    save(outbox, finalMail);
                }


            }else{
                save(outbox, finalMail);
            }

            final MailFolder folder = mMailManager.getCurrentFolder();
            // mMailId of -1 means the mail was not opened from an existing message. Otherwise the
            // edited message is deleted from the current draft or outbox folder, because the copy
            // saved above replaces it. The delete is asynchronous and its result is only logged.
            if (folder != null
                    && (folder.getType() == MailFolder.Type.DRAFT || folder.getType() == MailFolder.Type.OUTBOX)
                    && mMailId != -1) {
                Mail draft = new MailBean();
                draft.setUid(mMailId);
                mMailManager.deleteMails(mMailAccount, folder, Collections.singletonList(draft), true,
                        new MailActionCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                if(folder.getType() == MailFolder.Type.DRAFT){
                                    Log.i("deleteMailsSync ", "删除草稿信 " + draft.getUid());
                                }else{
                                    Log.i("deleteMailsSync ", "删除待发送 " + draft.getUid());
                                }
                            }

                            @Override
                            public void onFailure(String errorCode, String errorMessage) {
                                if(folder.getType() == MailFolder.Type.DRAFT){
                                    Log.e("deleteMailsSync ", "删除草稿信 %s 失败, ERROR [%s]", draft.getUid(), errorMessage);
                                }else{
                                    Log.e("deleteMailsSync ", "删除待发送  %s 成功 message:%s", draft.getUid(), errorMessage);
                                }
                            }
                        });
            }

            Log.i("createMail ", "getCurrentFolder ");

            // Progress is set to 0 before the screen closes, so the progress display has an entry
            // for this mail id from the start.
            mMailManager.setSendMailProgress(finalMail.getId(), 0);
            Log.i("createMail ", "赋值邮件发送进度 0 ");


            progressDialog.dismiss();
            finish();

        } catch (MailChatException e) {
            Log.e(TAG, getString(R.string.mc_mail_compose_create_failed), e);
            progressDialog.dismiss();
            ToastUtil.showToast(this, R.string.mc_mail_compose_create_failed);
            return;
        }

        final Mail finalMail = mail;
        // The progress bar is split in halves. A warm-up thread fills 1..49 over about two seconds
        // whatever the real send does. Real progress p is then drawn as p*50/100+50, e.g. 60 shows
        // as 80.
        mMailManager.sendMail(mType, mMailAccount, finalMail, mQuotedMail, encrypt.code(), new MailProgressCallback<Void>() {
            private long mStartTime = System.currentTimeMillis();
            private int mProgress = 0;
            private static final int START = 50;
            private static final long START_DURATION = 2000L;
            {
                // Each step sleeps START_DURATION/(START-1) = 2000/49 = 40 ms (integer division).
                // That makes 49 steps, about 1960 ms.
                new Thread(){
                    @Override
                    public void run() {
                        int progress_early = 0;
                        for(int i = 1; i < START; i++) {
                            progress_early++;
                            mMailManager.setSendMailProgress(finalMail.getId(), progress_early);
                            try {
                                Thread.sleep(START_DURATION/(START - 1));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        //上面进度为0——50已发送成功则直接跳100%
                        if(mProgress == 100){
                            // A send that ended during warm-up only sets mProgress to 100, so this
                            // write completes the bar. Otherwise the latest real progress is
                            // mapped into the upper half.
                            mMailManager.setSendMailProgress(finalMail.getId(), mProgress);
                        }else{//上面进度成功前进度条的进度，接着前面的资源继续进行
                            mMailManager.setSendMailProgress(finalMail.getId(), mProgress*START/100 + START);
                        }
                    }
                }.start();
            }
            @Override
            public void onProgress(int progress) {
                mProgress = progress;
                // For the first two seconds the warm-up thread owns the bar, and real progress is
                // only recorded.
                if (System.currentTimeMillis() - mStartTime > START_DURATION) {
                    //绘制进度条
                    mMailManager.setSendMailProgress(finalMail.getId(), mProgress*START/100 + START);
                }
            }

            @Override
            public void onSuccess(Void result) {
                // Contacts are updated with the sender address before progress and toast.
                updateContactsOnSendMail(finalMail, mMailAccount.getEmail());
                // Within the first two seconds only mProgress is set, and the warm-up thread
                // writes 100 when its loop ends.
                if (System.currentTimeMillis() - mStartTime > START_DURATION) {
                    mProgress = 100;
                    mMailManager.setSendMailProgress(finalMail.getId(), mProgress);
                }else{
                    //如果上面没进度大于两秒，则直接跳过前进度，发送成功跳过100%
                    mProgress = 100;
                }
                ToastUtil.showToast(MailComposeActivity.this, R.string.mc_mail_compose_send_success);
                try{
                    // After a successful send the eml directory is deleted. Any exception is
                    // printed and ignored.
                    if(com.c35.mtd.pushmail.util.FileUtil.deleteFile(K9MailLib.getEmlDir())){
                        Log.d("deleteFile", "success");
                    }else{
                        Log.e("deleteFile", "fail");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // The error is stored on the mail before any save below, so the stored copy
                // carries it.
                finalMail.setException(errorMessage);


                //发送失败仍保存到待发送
                try {
                    // For type code 5 on channel "cnpc", which had no pre-send outbox copy, the
                    // failed mail is also appended to the server draft folder. Type code 5 always
                    // ends with an outbox save.
                    if(encrypt.code() == 5){
                        if(SystemTool.getChannel(MailComposeActivity.this).equals("cnpc")){
                            appendMail(mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.DRAFT), finalMail, encrypt);
                        }else{
                            save(outbox,finalMail);
                        }
                        save(outbox,finalMail);
                    }else{
                        save(outbox,finalMail);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "send mail failed for reason [%s]", e.getLocalizedMessage());
                }

                // Raised after the save attempts, even when those saves throw.
                notifyMailSendFailAware(finalMail);


                // The same two-second rule as onSuccess decides who writes the final 100.
                if (System.currentTimeMillis() - mStartTime > START_DURATION) {
                    mProgress = 100;
                    mMailManager.setSendMailProgress(finalMail.getId(), mProgress);
                }else{
                    mProgress = 100;
                }
                // A message containing "over quota" picks the quota text. Any other error text is
                // appended directly after the failure string, with no separator.
                if(errorMessage.contains("over quota")){
                    ToastUtil.showToast(MailComposeActivity.this, getString(R.string.mc_mail_compose_send_failed)+":"+getString(R.string.mc_mail_compose_send_overquota));

                }else{
                    ToastUtil.showToast(MailComposeActivity.this, getString(R.string.mc_mail_compose_send_failed) + errorMessage);

                }

            }
        });
    }


}
