package net.cynefen.ares.mail.ui.activity;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import com.github.houbb.sensitive.word.bs.SensitiveWordBs;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.activity.compose.AttachmentPresenter;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.ui.view.MessageWebView;
import net.cynefen.ares.mail.util.HtmlConverter;
import net.cynefen.ares.mail.util.MailToUtil;

import org.apache.commons.lang3.StringUtils;

public class MailComposeActivity extends BaseSwipeBackActivity {
    private static final String TAG;
    private Mail.Type mType;
    private long mMailId;
    private long mQuotedMailId;
    private Account mAccount;
    private Mail mQuotedMail;
    private MailManager mMailManager;
    private int mMailTypeCode;
    private MailAccount mMailAccount;
    private List<MailAttachment> mQuotedMailAttachments = new ArrayList<>();
    private HashMap<Uri, MailAttachment> mQuotedMailNormalAttachments = new HashMap<>();
    private List<MailAttachment> mQuotedMailInlineAttachments = new ArrayList<>();
    private String mSignature;
    private String mContent;
    private String mSubject;
    private String[] mTos;
    private String[] mTon;
    private String[] mCcs;
    private String[] mBccs;
    private String[] mAttPaths;
    private String mQuotedHtmlData;
    private RecipientPrensenter recipientPrensenter;
    private String keyWord;
    private EditText signatureEditText;
    private CheckBox quoteOrgMailCheckBox;
    private EditText editOrgMailEditText;
    private LinearLayout attachmentBar;
    private LinearLayout quoteActionWrapperLinearLayout;
    private EditText contentEditText;
    private TextView mToolbartitle;
    private MessageWebView quoteMailWebView;
    private AttachmentPresenter attachmentPresenter;
    private RelativeLayout add_pick_diskfile;
    private SendType mSendType = SendType.Normal;
    private TextView editOrgMailTextView;
    private EditText subjectEditText;
    private MailType encyprtsend = MailType.MAIL;
    private QuotedMailRelation quotedMailRelation = QuotedMailRelation.Hidden;
    private AutoCompleteTextView toRecipientEditText;
    private Uri mCameraUri;
    private File cameraTargetFile;
    private String mCameraImagePath;
    private MailComposeRecipientViewController recipientViewController;
    SensitiveWordBs wordBs;
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    private void bindTextChangeEvent(AutoCompleteTextView toRecipientEditText) {
        toRecipientEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                keyWord = editable.toString();
                if (mMailAccount.isContactModule() && StringUtils.isNotBlank(keyWord)) {
                    Log.i("afterTextChanged======", keyWord);
                    OkHttpUtils.getInstance().cancelTag(10011);
                    mHandler.removeCallbacks(mSearchTesk);
                    mHandler.postDelayed(mSearchTesk, 500); //延迟500毫秒搜索,
                }
            }
        });
    }

    Handler mHandler = new Handler();
    SearchTask mSearchTesk = new SearchTask();

    private void initData(Bundle savedInstanceState) {
        if (mAccount.getIsDiskModule()) {
            add_pick_diskfile.setVisibility(View.VISIBLE);
        } else {
            add_pick_diskfile.setVisibility(View.GONE);
        }

        Intent src = (savedInstanceState == null) ? getIntent() : new Intent();
        Bundle status = recoverEditStatus();
        if (status != null) {
            src.putExtras(status);
        }
        String action = src.getAction();
        if ("android.intent.action.VIEW".equals(action) || "android.intent.action.SENDTO".equals(action)) {
            if (src.getData() != null) {
                Uri uri = src.getData();
                if (MailToUtil.isMailTo(uri)) {
                    MailToUtil mailToUtil = MailToUtil.parse(uri);
                    mTos = mailToUtil.getTos();
                    mCcs = mailToUtil.getCcs();
                    mBccs = mailToUtil.getBccs();
                    mSubject = mailToUtil.getSubject();
                    mContent = mailToUtil.getBody();
                }
            }
        }
        // Handle "android.intent.action.SEND", "android.intent.action.SEND_MULTIPLE",
        // "android.intent.action.SENDTO" and "android.intent.action.VIEW" intents
        if ("android.intent.action.SEND".equals(action) ||
                "android.intent.action.SEND_MULTIPLE".equals(action) ||
                "android.intent.action.SENDTO".equals(action) ||
                "android.intent.action.VIEW".equals(action)) {
            if (mTos == null || mTos.length == 0) {
                mTos = src.getStringArrayExtra(Intent.EXTRA_EMAIL);
            }
            if (mTos == null || mTos.length == 0) {
                mTos = src.getStringArrayExtra("to");
            }
            if (mTon == null || mTos.length == 0) {
                mTon = src.getStringArrayExtra("toname");
            }
            if (mCcs == null || mCcs.length == 0) {
                mCcs = src.getStringArrayExtra(Intent.EXTRA_CC);
            }
            if (mBccs == null || mBccs.length == 0) {
                mBccs = src.getStringArrayExtra(Intent.EXTRA_BCC);
            }
            if (mSubject == null || mSubject.length() == 0) {
                mSubject = src.getStringExtra(Intent.EXTRA_SUBJECT);
            }
            if (mContent == null || mContent.length() == 0) {
                mContent = src.getStringExtra(Intent.EXTRA_TEXT);
            }
            String type = src.getType();
            if ("android.intent.action.SEND".equals(action)) {
                Uri uri = src.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    attachmentPresenter.addAttachment(uri, type);
                }
            } else {
                List<Uri> uris = src.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null) {
                    for (Uri uri : uris) {
                        if (uri != null) {
                            attachmentPresenter.addAttachment(uri, type);
                        }
                    }
                }
            }
        }
        mMailId = src.getLongExtra("mail_id", -1);
        mType = Mail.Type.getTypeByValue(src.getIntExtra("type", 0));

        if (mTos == null || mTos.length == 0) {
            mTos = src.getStringArrayExtra("to");
        }
        if (mTon == null || mTos.length > 1) {
            mTon = src.getStringArrayExtra("toname");
        }
        if (mTos != null && mTos.length > 0 && mTos[0] != null) {
            recipientPrensenter.addToRecipient(mTos, mTon);
            mSendType = SendType.Reply;
        }
        if (mCcs == null || mCcs.length == 0) {
            mCcs = src.getStringArrayExtra("cc");
        }
        MailAccount currentAccount = mMailManager.getCurrentAccount();

        if (currentAccount.isBccSelf()) {
            List<String> _mCcs = new ArrayList<>();
            if (mCcs != null && mCcs.length > 0) {
                for (String cc : mCcs) {
                    _mCcs.add(cc);
                }
            }
            String accountEmail = currentAccount.getEmail();
            if (!_mCcs.contains(accountEmail)) {
                _mCcs.add(accountEmail);
            }
            mCcs = _mCcs.toArray(new String[0]);
        }
        if (mCcs != null && mCcs.length > 0) {
            recipientPrensenter.addCcRecipient(mCcs);
            recipientViewController.showCcRecipientRow();
        }
        if (mBccs == null || mBccs.length == 0) {
            mBccs = src.getStringArrayExtra("bcc");
        }
        List<String> _mBccs = new ArrayList<>();
        if (mBccs != null && mBccs.length > 0) {
            for (String bcc : mBccs) {
                _mBccs.add(bcc);
            }
        }
        mBccs = _mBccs.toArray(new String[0]);
        if (mBccs != null && mBccs.length > 0) {
            recipientPrensenter.addBccRecipient(mBccs);
            recipientViewController.showBccRecipientRow();
        }
        if (mSubject == null || mSubject.length() == 0) {
            mSubject = src.getStringExtra("subject");
        }
        subjectEditText.setText(mSubject);
        if (mSubject!=null && wordBs.contains(mSubject)) {
            List<String> words = wordBs.findAll(mSubject);
            SpannableString spannableString = matcherSearchText(Color.parseColor("#ff3c2a"), mSubject, words);
            subjectEditText.setText(spannableString);
        }
        if (mContent == null || mContent.length() == 0) {
            mContent = src.getStringExtra("content");
        }
        contentEditText.setText(mContent);
        if (mContent != null && wordBs.contains(mContent)) {
            List<String> words = wordBs.findAll(mContent);
            SpannableString spannableString = matcherSearchText(Color.parseColor("#ff3c2a"), mContent, words);
            contentEditText.setText(spannableString);
        }
        mSignature = src.getStringExtra("signature");
        if (StringUtils.isBlank(mSignature)) {
            mSignature = currentAccount.getSignature();
        }
        signatureEditText.setText(mSignature);
        mMailTypeCode = src.getIntExtra("mailtypecode", 1);
        MailType currentType = MailType.getTypeByCode(mMailTypeCode);
        mToolbartitle.setText(currentType.title());
        encyprtsend = currentType;
        mAttPaths = src.getStringArrayExtra("att_path");
        if (mAttPaths != null && mAttPaths.length > 0) {
            for (String path : mAttPaths) {
                File file = new File(path);
                if (file.exists()) {
                    attachmentPresenter.addAttachment(Uri.fromFile(file));
                } else {
                    ToastUtil.showToast(this, R.string.mc_error_file_not_exist);
                }
            }
        }
        switch (mType) {
            case REPLY:
            case REPLY_ALL:
            case FORWARD:
                quotedMailRelation = QuotedMailRelation.Quoted;
                break;
            default:
                quotedMailRelation = QuotedMailRelation.Hidden;
                break;
        }

        // extra quoted_mail_relation
        try {
            Object o = src.getSerializableExtra("quoted_mail_relation");
            if (o != null) {
                quotedMailRelation = (QuotedMailRelation) o;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("extraQuotedRelation", e.getMessage());
        }

        quoteOrgMailCheckBox.setChecked(quotedMailRelation == QuotedMailRelation.Quoted);

        mQuotedMailId = src.getLongExtra("quoted_mail_id", -1);
        if (mQuotedMailId != -1) {
            Mail mail = new MailBean();
            mail.setId(mQuotedMailId);
            try {
                mMailManager.getMail(mMailAccount, mMailManager.getCurrentFolder(), mail);
            } catch (Exception e) {
                Log.e(TAG, "MailManager.getMail() failed", e);
            }
            if (mail.isDownloaded()) {
                mQuotedMail = mail;
            } else {
                ToastUtil.showToast(this, R.string.mc_mail_compose_quoted_mail_not_found);
            }
        }
        mQuotedMailAttachments = new ArrayList<MailAttachment>();
        long[] quoted_mail_attachment_ids = src.getLongArrayExtra("quoted_mail_attachment_id");
        if (mQuotedMail != null && quoted_mail_attachment_ids != null && quoted_mail_attachment_ids.length > 0) {
            for (long quoted_mail_attachment_id : quoted_mail_attachment_ids) {
                for (MailAttachment mailAttachment : mQuotedMail.getAttachments()) {
                    if (mailAttachment.getId() == quoted_mail_attachment_id) {
                        mQuotedMailAttachments.add(mailAttachment);
                        break;
                    }
                }
            }
        }
        mQuotedMailInlineAttachments = filterInlineAttachment(mQuotedMailAttachments);
        mQuotedMailNormalAttachments = filterNormalAttachment(mQuotedMailAttachments);
        for (MailAttachment mailAttachment : mQuotedMailNormalAttachments.values()) {
            attachmentPresenter.addAttachment(mailAttachment);
        }
        if (mQuotedMail != null) {
            String _content;
            if (StringUtils.isNotBlank(mQuotedMail.getDecryptContent())) {
                _content = mQuotedMail.getDecryptContent();
            } else {
                _content = mQuotedMail.getHtml();
            }

            String html = HtmlConverter.getQuotedMailHtmlHeader(this, mQuotedMail) + _content;
            mQuotedHtmlData = html;
            //这里统一处理已读回执的展示与否
            mQuotedHtmlData = html.replaceAll("notifynums=\"(\\S*)\"", "");
            quoteMailWebView.loadData(mQuotedHtmlData, "text/html;charset=UTF-8", null);
            String editOrgMailEditText_ = src.getStringExtra("edited_org_mail");
            if (editOrgMailEditText_ !=null) {
                editOrgMailEditText.setText(editOrgMailEditText_);
            }else {
                String plain = HtmlConverter.getQuotedMailPlainHeader(this, mQuotedMail) + mQuotedMail.getPlain();
                editOrgMailEditText.setText(plain);
                if (wordBs.contains(plain)) {
                    List<String> words = wordBs.findAll(plain);
                    SpannableString spannableString = matcherSearchText(Color.parseColor("#ff3c2a"), plain, words);
                    editOrgMailEditText.setText(spannableString);
                }
            }
        }
        switch (quotedMailRelation) {
            case Quoted:
                quotedMail();
                break;
            case No_Quoted:
                notQuotedMail();
                break;
            case Edit_Quoted_Mail:
                editQuotedMail();
                break;
            case Hidden:
                quoteActionWrapperLinearLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 引用原文
     */
    private void quotedMail() {
        quotedMailRelation = QuotedMailRelation.Quoted;
        quoteActionWrapperLinearLayout.setVisibility(View.VISIBLE);
        editOrgMailTextView.setVisibility(View.VISIBLE);
        quoteMailWebView.setVisibility(View.VISIBLE);
        rebuildQuotedAttachment();
    }

    /**
     * 不引用原文
     */
    private void notQuotedMail() {
        quotedMailRelation = QuotedMailRelation.No_Quoted;
        quoteActionWrapperLinearLayout.setVisibility(View.VISIBLE);
        editOrgMailTextView.setVisibility(View.GONE);
        quoteMailWebView.setVisibility(View.GONE);
        rebuildQuotedAttachment();
    }

    /**
     * 编辑原文
     */
    private void editQuotedMail() {
        quotedMailRelation = QuotedMailRelation.Edit_Quoted_Mail;
        quoteActionWrapperLinearLayout.setVisibility(View.GONE);
        quoteMailWebView.setVisibility(View.GONE);
        editOrgMailEditText.setVisibility(View.VISIBLE);
        rebuildQuotedAttachment();
    }

    /**
     * 移除附件
     */
    private void removeQuotedNormalAttachment(Uri uri) {
        mQuotedMailNormalAttachments.remove(uri);
        rebuildQuotedAttachment();
    }

    private void rebuildQuotedAttachment() {
        mQuotedMailAttachments.clear();
        switch (quotedMailRelation) {
            case Quoted:
                mQuotedMailAttachments.addAll(mQuotedMailNormalAttachments.values());
                mQuotedMailAttachments.addAll(mQuotedMailInlineAttachments);
                break;
            case No_Quoted:
            case Edit_Quoted_Mail:
            case Hidden:
                mQuotedMailAttachments.addAll(mQuotedMailNormalAttachments.values());
                break;
        }
    }

    private HashMap<Uri, MailAttachment> filterNormalAttachment(List<MailAttachment> mailAttachments) {
        HashMap<Uri, MailAttachment> quotedMailNormalAttachments = new HashMap<>();
        if (mailAttachments != null) {
            for (MailAttachment mailAttachment : mailAttachments) {
                if (!mailAttachment.isInline()) {
                    quotedMailNormalAttachments.put(Uri.parse("quoted_attachment://" + mailAttachment.getId()), mailAttachment);
                }
            }
        }
        return quotedMailNormalAttachments;
    }

    private List<MailAttachment> filterInlineAttachment(List<MailAttachment> mailAttachments) {
        List<MailAttachment> quotedMailInlineAttachments = new ArrayList<>();
        if (mailAttachments != null) {
            for (MailAttachment mailAttachment : mailAttachments) {
                if (mailAttachment.isInline()) {
                    quotedMailInlineAttachments.add(mailAttachment);
                }
            }
        }
        return quotedMailInlineAttachments;
    }

    private void adjustFocuse() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (recipientViewController.getSelectedToRecipient().size() > 0) {
                    recipientViewController.clearAllRecipientFocus();
                } else {
                    toRecipientEditText.requestFocus();
                }
            }
        }, 500);
    }

    /**
     * 切换附件栏
     */
    private void toggleAttachmentBar() {
        if (attachmentBar.getVisibility() == View.VISIBLE) {
            attachmentBar.setVisibility(View.GONE);
        } else {
            SystemTool.hideKeyBoard(this);
            attachmentBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏附件栏
     */
    private void hideAttachmentBar() {
        attachmentBar.setVisibility(View.GONE);
    }

    /**
     * 拍照添加附件
     */
    private void actionTakePhoto() {
        cameraTargetFile = new File(takePhotoDir(), takePhotoFileName());
        requestPermission();
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10909);
        } else {
            requestCamera();
        }
    }

    private void requestCamera() {
        Intent pickTakePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there is a camera activity to handle the intent
        if (pickTakePhotoIntent.resolveActivity(getPackageManager()) != null) {
            Uri photoURI = null;
            if (isAndroidQ) {
                photoURI = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoURI = FileProvider.getUriForFile(this,
                                PathUtil.getInstance().getFileProvider(),
                                photoFile);
                    } else {
                        photoURI = Uri.fromFile(photoFile);
                    }
                }
            }

            mCameraUri = photoURI;
            if (photoURI != null) {
                pickTakePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                pickTakePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(pickTakePhotoIntent, 102);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (10909 == requestCode) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                requestCamera();
            } else {
                return;
            }
        }
    }

    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private File createImageFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        cameraTargetFile = new File(takePhotoDir(), takePhotoFileName());
        String state = EnvironmentCompat.getStorageState(cameraTargetFile);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        } else {
            return cameraTargetFile;
        }
    }

    private String takePhotoDir() {
        return PathUtil.getInstance().getMailPhotoDir(this);
    }

    private String takePhotoFileName() {
        return String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    public enum QuotedMailRelation {
        Quoted,
        No_Quoted,
        Edit_Quoted_Mail,
        Hidden
    }

    private enum SendType {
        Normal, Reply
    }

}
