package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.swipeback.SwipeBackLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.activity.compose.AttachmentPresenter;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.ui.adapter.SendItemAdapter;
import net.cynefen.ares.mail.ui.dialog.DialogApi;
import net.cynefen.ares.mail.util.HtmlConverter;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 写邮件
 */
public class MailComposeActivity extends BaseSwipeBackActivity {
    private static Gson sGson;
    private MailManager mMailManager;
    private AccountManager mAccountManager;

    private long mMailId;

    private MailAccount mMailAccount; // 属于哪个邮件帐户

    private Account mAccount;

    private SendItemAdapter mAdapter;
    private DialogApi mDialogApi;
    private MailComposeRecipientViewController recipientViewController;
    private AttachmentPresenter attachmentPresenter;
    private LayoutInflater layoutInflater;
    private Mail mOrgMail; // 编辑前的复制的原始邮件内容，用来对比是否有修改用


    private BaseContactManager baseContactManager;
    private RecipientPrensenter recipientPrensenter;
    private PopupWindow mDomainPopupWindow;
    private ListView mDomainListView;
    private boolean isAccountMoreArrowUp;
    private ImageView mTitleShowmore;
    private MailType encyprtsend = MailType.MAIL;
    private TextView mailShangmiMark;
    private TextView mToolbartitle;
    private List<MailType> listevent;
    private String content;

    /**
     * Keyed by attachment id. Synchronized because cancellation iterates it on another thread.
     */
    private Map<Long, MailProgressCallback> mDownloadingAttachments = Collections
            .synchronizedMap(new HashMap<Long, MailProgressCallback>());// 正在下载中的邮件附件

    Handler mHandler = new Handler();
    SearchTask mSearchTesk = new SearchTask();


    private class MailDraftExtra {
        public Mail.Type type;

        public String content;

        public String signature;

        public String[] notifyNums;

        public long mailId;

        public String[] attPaths;

        public long quotedMailId;

        public long[] quotedAttIds;

        public QuotedMailRelation quotedRelation;

        public String quotedMailContent;
    }

    /**
     * Ordinals are persisted by recoverEditStatus; append new constants at the end.
     */
    public enum QuotedMailRelation {
        Quoted,//引用的邮件
        No_Quoted,//未引用邮件
        Edit_Quoted_Mail,//已编辑过引用的邮件
        Hidden, //没有引用的邮件
    }

    public static void actionStart(Activity activity, long mailToId, Mail.Type type, String[] to, String[] cc,
                                   String[] bcc, String subject, String content, String signature, String[] atts,
                                   long quotedMailId, long[] quotedAttIds) {
        activity.startActivity(
                generateIntent(activity, mailToId, type, to, null, cc, bcc, subject, content, signature, 1, atts,
                        quotedMailId, quotedAttIds));
    }


    public static void actionStart(final Activity context, final Mail mail) {
        // Runs on a new thread because getMail may fetch the full message; the compose screen is
        // also started from this thread once the data is gathered.
        new Thread() {
            @Override
            public void run() {
                // Only remote mails that are not yet downloaded are fetched. If the fetch fails, a
                // toast is shown and compose still opens with whatever the mail already holds.
                if (!mail.isLocal() && !mail.isDownloaded()) {
                    MailManager mailManager = MailManager.getInstance(context);
                    try {
                        mailManager.getMail(mailManager.getCurrentAccount(), mailManager.getCurrentFolder(), mail); // 下载完整邮件数据
                    } catch (MailChatException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, R.string.mc_error_load_mail_failed);
                    }
                }
                String extraJson = mail.getExtra();
                MailDraftExtra draftExtra = null;
                if (extraJson != Mail.DEFAULT_EXTRA) {
                    // The draft extra holds compose state saved with a draft. When present, its
                    // type, content, signature, attachment paths and quoted ids take precedence
                    // over the mail fields.
                    draftExtra = sGson.fromJson(extraJson, MailDraftExtra.class);
                }
                Mail.Type type = Mail.Type.NORMAL;
                long quotedMailId = -1;
                long[] quotedAttIds = null;
                long mailId = mail.getUid();
                type = draftExtra == null ? type : draftExtra.type;

                String[] toAddresses = collectEmails(mail.getTo());
                String[] toAddressName = collectNames(mail.getTo());


                String[] ccAddresses = collectEmails(mail.getCc());
                String[] bccAddress = collectEmails(mail.getBcc());

                String subject = mail.getSubject();
                // The mail's encrypt type must be a decimal integer string; Integer.parseInt
                // throws otherwise.
                int encryptType = Integer.parseInt(mail.getMailencryptType());

                String html = mail.getHtml();
                if (!StringUtils.isBlank(html)) {
                    org.jsoup.nodes.Document document = Jsoup.parse(html);
                    Elements elesk9mail = document.getElementsByClass("k9mail");
                    // Stops at the first k9mail element whose notifynums attribute is not blank.
                    for (int i = 0; i < elesk9mail.size(); i++) {
                        Element ele = elesk9mail.get(i);
                        String notifynums = ele.attr("notifynums");
                        if (!StringUtils.isBlank(notifynums)) {
                            String[] nums = splitNotifyNums(notifynums);
                            break;
                        }
                    }
                }


                String[] notifyNums = draftExtra == null ? null : draftExtra.notifyNums;
                String content = draftExtra == null ? null : draftExtra.content;
                // Content falls back in order: draft extra content, then the HTML body converted
                // to text, then the plain body. With a draft extra, its content is used as is,
                // even when empty.
                if (draftExtra == null && (content == null || content.length() == 0)) {
                    String htmlContent = mail.getHtml();
                    if (htmlContent != null && htmlContent.length() > 0) {
                        content = HtmlConverter.htmlToText(htmlContent);
                    }
                }
                if (draftExtra == null && (content == null || content.length() == 0)) {
                    content = mail.getPlain();
                }
                // Without a draft extra the signature is a single space, not null.
                String signature = draftExtra == null ? " " : draftExtra.signature;
                String[] atts = draftExtra == null ? null : draftExtra.attPaths;
                quotedMailId = draftExtra == null ? -1 : draftExtra.quotedMailId;
                quotedAttIds = draftExtra == null ? null : draftExtra.quotedAttIds;

                // Only mails without a draft extra forward their attachments. Inline ones are
                // skipped; e.g. 3 attachments with 1 inline give quotedAttIds of length 2,
                // quotedMailId set to this mail's id, and type FORWARD_FILE. With no non-inline
                // attachments, type and ids are left unchanged.
                if (draftExtra == null && mail.getAttachments() != null) { // 转发附件
                    List<MailAttachment> attachments = new ArrayList<MailAttachment>();
                    for (MailAttachment attachment : mail.getAttachments()) {
                        if (!attachment.isInline()) { // 只转发非内嵌附件
                            attachments.add(attachment);
                        }
                    }
                    if (attachments.size() > 0) {
                        quotedMailId = mail.getId();
                        quotedAttIds = new long[attachments.size()];
                        for (int i = 0; i < attachments.size(); i++) {
                            quotedAttIds[i] = attachments.get(i).getId();
                        }
                        type = Mail.Type.FORWARD_FILE; // 当作转发附件邮件处理
                    }
                }
                Intent intent = generateIntent(context, mailId, type, toAddresses, toAddressName, ccAddresses,
                        bccAddress, subject, content, signature, encryptType, atts, quotedMailId, quotedAttIds);

                // The relation is passed only when the draft recorded one. The edited quoted
                // content is passed only for Edit_Quoted_Mail.
                if (null != draftExtra && draftExtra.quotedRelation != null) {
                    intent.putExtra("quoted_mail_relation", draftExtra.quotedRelation);
                    if (draftExtra.quotedRelation == QuotedMailRelation.Edit_Quoted_Mail) {
                        intent.putExtra("edited_org_mail", draftExtra.quotedMailContent);
                    }

                }
                context.startActivity(intent);
            }
        }.start();
    }

    /**
     * Splits a comma list and trims each entry, e.g. "12, 34" gives ["12", "34"]; adjacent commas
     * yield no empty entries. A blank input gives null.
     */
    private static String[] splitNotifyNums(String notifynums) {
        if (StringUtils.isBlank(notifynums)) {
            return null;
        }
        String[] nums = StringUtils.split(notifynums, ",");
        String[] rs = new String[nums.length];
        for (int i = 0; i < nums.length; i++) {
            rs[i] = StringUtils.trim(nums[i]);
        }
        return rs;
    }

    /**
     * Array extras are put only when non-null and non-empty, so the receiver sees a missing extra
     * rather than an empty array. String extras and quoted_mail_id are always put; callers pass -1
     * for no quoted mail.
     */
    private static Intent generateIntent(Activity context, long mailToId, Mail.Type type, String[] to, String[] toname,
                                         String[] cc, String[] bcc, String subject, String content, String signature, int mailTypeCode, String[] att, long quotedMailId,
                                         long[] quotedAttIds) {
        Intent intent = new Intent(context, MailComposeActivity.class);
        intent.putExtra("mail_id", mailToId);
        intent.putExtra("type", type.getValue());
        if (to != null && to.length > 0) {
            intent.putExtra("to", to);
        }
        if (toname != null && toname.length > 0) {
            intent.putExtra("toname", toname);
        }
        if (cc != null && cc.length > 0) {
            intent.putExtra("cc", cc);
        }
        if (bcc != null && bcc.length > 0) {
            intent.putExtra("bcc", bcc);
        }
        intent.putExtra("subject", subject);
        intent.putExtra("content", content);
        intent.putExtra("signature", signature);
        intent.putExtra("mailtypecode", mailTypeCode);

        if (att != null && att.length > 0) {
            intent.putExtra("att_path", att);
        }
        intent.putExtra("quoted_mail_id", quotedMailId);
        if (quotedAttIds != null && quotedAttIds.length > 0) {
            intent.putExtra("quoted_mail_attachment_id", quotedAttIds);
        }
        return intent;
    }

    /**
     * Returns null for a null or empty list so generateIntent leaves the extra out. Order follows
     * the address list.
     */
    private static String[] collectEmails(List<MailAddress> tos) {
        if (tos == null || tos.size() == 0) {
            return null;
        }
        String[] emails = new String[tos.size()];
        for (int i = 0, len = emails.length; i < len; i++) {
            emails[i] = tos.get(i).getAddress();
        }
        return emails;
    }

    /**
     * Names are index-aligned with collectEmails for the same list; entries may be null where an
     * address has no name.
     */
    private static String[] collectNames(List<MailAddress> tos) {
        if (tos == null || tos.size() == 0) {
            return null;
        }
        String[] emails = new String[tos.size()];
        for (int i = 0, len = emails.length; i < len; i++) {
            emails[i] = tos.get(i).getName();
        }
        return emails;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = getLayoutInflater();
        setContentView(R.layout.activity_mail_compose);
        mMailManager = MailManager.getInstance(this);
        mMailAccount = mMailManager.getCurrentAccount();

        mAccountManager = AccountManager.getInstance(this);
        mAccount = mAccountManager.getDefaultAccount();
        // With no current mail account, the default Account is used and made current with its
        // outbox as current folder. Without one, the screen closes before any view is set up.
        if (mMailAccount == null) {
            Account twManAccount = AccountManager.getInstance(this).getDefaultAccount();
            if (twManAccount == null) {
                finish();
                return;
            }
            mMailAccount = mMailManager.getAccount(twManAccount);
            mMailManager.setCurrentAccount(mMailAccount);
            MailFolder currentOutbox = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.OUTBOX);
            mMailManager.setCurrentFolder(currentOutbox);
        }

        mDialogApi = DialogApi.getInstance(this);
        baseContactManager = BaseContactManager.getInstance();

        recipientViewController = new MailComposeRecipientViewController();
        recipientPrensenter = new RecipientPrensenter(recipientViewController, this);

        attachmentPresenter = new AttachmentPresenter(this, attachementViewController, getLoaderManager());

        setSwipeBack();

        initView();

        sensitiveWord();
        initData(savedInstanceState);
        adjustFocuse();

        // A swipe may not close the screen while there is something to save; it goes through the
        // back-press dialog instead.
        setFinishIndicator(new SwipeBackLayout.SwipeFinishIndicator() {
            @Override
            public boolean canFinish() {
                if (shouldNotifySaveDraft()) {
                    onBackPressed();
                    return false;
                }
                return true;
            }
        });

        // The snapshot is taken after initData so later comparisons see only the user's edits. If
        // creation fails, mOrgMail stays null.
        try {
            mOrgMail = create();
        } catch (Exception e) {
        }

    }


    /**
     * Returns null unless the recover flag is set. Keys mirror the intent extras so the bundle can
     * stand in for them. Arrays are kept as string sets, so duplicates collapse and order is not
     * kept.
     */
    private Bundle recoverEditStatus() {
        SharedPreferences sharedPreferences = MailComposeActivity.this.getSharedPreferences("shared_preferences_edit_status", Context.MODE_PRIVATE);
        boolean needRecoverStatus = sharedPreferences.getBoolean("shared_preferences_key_need_recover_status", false);
        if (needRecoverStatus) {
            Bundle bundle = new Bundle();
            bundle.putLong("mail_id", sharedPreferences.getLong("mail_id", -1L));
            bundle.putInt("type", sharedPreferences.getInt("type", 0));

            bundle.putStringArray("to", stringSetToArray(sharedPreferences.getStringSet("to", null)));
            bundle.putStringArray("toname", stringSetToArray(sharedPreferences.getStringSet("toname", null)));
            bundle.putStringArray("cc", stringSetToArray(sharedPreferences.getStringSet("cc", null)));
            bundle.putStringArray("bcc", stringSetToArray(sharedPreferences.getStringSet("bcc", null)));
            bundle.putString("subject", sharedPreferences.getString("subject", ""));
            bundle.putString("content", sharedPreferences.getString("content", ""));
            bundle.putString("signature", sharedPreferences.getString("signature", ""));
            bundle.putStringArray("att_path", stringSetToArray(sharedPreferences.getStringSet("att_path", null)));
            bundle.putLong("quoted_mail_id", sharedPreferences.getLong("quoted_mail_id", -1L));
            bundle.putLongArray("quoted_mail_attachment_id", stringSetToLongArray(sharedPreferences.getStringSet("quoted_mail_attachment_id", null)));
            bundle.putString("edited_org_mail", sharedPreferences.getString("edited_org_mail", null));
            // The relation is stored by ordinal, so reordering QuotedMailRelation constants
            // changes the meaning of saved values. A missing value defaults to Hidden.
            bundle.putSerializable("quoted_mail_relation", QuotedMailRelation.values()[sharedPreferences.getInt("quoted_mail_relation", QuotedMailRelation.Hidden.ordinal())]);
            return bundle;

        } else {
            return null;
        }
    }

    /**
     * Every entry must parse as a long. A null or empty set gives null.
     */
    public long[] stringSetToLongArray(Set<String> stringSet) {
        if (stringSet != null && stringSet.size() != 0) {
            long[] result = new long[stringSet.size()];
            Iterator<String> iterator = stringSet.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                result[index] = Long.parseLong(iterator.next());
                ++index;
            }
            return result;
        } else {
            return null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause so the edit can be restored later through recoverEditStatus.
        saveEditStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so it cannot run after the activity is gone.
        mHandler.removeCallbacks(mSearchTesk);
        cancelRemainAttachmentDownloadingTask();
    }


    /**
     * Unfinished recipient input counts as something to save, even when the mail is otherwise
     * unchanged.
     */
    private boolean shouldNotifySaveDraft() {
        if (!examToRecipientRemainInput()) {
            return true;
        }
        if (!examCcRecipientRemainInput()) {
            return true;
        }
        if (!examBccRecipientRemainInput()) {
            return true;
        }
        Mail newMail = null;
        try {
            newMail = create();
        } catch (Exception e) {
        }

        // Prompts when the content differs from the opening snapshot or when saved edit state is
        // pending recovery.
        if (!isMailModified(mOrgMail, newMail) && !shouldRecoverEditStatus()) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        SystemTool.hideKeyBoard(this);
        if (!shouldNotifySaveDraft()) {
            super.onBackPressed();
            return;
        }
        mDialogApi.getDialog(-1, R.string.mc_mail_compose_save_draft_dialog_content,
                R.string.mc_mail_compose_save_draft_dialog_positive, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
                            // Recipient input is checked again before saving. An invalid field
                            // keeps the screen open and takes focus.
                            if (!examToRecipientRemainInput()) {
                                ToastUtil.showToast(MailComposeActivity.this,
                                        R.string.mc_mail_toast_input_right_email_address_to);
                                recipientViewController.focusToRecipient();
                                return;
                            }
                            if (!examCcRecipientRemainInput()) {
                                ToastUtil.showToast(MailComposeActivity.this,
                                        R.string.mc_mail_toast_input_right_email_address_cc);
                                recipientViewController.focusCcRecipient();
                                return;
                            }
                            if (!examBccRecipientRemainInput()) {
                                ToastUtil.showToast(MailComposeActivity.this,
                                        R.string.mc_mail_toast_input_right_email_address_bcc);
                                recipientViewController.focusBccRecipient();
                                return;
                            }
                            Mail checkMail = create(false);
                            checkMail.setMailencryptType("" + encyprtsend.code()); // 设置类型

                            // The draft is appended before the outbox copy is removed. If
                            // appending throws, the original remains and only the failure toast is
                            // shown.
                            appendMail(mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.DRAFT), checkMail, encyprtsend);

                            MailFolder currentFolder = mMailManager.getCurrentFolder();
                            // When editing a mail opened from the outbox, its old copy is deleted
                            // so it does not stay in both folders. An id of -1 means there is no
                            // stored copy.
                            if (currentFolder.getType() == MailFolder.Type.OUTBOX && mMailId != -1) {
                                Mail mail = new MailBean();
                                mail.setId(mMailId);
                                mMailManager.onDelete(mMailAccount, currentFolder, Collections.singletonList(mail));
                            }
                            MailComposeActivity.super.onBackPressed();
                        } catch (MailChatException e) {
                            ToastUtil.showToast(MailComposeActivity.this, R.string.mc_mail_compose_save_draft_failed);
                        }
                    }
                }, R.string.mc_mail_compose_save_draft_dialog_negative, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        MailComposeActivity.super.onBackPressed();
                    }
                }, true).show();
    }

    // 为空也当作相等处理
    private static boolean isStringEquals(String a, String b) {
        if (a == null || a.length() == 0) {
            return b == null || b.length() == 0;
        }
        return a.equals(b);
    }


    private void cancelRemainAttachmentDownloadingTask() {
        new Thread() {
            @Override
            public void run() {
                // Holds the map's lock while iterating its values view, as a synchronizedMap
                // requires. Callbacks are only marked canceled.
                synchronized (mDownloadingAttachments) {
                    for (MailProgressCallback callback : mDownloadingAttachments.values()) {
                        callback.setCanceled(true);
                    }
                }
            }
        }.start();
    }


    /**
     * 发件箱种类选择框
     */
    private void initDomainOptionsPopowindow() {

        View parent = getLayoutInflater().inflate(R.layout.layout_popo_send, null);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDomainPopupWindow.dismiss();
            }
        });

        mDomainPopupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mDomainPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mDomainPopupWindow.setTouchable(true);
        mDomainPopupWindow.setOutsideTouchable(true);

        mDomainListView = (ListView) parent.findViewById(R.id.lv_pupu_accounts);
        listevent = new ArrayList<>();
        listevent.add(MailType.MAIL);

        // The second option depends on the build channel.
        if (SystemTool.getChannel(this).equals("cnooc")) {
            listevent.add(MailType.MAIL_EncryptAndSignedMailZDMAction);
        } else {
            listevent.add(MailType.MAIL_EncryptTradebm);
        }
        // The preselected item is inferred from the toolbar title text, so the titles must match
        // these string resources exactly. Any other title falls back to MAIL.
        MailType type = MailType.MAIL;
        if (mToolbartitle.getText().toString().equals(getString(R.string.mc_mail_new_mail))) {
            type = MailType.MAIL;
        } else if (mToolbartitle.getText().toString().equals(getString(R.string.mc_mail_new_encyptmail))) {
            type = MailType.MAIL_EncryptAndSignedMailZDMAction;
        } else if (mToolbartitle.getText().toString().equals(getString(R.string.mc_mail_new_tradebmmail))) {
            type = MailType.MAIL_EncryptTradebm;
        }
        mAdapter = new SendItemAdapter(this, listevent, type);
        mDomainListView.setAdapter(mAdapter);

        mDomainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                popupChangDomain(listevent.get(i));
            }
        });

        mAdapter.setOnItemClickAccountHeadListener(new SendItemAdapter.OnItemClickAccountHeadListener() {
            @Override
            public void onItemClick(int i) {
                popupChangDomain(listevent.get(i));
            }
        });

        mDomainPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateAccountMoreArrow();
            }
        });

    }

    private void popupChangDomain(MailType type) {
        // Choosing the current type only closes the popup.
        if (encyprtsend == type) {
            mDomainPopupWindow.dismiss();
            return;
        }
        mToolbartitle.setText(type.title());
        encyprtsend = type;
        mAdapter.setDefault(type);
        mDomainPopupWindow.dismiss();

        // The mark is toggled only under the Cnpc config. Elsewhere its visibility is left as it
        // is.
        if (MailConfigManager.getInstance().isCnpc()) {
            if (this.encyprtsend == MailType.MAIL_EncryptTradebm) {
                mailShangmiMark.setVisibility(View.VISIBLE);
            } else {
                mailShangmiMark.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Called on every popup dismiss. It flips the arrow state and rotates 180 degrees about the
     * view's center over 200 ms, from 0 to 180 or from 180 to 360. FillAfter keeps the final
     * angle.
     */
    private void rotateAccountMoreArrow() {
        final RotateAnimation arrowAnim;
        if (isAccountMoreArrowUp) {
            isAccountMoreArrowUp = false;
            arrowAnim = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        } else {
            isAccountMoreArrowUp = true;
            arrowAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        arrowAnim.setDuration(200);
        arrowAnim.setFillAfter(true);
        mTitleShowmore.startAnimation(arrowAnim);
    }

}
