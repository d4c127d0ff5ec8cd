package net.cynefen.ares.mail.ui.activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.ui.activity.FilePickerActivity;
import net.cynefen.ares.framework.util.DensityUtil;
import net.cynefen.ares.framework.util.FileUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.ui.activity.compose.Attachment;
import net.cynefen.ares.mail.ui.activity.compose.AttachmentPresenter;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.ui.view.movementMethod.LinkClickListener;
import net.cynefen.ares.mail.ui.view.movementMethod.LinkMovementMethodEx;
import net.cynefen.ares.mail.util.HtmlConverter;
import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.olym.Sm9Login;

import org.apache.commons.lang3.StringUtils;

public class MailComposeActivity extends BaseSwipeBackActivity  {
    private static final String TAG;

    private BaseContactManager baseContactManager;

    private Account mAccount;
    private MailManager mMailManager;

    private long mMailId;
    private Mail.Type mType;
    private String mQuotedHtmlData;
    private long mQuotedMailId;
    private Mail mQuotedMail;
    private List<MailAttachment> mQuotedMailAttachments = new ArrayList<>();
    private MailAccount mMailAccount;

    private AttachmentPresenter attachmentPresenter;
    private RecipientPrensenter recipientPrensenter;
    private MailComposeRecipientViewController recipientViewController;

    private AutoCompleteTextView toRecipientEditText;
    private AutoCompleteTextView ccRecipientEditText;
    private AutoCompleteTextView bccRecipientEditText;
    private EditText subjectEditText;
    private EditText contentEditText;
    private EditText signatureEditText;
    private EditText editOrgMailEditText;
    private ImageView toRecipientPlusImageView;

    /**
     * Constant order matters: saveEditStatus persists ordinal(). Hidden is the starting value
     * until a quoted mail decides otherwise.
     */
    public enum QuotedMailRelation {Quoted, No_Quoted, Edit_Quoted_Mail, Hidden}
    private QuotedMailRelation quotedMailRelation = QuotedMailRelation.Hidden;

    private static Gson sGson;

    private class MailDraftExtra {
        public long mailId;
        public Mail.Type type;
        public String content;
        public String signature;
        public QuotedMailRelation quotedRelation;
        public String quotedMailContent;

        public long quotedMailId;
        public long[] quotedAttIds;

        public String[] notifyNums;
        public String[] attPaths;

    }

    private PopupWindow morePopupWindow;
    private LinearLayout popwinMoreCc;
    private LinearLayout popwinMoreBcc;
    private LinearLayout popwinMoreContact;
    private LinearLayout popwincontact_cloud;

    private MailFullInfoPopWin mMailFullInfoPopWin;

    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    private int morePopwinWidthDp = 150;
    private int morePopwinHeightDp = 200;

    /**
     * Density comes from the application object, not this activity, because these field
     * initializers run before the activity is attached to a context.
     */
    private final int mFullInfoPopWinXOffset = (int) dp2px(-10);
    private final int mFullInfoPopWinYOffset = (int) dp2px(-10);

    private Uri mCameraUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case 188://相册
                if (resultCode == RESULT_OK) {
                    // The size total is reset before each batch is added, and every result branch
                    // below does the same.
                    attachmentPresenter.resetTotalSize();
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList !=null && selectList.size()>0){
                        for (LocalMedia localMedia:selectList){
                            Uri uri = Uri.parse("file://" +localMedia.getRealPath());
                            attachmentPresenter.addAttachment(uri);
                        }
                    }


                }
                break;


            case 103:
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    attachmentPresenter.resetTotalSize();

                    String[] selectList = data.getStringArrayExtra("file_chooses");

                    String is_fileAllow = data.getStringExtra("is_fileAllow");
                    String notAllow_name = data.getStringExtra("notAllow_name");
                    // When the picker reports disallowed types, nothing from this selection is
                    // added and the rejected names are shown.
                    if(is_fileAllow.equals("false")) {
                        ToastUtil.showToast(this, getString(R.string.mail_compose_filetype_notallow)+notAllow_name);
                    }else {
                        if (selectList!=null && selectList.length > 0) {
                            for (String localMedia : selectList) {

                                uri = Uri.parse("file://" + localMedia);
                                attachmentPresenter.addAttachment(uri);
                            }
                        }
                    }
                }



                break;

            case 104: {
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    attachmentPresenter.resetTotalSize();
                    //获取传来的信息
                    String path = data.getStringExtra("diskfile_chooses_path");

                    // An empty or missing path means local files were chosen; otherwise the result
                    // is a disk link inserted into the body.
                    if(path == null || path.equals("")){
                        //本地文件

                        String[] selectList = data.getStringArrayExtra("diskfile_chooses");

                        if (selectList!=null && selectList.length > 0) {
                            for (String localMedia : selectList) {

                                uri = Uri.parse("file://" + localMedia);
                                attachmentPresenter.addAttachment(uri);
                            }
                        }
                    }else {
                        // Appends the disk link to the body text captured when the picker was
                        // opened. Text typed between opening the picker and this result is
                        // replaced.
                        SpannableString spanString = new SpannableString(content + "\r\n" + path);

                        // Adds a zero-width space after the path so the text does not end on the
                        // link itself.
                        CharSequence charSequence = TextUtils.concat(spanString, "\u200B");

                        contentEditText.setText(charSequence);

                        // Taps on links in the body are opened through the external API and
                        // consumed (true).
                        contentEditText.setMovementMethod(new LinkMovementMethodEx(new LinkClickListener() {
                            @Override
                            public boolean onLinkClick(String url) {
                                mMailManager.getExternalApi().openUrl(MailComposeActivity.this, url);
                                return true;
                            }
                        }));
                    }

                }
                break;
            }

            // Request codes 201, 202 and 203 map picked contacts to To, Cc and Bcc. The names
            // array is passed as received and may be null.
            case 201:
                if (resultCode == RESULT_OK) {
                    String[] selectedContactEmails
                            = data.getStringArrayExtra("result_selected_contact_email");
                    String[] selectedContactNames
                            = data.getStringArrayExtra("result_selected_contact_name");

                    if (selectedContactEmails != null && selectedContactEmails.length > 0) {
                        recipientPrensenter.addToRecipient(selectedContactEmails, selectedContactNames);
                    }
                }
                break;
            case 202:
                if (resultCode == RESULT_OK) {
                    String[] selectedContactEmails
                            = data.getStringArrayExtra("result_selected_contact_email");
                    String[] selectedContactNames
                            = data.getStringArrayExtra("result_selected_contact_name");

                    if (selectedContactEmails != null && selectedContactEmails.length > 0) {
                        recipientPrensenter.addCcRecipient(selectedContactEmails, selectedContactNames);
                    }
                }
                break;
            case 203:
                if (resultCode == RESULT_OK) {
                    String[] selectedContactEmails
                            = data.getStringArrayExtra("result_selected_contact_email");
                    String[] selectedContactNames
                            = data.getStringArrayExtra("result_selected_contact_name");

                    if (selectedContactEmails != null && selectedContactEmails.length > 0) {
                        recipientPrensenter.addBccRecipient(selectedContactEmails, selectedContactNames);
                    }
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // On Android Q and later the photo is reached through mCameraUri; older
                    // versions use the file at mCameraImagePath.
                    if (isAndroidQ) {
                        attachmentPresenter.resetTotalSize();
                        attachmentPresenter.addAttachment(mCameraUri);
                    } else {
                        attachmentPresenter.resetTotalSize();
                        Uri imageUri = Uri.fromFile(new File(mCameraImagePath));
                        attachmentPresenter.addAttachment(imageUri);
                    }
                }
                break;
        }
    }

    /**
     * Expects the cursor to sit on a Contacts row with HAS_PHONE_NUMBER and _ID. Returns the
     * digits of the first number found, or the result for "" when the contact has none.
     */
    private String getContactPhone(Cursor cursor) {
        String phoneNumber = "";

        // 取得電話號碼(可能存在多組電話號碼，目前僅取第一組)
        int hasPhone = cursor.getInt(
                cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

        if ( hasPhone > 0 ) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                    null, null
            );
            if (phones.moveToFirst()) {
                phoneNumber = phones.getString(
                        phones.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        )
                );
                if ( !phones.isClosed() ) {
                    phones.close();
                }
            }
        }

        return net.cynefen.ares.framework.util.StringUtils.fetchNumberChars(phoneNumber);
    }

    /**
     * Must run after mMailAccount and mAccount are set, because the popup height and the
     * visibility of the items depend on them.
     */
    private void initPopupWindow(){
        LayoutInflater lay = getLayoutInflater();
        View v = lay.inflate(R.layout.popupwindow_mail_compose, null);
        int weight = DensityUtil.dip2px(this, morePopwinWidthDp);
        int height;
        if(Sm9Login.isCnooc()){
            height = DensityUtil.dip2px(this, 100);
        }else{
            // The popup is 200dp tall only when the contact module is on; otherwise it is 100dp,
            // matching the fewer visible rows.
            height = DensityUtil.dip2px(this, mMailAccount.isContactModule() ? morePopwinHeightDp : 100);
        }
        morePopupWindow = new PopupWindow(v, weight, height, true);

        // With a background drawable set, the focusable popup can close on outside touches and the
        // back key on older platform versions.
        morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopupWindow.setContentView(v);
        popwinMoreCc = v.findViewById(R.id.popwin_cc);
        popwinMoreBcc = v.findViewById(R.id.popwin_bcc);
        popwinMoreContact = v.findViewById(R.id.popwin_contact);
        popwincontact_cloud = v.findViewById(R.id.popwin_contact_cloud);

        if(SystemTool.getChannel(this).equals("cnooc")){
            popwinMoreContact.setVisibility(View.GONE);
            popwincontact_cloud.setVisibility(View.GONE);
        }else{
            popwinMoreContact.setVisibility(mMailAccount.isContactModule() ? View.VISIBLE : View.GONE);
            popwincontact_cloud.setVisibility(mAccount.getHas_carddav() ? View.VISIBLE : View.GONE);
        }



        popwinMoreCc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.showCcRecipientRow();
                morePopupWindow.dismiss();
            }
        });

        popwinMoreBcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.showBccRecipientRow();
                morePopupWindow.dismiss();
            }
        });

        popwinMoreContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseContactManager.actionPickContact(MailComposeActivity.this, 201,
                        recipientViewController.getSelectedToRecipientEmail(),
                        recipientViewController.getSelectedToRecipientName(), true);
                morePopupWindow.dismiss();
            }
        });

        popwincontact_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cloud picker also uses request 201, so its result goes to To recipients, the
                // same as the local contact picker.
                baseContactManager.actionPickContactByCloud(MailComposeActivity.this, 201,
                        recipientViewController.getSelectedToRecipientEmail(),
                        recipientViewController.getSelectedToRecipientName(), true );
                morePopupWindow.dismiss();
            }
        });

        mMailFullInfoPopWin = new MailFullInfoPopWin();
    }

    /**
     * Returns null when the package info or the CHANNEL meta-data cannot be read; the failure is
     * logged and not rethrown.
     */
    private String getChannel(Context context){
        String chan = null ;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            chan = appInfo.metaData.get("CHANNEL").toString();
        } catch (Exception e) {
            Log.e(TAG, "getChannel failed %s", e.getMessage());
        }
        return chan ;
    }

    public void showFullMailInfoPopwin(View anchorView, String fullEmailInfo){
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        mMailFullInfoPopWin.setFullEmailInfo(fullEmailInfo);
        mMailFullInfoPopWin.setAnchorViewLeft(location[0]);

        mMailFullInfoPopWin.showAsDropDown(anchorView, mFullInfoPopWinXOffset, mFullInfoPopWinYOffset);
    }

    /**
     * Rounds by adding 0.5 and then truncating toward zero. For example, at density 2.0, 10dp
     * gives 20.5 and casts to 20. But -10dp gives -19.5 and casts to -19, so the negative offsets
     * above land one pixel short of the positive case.
     */
    public float dp2px(float dpVal){
        DisplayMetrics metrics = MailChatApplication.getInstance().getResources().getDisplayMetrics();
        return (dpVal*metrics.density+0.5f);
    }

    public void showToRecipientMorePopupWindow(){
        // Shifts the popup left by three quarters of its 150dp width (112.5dp) so it opens mostly
        // to the left of the plus icon.
        int xoff = -DensityUtil.dip2px(this, morePopwinWidthDp*1.0f/4*3);
        morePopupWindow.showAsDropDown(toRecipientPlusImageView, xoff, 0);
    }

    protected void actionToFilePickerFragment() {
        FilePickerParam param = new FilePickerParam();
        param.selection_mode = 1;
        param.selection_type = 0;
        setDefaultCatalog(param);
        Bundle extras = new Bundle();
        extras.putSerializable("filePickerParam", param);
        FilePickerActivity.actionPickFile(this, 103, extras);
    }


    protected void actionToDiskFilePickerFragment() {
            // The current body is saved here so that case 104 can append the picked disk path to
            // it.
            content = contentEditText.getText().toString();
            //ARouter跳转
            ARouter.getInstance().build("/disk/pickfile").navigation(this, 104);
    }

    private void setDefaultCatalog(FilePickerParam param) {
       if(SystemTool.getChannel(this).equals("ccb")){
            param.root = new File(PathUtil.getInstance().getAttDocmentDir());
        } else {
            param.root = new File("/sdcard");
        }
    }

    /**
     * Handles text still in the To field when composing ends. Blank text passes. A valid address
     * is moved into the recipients and the field cleared. Anything else returns false and stays in
     * the field.
     */
    private boolean examToRecipientRemainInput() {
        String remain = toRecipientEditText.getEditableText().toString();

        if (StringUtils.isBlank(remain)) {
            return true;
        } else if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(remain)) {
            toRecipientEditText.setText("");
            recipientPrensenter.addToRecipient(remain,null);
            return true;
        }

        return false;
    }

    /**
     * Same rule as the To field, applied to Cc.
     */
    private boolean examCcRecipientRemainInput() {
        String remain = ccRecipientEditText.getEditableText().toString();

        if (StringUtils.isBlank(remain)) {
            return true;
        } else if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(remain)) {
            ccRecipientEditText.setText("");
            recipientPrensenter.addCcRecipient(remain);
            return true;
        }

        return false;
    }

    /**
     * Same rule as the To field, applied to Bcc.
     */
    private boolean examBccRecipientRemainInput() {
        String remain = bccRecipientEditText.getEditableText().toString();

        if (StringUtils.isBlank(remain)) {
            return true;
        } else if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(remain)) {
            bccRecipientEditText.setText("");
            recipientPrensenter.addBccRecipient(remain);
            return true;
        }

        return false;
    }

    /**
     * Builds the mail entity with the signature appended.
     *
     * @return Mail entity with the attachments contained.
     */
    private Mail create() throws MailChatException { return create(true); }

    double accSize;
    /**
     * Builds the outgoing Mail and a JSON MailDraftExtra snapshot used to restore the compose
     * screen. The plain body is assembled in this order: typed content, a blank line plus the
     * signature, then a blank line plus the edited quoted text. The HTML part is made from that
     * plain body.
     */
    private Mail create(boolean appendSignature) throws MailChatException {
        MailDraftExtra envirment = new MailDraftExtra();

        List<MailAddress> toArray = new ArrayList<>();
        for (BaseContact toRecipientContact :
                recipientViewController.getSelectedToRecipient()) {
            toArray.add(new MailAddressBean(
                    toRecipientContact.getDisplayName(),
                    toRecipientContact.getEmail()
            ));
        }
        List<MailAddress> ccArray = new ArrayList<>();
        for (BaseContact ccRecipientContact :
                recipientViewController.getSelectedCcRecipient()) {
            ccArray.add(new MailAddressBean(
                    ccRecipientContact.getDisplayName(),
                    ccRecipientContact.getEmail()
                    ));
        }

        List<MailAddress> bccArray = new ArrayList<>();
        for (BaseContact bccRecipientContact :
                recipientViewController.getSelectedBccRecipient()) {
            bccArray.add(new MailAddressBean(
                            bccRecipientContact.getDisplayName(),
                            bccRecipientContact.getEmail()
                    ));
        }

        String sub = subjectEditText.getText().toString();

        StringBuffer plainPart = new StringBuffer(contentEditText.getText().toString());
        // Captured before the signature is appended, so the draft keeps content and signature as
        // separate fields.
        envirment.content = plainPart.toString();
        String signature = signatureEditText.getText().toString();
        envirment.signature = signature;

        if (appendSignature && signature != null && signature.length() > 0) {
            plainPart.append("\r\n\r\n" + signature);
        }

        envirment.quotedRelation = quotedMailRelation;
        // Only in Edit_Quoted_Mail does the quoted text become part of the plain body. In Quoted
        // mode the original HTML is appended raw to the HTML part only, so the plain part then
        // carries no quote.
        if (quotedMailRelation == QuotedMailRelation.Edit_Quoted_Mail) {
            String content = editOrgMailEditText.getText().toString();
            envirment.quotedMailContent = content;

            if (content != null && content.length() > 0) {
                plainPart.append("\r\n\r\n" + content);
            }
        }

        StringBuffer htmlPart
                = new StringBuffer(HtmlConverter.wrapMessageContent(HtmlConverter.textToHtml(plainPart.toString())));
        if (quotedMailRelation == QuotedMailRelation.Quoted) {
            htmlPart.append(mQuotedHtmlData);
        }

        List<Attachment> attachmentList = attachmentPresenter.createAttachmentList();
        List<File> attArray = new ArrayList<>();
        if (attachmentList != null && attachmentList.size() > 0) {
            for (Attachment att : attachmentList) {
                File file = new File(att.uri.getPath());
                attArray.add(file);
                accSize = accSize + att.size;
            }
        }
        accSize = FileUtil.getFormatSizeKBtoMB(accSize);

        envirment.mailId = mMailId;
        envirment.type = mType;

        envirment.attPaths = new String[attArray.size()];
        for (int i = 0; i < attArray.size(); i++) {
            envirment.attPaths[i] = attArray.get(i).getPath();
        }

        if (mQuotedMail != null) {
            envirment.quotedMailId = mQuotedMail.getId();
        } else {
            // -1 marks "no quoted mail" in the draft snapshot.
            envirment.quotedMailId = -1;
        }
        envirment.quotedAttIds = new long[mQuotedMailAttachments.size()];
        for (int i = 0; i < mQuotedMailAttachments.size(); i++) {
            envirment.quotedAttIds[i] = mQuotedMailAttachments.get(i).getId();
        }

        // The address lists may be empty; the recipient check is left to createMail.
        return mMailManager.createMail(
                mMailId, mMailAccount, toArray, ccArray, bccArray,
                sub, plainPart.toString(), htmlPart.toString(),
                attArray, mQuotedMailAttachments, sGson.toJson(envirment));
    }


    private String mCameraImagePath;
    private boolean normalFinished = false;
    private String content;

    public static boolean shouldRecoverEditStatus() {
        SharedPreferences sp = MailChatApplication
                .getInstance()
                .getSharedPreferences("shared_preferences_edit_status", Context.MODE_PRIVATE);

        return sp.getBoolean("shared_preferences_key_need_recover_status", false);
    }

    /**
     * normalFinished is set and the saved state cleared on every finish(), so only an interrupted
     * session keeps recoverable data.
     */
    @Override
    public void finish() {
        super.finish();
        this.normalFinished = true;
        clearSavedEditStatus();
    }

    /**
     * Writes the unsent draft to preferences on a new thread. The work is skipped when finish()
     * has already set normalFinished, so a normal close never leaves a state to recover. The flag
     * is checked only once, when the thread starts.
     */
    private void saveEditStatus() {
        new Thread(){
            @Override
            public void run() {
                if (normalFinished) {
                    return;
                }

                SharedPreferences sp = getSharedPreferences(
                        "shared_preferences_edit_status", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

                // This is the flag that shouldRecoverEditStatus reads; it defaults to false when
                // nothing was saved.
                editor.putBoolean("shared_preferences_key_need_recover_status", true);

                editor.putLong("mail_id", mMailId);
                editor.putInt("type", mType.getValue());
                editor.putStringSet("to",
                        stringArrayToSet(recipientViewController.getSelectedToRecipientEmail()));
                editor.putStringSet("cc",
                        stringArrayToSet(recipientViewController.getSelectedCcRecipientEmail()));
                editor.putStringSet("bcc",
                        stringArrayToSet(recipientViewController.getSelectedBccRecipientEmail()));

                editor.putString("subject", subjectEditText.getText().toString());
                editor.putString("content", contentEditText.getText().toString());
                editor.putString("signature", signatureEditText.getText().toString());

                List<Attachment> attachmentList = attachmentPresenter.createAttachmentList();
                if (attachmentList != null && attachmentList.size() > 0) {
                    // A HashSet collapses duplicate paths and drops attachment order. The key is
                    // written only when attachments exist, so a reader must treat it as absent
                    // otherwise.
                    Set<String> filePath = new HashSet<>();
                    for (int i = 0; i < attachmentList.size(); ++i) {
                        filePath.add(attachmentList.get(i).uri.getPath());
                    }

                    editor.putStringSet("att_path", filePath);
                }

                editor.putLong("quoted_mail_id", mQuotedMailId);
                if (mQuotedMailAttachments != null && mQuotedMailAttachments.size() > 0) {
                    Set<String> quotedMailAttachmentId = new HashSet<>();
                    for (int i = 0; i < mQuotedMailAttachments.size(); ++i) {
                        quotedMailAttachmentId.add("" + mQuotedMailAttachments.get(i).getId());
                    }
                    editor.putStringSet("quoted_mail_attachment_id", quotedMailAttachmentId);
                }

                editor.putString("edited_org_mail", editOrgMailEditText.getText().toString());
                // Stored as the enum ordinal, so reordering or inserting QuotedMailRelation
                // constants changes the meaning of saved edit states.
                editor.putInt("quoted_mail_relation", quotedMailRelation.ordinal());

                // commit() is synchronous, which is acceptable here because this runs off the main
                // thread.
                editor.commit();
            }
        }.start();
    }

    /**
     * Never returns null; a null or empty array gives an empty set.
     */
    private Set<String> stringArrayToSet(String[] strArray) {
        Set<String> strSet = new HashSet<>();
        if (strArray != null && strArray.length > 0) {
            for (String str : strArray) {
                strSet.add(str);
            }
        }

        return strSet;
    }

    /**
     * Returns null, not an empty array, for a null or empty set.
     */
    private String[] stringSetToArray(Set<String> strSet) {
        if (strSet == null || strSet.size() == 0) {
            return null;
        }

        String[] strArray = new String[strSet.size()];
        strSet.toArray(strArray);
        return strArray;
    }

}
