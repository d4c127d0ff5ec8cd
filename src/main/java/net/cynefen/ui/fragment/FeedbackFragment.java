/*
 * Collects a feedback text and up to six picked images, gathers the regular files in the log
 * directory, and sends them together as attachments of one mail from the current mail account.
 * initView wires the image grid and a hidden tap counter that opens the log folder, and
 * submitFeedBack checks the text, builds the attachment list and hands it to createMailAndSend.
 * That method shows a progress dialog, builds the mail through create, saves it to the outbox and
 * sends it. The send callbacks dismiss the dialog, finish the host activity and show a toast, and
 * a failure also re-saves the mail with its error and posts a send-failure event. showDialog,
 * dissDialog and initDialog share the dialog field, which is rebuilt after each dismissal.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.file.MediaManager;
import net.cynefen.ares.framework.imgaddition.OnImageClickListener;
import net.cynefen.ares.framework.imgaddition.PhotoReveal;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.compose.Attachment;
import net.cynefen.ares.mail.util.HtmlConverter;
import net.cynefen.ares.mail.util.MailHelper;
import net.cynefen.lcaldav.R;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FeedbackFragment extends BaseFragment {
    Unbinder unbinder;
    public static final int PICK_PHOTO_EXTRA_PHOTOS = 19;
    @BindView(R.id.editText)
    protected EditText mEditText;
    @BindView(cnpc.com.cn.umail.R.id.btn_openlogfile)
    protected Button mOpenfile;
    @BindView(cnpc.com.cn.umail.R.id.ir_image_reveal)
    protected PhotoReveal mPhotoReveal;

    public MaterialDialog mMaterialProgressDialog; // show tip
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;


    /**
     * Returns silently when the path does not exist; otherwise asks another app to open it with
     * ACTION_GET_CONTENT and any MIME type.
     */
    private void openAssignFolder(String path){

        File file = new File(path);

        if(!file.exists()){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = FileProvider.getUriForFile(getActivity(), PathUtil.getInstance().getFileProvider(), file);
        intent.setDataAndType(uri, "*/*");

        // If no installed app handles the intent, the exception is printed and nothing opens.
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public void initView(View view) {

        // create and createMailAndSend read mMailManager and mMailAccount, so both have to be set
        // here before any submit.
        mMailManager = MailManager.getInstance(getContext());
        mMailAccount = mMailManager.getCurrentAccount();
        initDialog();

        // the log folder opens after the button has been tapped four times
        mOpenfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field i is never reset, so the fourth tap and every later tap each open the
                // log folder.
                i++;
                if(i >= 4){
                    openAssignFolder(PathUtil.getInstance().getLogDir());
                }
            }
        });

        mPhotoReveal.setOnImageClickListener(new OnImageClickListener() {
            @Override
            public void onImageClick(int position, String imageUrl, ImageView imageView) {
            }

            // Removes by grid position, so the picker limit in choosePhoto grows again by one.
            @Override
            public void onDeleteClick(int position, String imageUrl) {
                mPhotoReveal.removeImage(position);
            }

            @Override
            public void onAddClick() {
                choosePhoto();
            }

        });

        Locale locale = Locale.CHINESE;
        String country = getResources().getConfiguration().locale.getLanguage();
        boolean isZH = country.equals(locale.getLanguage());

    }

    @Override
    public void initData() {
        // set data
        mAccount = AccountManager.getInstance(getActivity()).getDefaultAccount();
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void setListener() {

    }

    @Override
    protected int getLayoutId() {
        return cnpc.com.cn.umail.R.layout.fragment_feedback;
    }
    /**
     * Reuses the cached builder but builds a new dialog on every call, so calling this while a
     * dialog is showing replaces the field without dismissing the old one.
     */
    public void initDialog() {
        if (mMaterialProgressDialogBuilder == null) {
            mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(getContext(), "正在玩命提交反馈信息...", true);
        }
        mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
    }
    /**
     * After dissDialog has nulled the field, this rebuilds the dialog from the cached builder
     * before showing it.
     */
    private void showDialog(){
        if(mMaterialProgressDialog != null){
            mMaterialProgressDialog.show();
        }else{
            initDialog();
            mMaterialProgressDialog.show();
        }
    }
    private void dissDialog(){
        if(mMaterialProgressDialog != null && mMaterialProgressDialog.isShowing()){
            mMaterialProgressDialog.dismiss();
            // Nulling happens only when the dialog was showing; a dialog that was never shown
            // stays in the field.
            mMaterialProgressDialog = null;
        }
    }
    private void choosePhoto() {
        // The limit is six images in total: with 2 already shown, the picker allows 4 more, and
        // with 6 shown it is asked for 0.
        MediaManager.getInstance().selectMedia(FeedbackFragment.this, 6 - mPhotoReveal.getAllImages().size());
    }
    /**
     * Attaches the regular files that sit directly in the log directory, whose subdirectories are
     * not searched, and then the picked images.
     */
    public void submitFeedBack() {
        String content = mEditText.getText().toString().trim();
        // Text that is empty after trimming only shows a toast; no mail is built or saved.
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showToast(getActivity(), getString(cnpc.com.cn.umail.R.string.feedback_empty));
            return;
        }

        List<String> logList = new ArrayList<String>();
        String path = PathUtil.getInstance().getLogDir();
        File logFile = new File(path);
        if(logFile.exists() && logFile.isDirectory()){
            File[] flist = logFile.listFiles();
            for (File f : flist) {
                // Only paths are collected here; whether each file still exists is checked again
                // below.
                if(!f.isDirectory()) {
                    String  fpath = f.getPath();
                    logList.add(fpath);
                }
            }
        }
        // Picked images follow the log files, so they get the higher attachment numbers.
        logList.addAll(mPhotoReveal.getAllImages());

        List<Attachment> imageList = new ArrayList<>();
        int l = logList.size();
        for(int i = 0; i < l; i ++){
            File f = new File(logList.get(i));
            if(f.exists()){
                // Attachments are numbered from 1, the logs in listFiles order and then the images.
                // A file removed between listing and this check is skipped, which leaves a gap,
                // e.g. 1, 3.
                imageList.add(Attachment.createAttachment(Uri.fromFile(f), i+1, null));
            }
        }

        createMailAndSend(imageList);
    }
    // 选项照片回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity act = getActivity();

        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectedImages = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia m : selectedImages) {
                // The real file path is stored rather than a content URI, because submitFeedBack
                // later opens each entry with new File.
                String uri = m.getRealPath();
                mPhotoReveal.addImage(uri);
            }
        }
    }
    private void createMailAndSend(List<Attachment> attachmentsList) {
        // The dialog is up before the mail is built, so every failure path below has to dismiss
        // it.
        showDialog();

        String defaultRecipientAddress = "";
        MailFolder folder = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.OUTBOX);

        // With the empty address above, isBlank is true, so isNSMSNotify is false and onSuccess
        // takes the branch that dismisses, finishes and toasts.
        boolean isNSMSNotify = !org.apache.commons.lang3.StringUtils.isBlank(defaultRecipientAddress);
        final Mail finalMail;
        try {
            finalMail = create(attachmentsList);

            // Each submission gets a fresh random UUID as its id.
            finalMail.setMailchatId(UUID.randomUUID().toString());
            // The mail is stored in the outbox before sending, so it stays there whether the send
            // succeeds or fails.
            save(folder, finalMail);
        } catch (MailChatException e) {
            Log.e("FeedBack", getString(cnpc.com.cn.umail.R.string.mc_feedback_submit_failed), e);
            dissDialog();
            ToastUtil.showToast(getActivity(), cnpc.com.cn.umail.R.string.mc_feedback_submit_failed);
            return;
        }

        mMailManager.sendMail(Mail.Type.NORMAL, mMailAccount, finalMail, mQuotedMail, 1, new MailProgressCallback<Void>() {

            final int START = 50;
            final long START_DURATION = 2000;
            Thread t;
            {
                t = new Thread() {
                    public void run() {
                        for(int i = 1; i < START;++ i) {
                            try {
                                Thread.sleep(START_DURATION / (START - 1));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                t.start();
            }

            @Override
            public void onSuccess(Void result) {
                // When the fragment has been detached, onSuccess returns without touching the
                // dialog or showing a toast.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isNSMSNotify) {
                            ToastUtil.showToast(activity, cnpc.com.cn.umail.R.string.mc_mail_compose_send_success_with_sms_notify);
                        } else {
                            dissDialog();
                            activity.finish();
                            ToastUtil.showToast(activity, cnpc.com.cn.umail.R.string.mc_feedback_submit_success);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String responseCode, String message) {
                // The failure message is kept on the mail and the outbox copy is overwritten with
                // it; an error in that save is only printed, so the failure event is still posted.
                finalMail.setException(message);
                try {
                    save(folder, finalMail);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyMailSendFailAware(finalMail);
                dissDialog();
                getActivity().finish();
                ToastUtil.showToast(getActivity(), cnpc.com.cn.umail.R.string.mc_feedback_submit_failed);
            }

            @Override
            public void onProgress(int value) {

            }
        });
    }
    private void notifyMailSendFailAware(Mail finalMail) {
        Account account = AccountManager.getInstance(MailChatApplication.getInstance()).getAccountByEmail(mMailAccount.getEmail());
        MailSendResult sendResult = new MailSendResult();
        // The event carries the recipient addresses and mQuotedMailId so listeners can match it to
        // this send.
        sendResult.mTo = MailHelper.addressToEmails(finalMail.getTo());
        sendResult.mQuotedMailId = mQuotedMailId;
        sendResult.mResult = MailSendResult.Result.Fail;
        EventBus.getDefault().post(sendResult);
    }

    private void save(MailFolder folder, Mail finalMail) throws MailChatException {
        mMailManager.saveMail(mMailAccount, folder, finalMail);
    }

    /**
     * Builds the plain-text and HTML bodies, the attachment files and a JSON extra describing the
     * draft, then asks MailManager to create the mail.
     */
    private Mail create(List<Attachment> attachmentsList) throws MailChatException {
        MailDraftExtra extra = new MailDraftExtra();

        List<MailAddress> toAddress = new ArrayList<>();
        // The recipient is chosen by whether the configured feedback address contains a fixed
        // marker substring; either way there is exactly one recipient and no CC or BCC.
        if(MailConfigManager.getInstance().feedbackEmail().contains("petrochina")) {
            toAddress.add(new MailAddressBean("feedback", "feedback@corp-mail.example"));
        }else{
            toAddress.add(new MailAddressBean("Vmail", "support@mailvendor.example"));

        }
        List<MailAddress> ccAddressList = new ArrayList<>();
        List<MailAddress> bccAddressList = new ArrayList<>();
        extra.notifyNums = new String[0];
        String subject = getString(cnpc.com.cn.umail.R.string.feedback_subject);

        StringBuffer mailContentBuf = new StringBuffer(mEditText.getText().toString().trim());

        // extra.content keeps the text without the signature, while the mail body below gets the
        // signature appended.
        extra.content = mailContentBuf.toString();

        String signatureString = mMailAccount.getSignature();
        extra.signature = signatureString;
        // The signature goes after a CRLF, and only when it is non-empty.
        if(signatureString != null && signatureString.length() > 0){
            mailContentBuf.append("\r\n" + signatureString);
        }

        extra.quotedRelation = QuotedMailRelation.No_Quoted;

        // The HTML body is converted from the text, so it includes the signature too.
        StringBuffer mailContentHtmlBuf = new StringBuffer(HtmlConverter.wrapMessageContent(HtmlConverter.textToHtml(mailContentBuf.toString())));
        String smsNotifyNum = "support@mailvendor.example";
        // smsNotifyNum is a non-blank literal, so this branch always runs.
        if (!org.apache.commons.lang3.StringUtils.isBlank(smsNotifyNum)) {
            Document document = Jsoup.parse(mailContentHtmlBuf.toString());
            // Every element with class k9mail gets a notifynums attribute; document.toString then
            // writes out the whole parsed document, including any html and body wrappers Jsoup
            // added.
            Elements elements = document.getElementsByClass("k9mail");
            for (int i = 0; i < elements.size(); i++) {
                Element e = elements.get(i);
                e.attr("notifynums", smsNotifyNum);
            }
            mailContentHtmlBuf = new StringBuffer(document.toString());
        }

        List<File> attachments = new ArrayList<>();
        if (attachmentsList != null && attachmentsList.size() > 0) {
            for (Attachment att : attachmentsList) {
                // These URIs come from Uri.fromFile in submitFeedBack, so getPath gives back the
                // original file path.
                File attach = new File(att.uri.getPath());
                attachments.add(attach);
            }
        }

        extra.mailId = -1L;
        extra.type = Mail.Type.NORMAL;
        extra.attPaths = new String[attachments.size()];
        for(int i = 0; i < attachments.size(); ++ i){
            extra.attPaths[i] = attachments.get(i).getPath();
        }

        if(mQuotedMail != null) {
            extra.quotedMailId = mQuotedMail.getId();
        } else {
            // -1 marks that no mail is quoted, in the same way as mailId -1L marks a mail not yet
            // stored.
            extra.quotedMailId = -1;
        }

        extra.quotedAttIds = new long[mQuotedMailAttachments.size()];
        for(int i = 0; i < mQuotedMailAttachments.size(); ++ i){
            extra.quotedAttIds[i] = mQuotedMailAttachments.get(i).getId();
        }

        // The extra is stored as JSON produced by Gson, so the field names of MailDraftExtra are
        // the stored keys.
        Mail m = mMailManager.createMail(-1L, mMailAccount, toAddress, ccAddressList, bccAddressList,
                subject, mailContentBuf.toString(), mailContentHtmlBuf.toString(),
                attachments, mQuotedMailAttachments, sGson.toJson(extra));

        return m;
    }



    /**
     * Says how a draft relates to a quoted mail; create always records No_Quoted.
     */
    public enum QuotedMailRelation {
        Quoted,
        No_Quoted,
        Edit_Quoted_Mail, // 打开原来的已发送或草稿邮件编辑
        Hidden
    }
    /**
     * Serialized only through Gson by reflection; quotedMailContent is never set here, so it stays
     * null, and Gson leaves null fields out by default.
     */
    private class MailDraftExtra {
        public long mailId;
        public long quotedMailId;
        public long[] quotedAttIds;
        public String content;
        public String signature;
        public Mail.Type type;
        public String[] attPaths;
        public String[] notifyNums;
        public QuotedMailRelation quotedRelation;
        public String quotedMailContent;
    }
    private static String TAG = "FeedbackFragment";
    /**
     * Counts taps on the log-folder button.
     */
    int i;
    private MailAccount mMailAccount; // 账号
    private MailManager mMailManager; // 邮件管理者
    private Account mAccount;
    private Mail mQuotedMail;
    private long mQuotedMailId; // 引用邮件
    private List<MailAttachment> mQuotedMailAttachments = new ArrayList<>(); // 引用邮件的附件
    private  HashMap<Uri, MailAttachment> mQuotedMailNormalAttachments = new HashMap<>();
    private List<MailAttachment> mQuotedMailInlineAttachments = new ArrayList<>();
    /**
     * One Gson instance is shared by all fragments of this class.
     */
    private static Gson sGson = new Gson();
    private QuotedMailRelation quotedMailRelation = QuotedMailRelation.Hidden;
}
