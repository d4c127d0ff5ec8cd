package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.bumptech.glide.Glide;
import com.github.houbb.sensitive.word.bs.SensitiveWordBs;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.file.MediaManager;
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter;
import net.cynefen.ares.framework.ui.guide.component.MailComposeAddGuide;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.view.FlowLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.activity.compose.Attachment;
import net.cynefen.ares.mail.ui.activity.compose.AttachmentPresenter;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.ui.adapter.SendItemAdapter;
import net.cynefen.ares.mail.ui.dialog.DialogApi;
import net.cynefen.ares.mail.ui.view.MessageWebView;
import net.cynefen.ares.mail.util.AttachmentUtil;
import net.cynefen.ares.mail.util.SizeFormatter;

/**
 * 邮件编辑主页面
 * 写邮件
 * 回复邮件
 * 转发邮件
 * 重新编辑邮件
 */
@SuppressWarnings("all")
public class MailComposeActivity extends BaseSwipeBackActivity {
    
    public static String ADD_USER_FROM_CONTACT = "add_user_from_content";
    public static String ADD_USER_FROM_SEARCH = "add_user_from_search";
    
	private Uri mCameraUri;
	private String mCameraImagePath;
	
	
    private File cameraTargetFile;

    private int mMailTypeCode;
    private long mMailId;
    private Mail.Type mType;
    
    private String mQuotedHtmlData;
    
    private TextView mToolbartitle;
    private RelativeLayout add_pick_diskfile;
    double accSize;

    List<Attachment> attachments;

    private Toolbar toolbar;
	
    /**
     * 相关联的原邮件的索引 主要用于重新编辑邮件
     */
    private long mQuotedMailId;
    /**
     * 相关联ID的信息
     */
	private Mail mQuotedMail;
	/**
	 * 相关联的邮件的附件，未区分是否是内联附件 主要用于重新编辑邮件
	 */
	private List<MailAttachment> mQuotedMailAttachments = new ArrayList<MailAttachment>();
	
	/**
	 * 原邮件中除内联附件之外的附件
	 */
	private HashMap<Uri, MailAttachment> mQuotedMailNormalAttachments = new HashMap<>();
	
	/**
	 * 原邮件中的内联附件
	 */
	private List<MailAttachment> mQuotedMailInlineAttachments = new ArrayList<MailAttachment>();
	
	private String[] mTos;
    private String[] mCcs;
    private String[] mBccs;
    private String[] mTon;
    private String[] mNotify;
    private String[] mAttPaths;
    private String mSubject;
    private String mContent;
    private String mSignature;
    private String content;
    
    private Account mAccount;
    private MailAccount mMailAccount;
    private AccountManager mAccountManager;
    private MailManager mMailManager;
    private LayoutInflater layoutInflater;
    
    private AutoCompleteTextView toRecipientEditText;
    private AutoCompleteTextView ccRecipientEditText;
    private AutoCompleteTextView bccRecipientEditText;
    private EditText editOrgMailEditText;
    private EditText subjectEditText;
    private EditText contentEditText;
    private EditText signatureEditText;
    private TextView accountEmailTextView;
    private TextView attachmentCountTextView;
    private FlowLayout toRecipientFlowLayout;
    private FlowLayout ccRecipientFlowLayout;
    private FlowLayout bccRecipientFlowLayout;
    private TextView toRecipientTextView;
    private TextView ccRecipientTextView;
    private TextView bccRecipientTextView;
    private TextView editOrgMailTextView;
    private ImageView toRecipientPlusImageView;
    private ImageView ccRecipientPlusImageView;
    private ImageView bccRecipientPlusImageView;
    private ImageView attachmentBarToggleBtn;
    private ImageView addAttachmentPickPhotoBtn;
    private ImageView addAttachmentTakePhotoBtn;
    private ImageView addAttachmentPickFileBtn;
    private ImageView addAttachmentPickdiskFileBtn;
    private LinearLayout attachmentBar;
    private LinearLayout attachmentContainer;
    private LinearLayout ccRecipientRowLinearLayout;
    private LinearLayout bccRecipientRowLinearLayout;
    private LinearLayout quoteActionWrapperLinearLayout;
    private MessageWebView quoteMailWebView;
    private CheckBox quoteOrgMailCheckBox;
    private TextView sendTextView;
    
    private DialogApi mDialogApi;
    private TextView mailShangmiMark;
    
    private MailFullInfoPopWin mMailFullInfoPopWin;
    private Mail mOrgMail;
    
    private View rootView;

    private SendItemAdapter mAdapter;
    private ListView mDomainListView;
    private PopupWindow mDomainPopupWindow;
    private boolean isAccountMoreArrowUp;
    private MailComposeRecipientViewController recipientViewController;
    
	/**
	 * How the compose screen treats the related original mail.
	 */
	public enum QuotedMailRelation {
		/**
		 * 使用原邮件
		 */
		Quoted,
		/**
		 * 不使用原邮件
		 */
		No_Quoted,
		/**
		 * 编辑原始邮件
		 */
		Edit_Quoted_Mail,
		/**
		 * 原邮件功能禁用
		 */
		Hidden
	};
	
	private List<MailType> listevent;
	
	/**
	 * Whether sending follows the normal path or the reply path.
	 */
	private enum SendType {
		/**
		 * 正常模式
		 */
		Normal,
		/**
		 * 回复邮件模式
		 */
		Reply
	}

    /**
     * Defaults to an ordinary mail.
     */
    private MailType encyprtsend = MailType.MAIL;
    /**
     * Keyed by attachment id. An entry means a download is in flight and holds its callback so it
     * can be cancelled. The map is wrapped so each single call is serialized across threads.
     */
    private Map<Long, MailProgressCallback> mDownloadingAttachments = Collections.synchronizedMap(new HashMap<>());
    /**
     * Starts as Hidden, so the original-mail feature stays off unless a quoted relation is set.
     */
    private QuotedMailRelation quotedMailRelation = QuotedMailRelation.Hidden;
    private SendType mSendType = SendType.Normal;
    /**
     * Evaluated once per instance from the running platform version.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private String unifiedRex = "groupmail-a.example|groupmail-b.example";
    private String privateRex = "member-a.example|member-b.example|member-c.example|member-d.example|member-e.example|member-f.example|member-g.example|sub.groupmail-a.example|member-h.example|member-i.example|member-j.example|member-k.example|member-l.example";
    private boolean normalFinished = false;
    
    private static Gson sGson = new Gson();
    
    /**
     * Starts the compose screen for any mode. The fixed 1 fills generateIntent's int argument, and
     * quotedMailAttachmentId selects attachments of the quoted mail.
     */
    public static void actionStart(Activity context, long mailId, Mail.Type type, String[] tos, String[] ccs, String[] bccs, String[] toNames,
                                   String subject, String content, String signature, String[] attPaths, long quotedMailId, long[] quotedMailAttachmentId){

        context.startActivity(generateIntent(context, mailId, type, tos, ccs, bccs, toNames, subject, content, signature, 
                1, attPaths, quotedMailId, quotedMailAttachmentId));
    }

    /**
     * Shared handler for the attachment bar and the recipient plus buttons. The attachment
     * branches return after handling, and the remaining branches compare the view by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == addAttachmentPickPhotoBtn) {
                MediaManager.getInstance().selectMedia(MailComposeActivity.this);
                return;
            }
            if (view == addAttachmentTakePhotoBtn) {
                actionTakePhoto();
                return;
            }
            if (view == addAttachmentPickFileBtn) {
                // From Android 11, browsing arbitrary files needs all-files access. Without it the
                // user is sent to the system settings screen, and the picker does not open on this
                // tap. The outcome comes back under PERMISSIONSFILE_REQUEST_CODE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        actionToFilePickerFragment();
                    } else {
                        // 需要先获取所有文件访问权限
                        Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                        intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                        startActivityForResult(intent, PERMISSIONSFILE_REQUEST_CODE);
                    }
                } else {
                    actionToFilePickerFragment();
                }
                return;
            }
            if (view == addAttachmentPickdiskFileBtn) {
                actionToDiskFilePickerFragment();
            }
            if (view == toRecipientPlusImageView) {
                showToRecipientMorePopupWindow();
            }
            // Hidden for one build channel. The personal contact option is offered only when the
            // account has CardDAV, so position 0 is always the company directory and any other
            // position is the cloud pick.
            if (view == ccRecipientPlusImageView && !SystemTool.getChannel(MailComposeActivity.this).equals("cnooc")) {
                new XPopup.Builder(MailComposeActivity.this).atView(view)
                        .asAttachList(mAccount.getHas_carddav()
                                        ? new String[]{getString(R.string.mc_contact_company), getString(R.string.mc_contact_personal)}
                                        : new String[]{getString(R.string.mc_contact_company)}, new int[0],
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        if (position == 0) {
                                            baseContactManager.actionPickContact(MailComposeActivity.this, REQUEST_PICK_CONTACT_CC, recipientViewController.getSelectedCcRecipientEmail(), recipientViewController.getSelectedCcRecipientName(), true);
                                        } else {
                                            baseContactManager.actionPickContactByCloud(MailComposeActivity.this, REQUEST_PICK_CONTACT_CC, recipientViewController.getSelectedCcRecipientEmail(), recipientViewController.getSelectedCcRecipientName(), true);
                                        }
                                    }
                                }).show();
            }
            // Same menu as for Cc. The result returns under REQUEST_PICK_CONTACT_BCC with the
            // currently selected Bcc addresses and names.
            if (view == bccRecipientPlusImageView && !SystemTool.getChannel(MailComposeActivity.this).equals("cnooc")) {
                new XPopup.Builder(MailComposeActivity.this).atView(view)
                        .asAttachList(mAccount.getHas_carddav()
                                        ? new String[]{getString(R.string.mc_contact_company), getString(R.string.mc_contact_personal)}
                                        : new String[]{getString(R.string.mc_contact_company)}, new int[0],
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        if (position == 0) {
                                            baseContactManager.actionPickContact(MailComposeActivity.this, REQUEST_PICK_CONTACT_BCC, recipientViewController.getSelectedBccRecipientEmail(), recipientViewController.getSelectedBccRecipientName(), true);
                                        } else {
                                            baseContactManager.actionPickContactByCloud(MailComposeActivity.this, REQUEST_PICK_CONTACT_BCC, recipientViewController.getSelectedBccRecipientEmail(), recipientViewController.getSelectedBccRecipientName(), true);
                                        }
                                    }
                                }).show();
            }
        }
    };

    /**
     * Keeps one inflated view per attachment uri and mirrors add, update and remove calls from the
     * presenter into attachmentContainer.
     */
    AttachmentPresenter.MailComposeAttachementViewController attachementViewController = new AttachmentPresenter.MailComposeAttachementViewController() {

        private HashMap<Uri, View> attachmentViews = new HashMap<>();

        @Override
        public void addAttachmentView(Attachment attachment) {
            final View attachmentView = getLayoutInflater().inflate(R.layout.item_attachment_mail_compose, attachmentContainer, false);
            // The view must be in the map before updateAttachmentView runs, because that method
            // returns early when no view is found for the uri.
            attachmentViews.put(attachment.uri, attachmentView);
            updateAttachmentView(attachment);
            attachmentContainer.addView(attachmentView);
            attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Local attachments are previewed by the presenter. Quoted ones are opened
                    // from the original mail, and are downloaded first if needed.
                    if (!attachment.isQuotedAttachment()) {
                        attachmentPresenter.previewAttachment(attachment.uri);
                    } else {
                        final MailAttachment mailAttachment = mQuotedMailNormalAttachments.get(attachment.uri);
                        if(mailAttachment.isDownloaded()) {
                            mMailManager.openAttachment(mMailManager.getCurrentAccount(), mMailManager.getCurrentFolder(), mQuotedMail, mailAttachment, new MailActionCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                }
                                @Override
                                public void onFailure(String code, String desc) {
                                }
                            });
                        } else {
                            final View progressView = attachmentView.findViewById(R.id.progressBar);
                            // A second tap on a quoted attachment that is still downloading
                            // cancels it. The entry is removed before the callback is flagged, so
                            // any late progress event finds no entry and hides the bar.
                            if (mDownloadingAttachments.containsKey(mailAttachment.getId())) {
                                MailProgressCallback progressCallback = mDownloadingAttachments.remove(mailAttachment.getId());
                                if (progressCallback != null) {
                                    progressCallback.setCanceled(true);
                                }
                                progressView.setVisibility(View.GONE);
                            } else {
                                MailProgressCallback progressCallback = new MailProgressCallback<MailAttachment>() {

                                    @Override
                                    public void onProgress(int percent) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Map membership decides visibility. Once a download
                                                // is cancelled or finished, its entry is gone, so a
                                                // progress event that arrives afterwards hides the
                                                // bar instead of showing it again.
                                                if (mDownloadingAttachments.containsKey(mailAttachment.getId())) {
                                                    progressView.setVisibility(View.VISIBLE);
                                                } else {
                                                    progressView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(MailAttachment attachment) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                mDownloadingAttachments.remove(mailAttachment.getId());
                                                progressView.setVisibility(View.GONE);
                                                mMailManager.openAttachment(mMailManager.getCurrentAccount(), mMailManager.getCurrentFolder(), mQuotedMail, mailAttachment, new MailActionCallback<Void>() {
                                                    @Override
                                                    public void onSuccess(Void result) {
                                                    }

                                                    @Override
                                                    public void onFailure(String code, String desc) {
                                                    }
                                                });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String code, String desc) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                mDownloadingAttachments.remove(mailAttachment.getId());
                                                progressView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                };
                                // Registered before loadAttachment starts, so a callback that
                                // fires straight away still finds its entry and a quick second tap
                                // can cancel it.
                                mDownloadingAttachments.put(mailAttachment.getId(), progressCallback);
                                mMailManager.loadAttachment(mMailManager.getCurrentAccount(), mMailManager.getCurrentFolder(), mQuotedMail, mailAttachment, progressCallback);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void removeAttachmentView(Attachment attachment) {
            // Order matters: the count hint is computed from attachmentViews, so the entry must be
            // removed first or the old count stays. The quoted-attachment entry for the same uri
            // is dropped too, so later lookups no longer find it.
            View v = attachmentViews.get(attachment.uri);
            attachmentContainer.removeView(v);
            attachmentViews.remove(attachment.uri);
            removeQuotedNormalAttachment(attachment.uri);
            updateAttachmentCountHint();
        }

        @Override
        public void updateAttachmentView(Attachment attachment) {
            View v = attachmentViews.get(attachment.uri);
            if (v == null){
                return;
            }


            // Every state except URI_ONLY counts as loaded, so name, size and icon are shown as
            // soon as loading has moved past the bare uri.
            final boolean loaded = attachment.state != Attachment.LoadingState.URI_ONLY;
            TextView attachmentNameTv = (TextView) v.findViewById(R.id.attachment_name_tv);
            TextView attachmentSizeTv = (TextView) v.findViewById(R.id.attachment_size_tv);
            View progressView = v.findViewById(R.id.progressBar);
            ImageView deleteIv = (ImageView) v.findViewById(R.id.attachment_delete_iv);
            ImageView attachmentContentIv = (ImageView) v.findViewById(R.id.attachment_content_iv);



            if (loaded){
                progressView.setVisibility(View.GONE);
                attachmentNameTv.setText(attachment.name);
                attachmentSizeTv.setText(SizeFormatter.formatSize(MailComposeActivity.this, attachment.size));
                attachmentContentIv.setImageResource(AttachmentUtil.getFileIconResIdByName(attachment.name));
                // Frames the item when the sensitive-word checker finds a match in the file name.
                // This branch only sets the background.
                if (wordBs.contains(attachment.name)){
                    v.setBackgroundResource(R.drawable.background_frame);

                }

                // Only local images get a Glide thumbnail. Quoted attachments keep the type icon
                // set above.
                if (AttachmentUtil.isImage(attachment.name) && !attachment.isQuotedAttachment()) {
                    Glide.with(MailComposeActivity.this).load(attachment.uri).into(attachmentContentIv);
                }

            } else {
                progressView.setVisibility(View.VISIBLE);
                attachmentNameTv.setText(R.string.mc_mail_attachment_loading);
                attachmentSizeTv.setText("");
                attachmentContentIv.setImageResource(AttachmentUtil.unknownFileIcon);
            }

            // Set again on every update. The new listener replaces the old one, so repeated
            // updates do not stack handlers.
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentPresenter.removeAttachment(attachment.uri);
                }
            });
            updateAttachmentCountHint();
        }

        // Counts the views in the map, so quoted attachments are included. When there are none the
        // hint is cleared rather than showing 0.
        private void updateAttachmentCountHint(){
            int attachmentCount = attachmentViews.size();
            if (attachmentCount > 0){
                attachmentCountTextView.setText(attachmentCount + "");
            } else {
                attachmentCountTextView.setText("");
            }
        }


    };

	/**
	 * Intent extra keys. Writer and reader must use the same names.
	 */
	private static final String EXTRA_MAIL_ID = "mail_id";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TO = "to";
    private static final String EXTRA_CC = "cc";
    private static final String EXTRA_BCC = "bcc";
    private static final String EXTRA_TO_NAME = "toname";
    private static final String EXTRA_SUBJECT = "subject";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_SIGNATURE = "signature";
    private static final String EXTRA_MAILTYPE = "mailtypecode";
    public static final String MAIL_TO_ADDRESS ="toaddress";
    public static final String MAIL_TO_NAME ="mailname";
    private static final String EXTRA_ATT_PATH = "att_path";
    
    private static final String EXTRA_QUOTED_MAIL_ID = "quoted_mail_id";
    private static final String EXTRA_QUOTED_MAIL_ATTACHMENT_ID = "quoted_mail_attachment_id";
    private static final String EXTRA_QUOTED_MAIL_RELATION = "quoted_mail_relation";
    private static final String EXTRA_EDITED_ORG_MAIL = "edited_org_mail";

    public static final String REQUEST_CODE_DISKFILE_PICKER = "diskfile_chooses";
    public static final String REQUEST_CODE_DISKFILE_PICKER_PATH = "diskfile_chooses_path";

    private ImageView mTitleShowmore ;
    private View mSelectedItemView;
    /**
     * 联系人搜索结果adapter
     */
    private ContactSearchResultAdapter searchResultAdapter;
    SensitiveWordBs wordBs ;
    private MailComposeAddGuide mailComposeAddGuide;

    /**
     * Permission request codes. They share the result space with the 10x and 20x codes below, so
     * values must not collide.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 10909;
    private static final int PERMISSIONSFILE_REQUEST_CODE = 10919;

    private AttachmentPresenter attachmentPresenter;
    private boolean isContainOut;
    private RecipientPrensenter recipientPrensenter;
    private static final int FULL_INFO_POPWIN_X_OFFSET_DP = -10;
    private static final int FULL_INFO_POPWIN_Y_OFFSET_DP = -10;
    /**
     * Converted to pixels once, when the activity object is built, not each time the popup is
     * shown.
     */
    private final int mFullInfoPopWinXOffset = (int)dp2px(FULL_INFO_POPWIN_X_OFFSET_DP);
    private final int mFullInfoPopWinYOffset = (int)dp2px(FULL_INFO_POPWIN_Y_OFFSET_DP);



    /**
     * Preference file and key used to remember whether an unsent edit needs to be restored.
     */
    private static final String SHARED_PREFERENCES_NAME = "shared_preferences_edit_status";
    private static final String SHARED_PREFERENCES_KEY_NEED_RECOVER_STATUS = "shared_preferences_key_need_recover_status";

    /**
     * Request codes 10x are for attachment sources and 20x for contact pickers. They are matched
     * by value in results and must stay distinct from 10909 and 10919.
     */
    private static final int REQUEST_ADD_ATTACHEMENT_PICK_PHOTO = 101;
    private static final int REQUEST_ADD_ATTACHEMENT_CAMERA = 102;
    private static final int REQUEST_ADD_ATTACHEMENT_FILE = 103;
    private static final int REQUEST_ADD_ATTACHEMENT_DISKFILE = 104;
    private static final int REQUEST_PICK_CONTACT_TO = 201;
    private static final int REQUEST_PICK_CONTACT_CC = 202;
    private static final int REQUEST_PICK_CONTACT_BCC = 203;
    private static final String TAG = MailComposeActivity.class.getSimpleName();

    private static final String END_INPUT_SUFFIX[] = {",", ";", " ", "\n"};

    private int morePopwinWidthDp = 150;
    private int morePopwinHeightDp = 200;

    private PopupWindow morePopupWindow;
    private LinearLayout popwinMoreBcc;
    private LinearLayout popwinMoreCc;
    private LinearLayout popwinMoreContact;
    private LinearLayout popwincontact_cloud;

    private String keyWord;
    Handler mHandler = new Handler();
    SearchTask mSearchTesk = new SearchTask();
    /**
     * Reads keyWord when it runs, not when it is posted, so a delayed post searches for the latest
     * text. Results are handed to the UI thread. An empty or null result leaves the previous
     * matches on screen.
     */
    class SearchTask implements Runnable {
        @Override
        public void run() {
            BaseContactManager.getInstance().searchContact(keyWord, mMailAccount.getEmail(), new ContactResultListener() {
                @Override
                public void getResult(final List<BaseContact> result) {
                    if(result!=null && result.size()>0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchResultAdapter.setMatchedContacts(result);
                            }
                        });
                    }
                }
            });
        }
    }
    private BaseContactManager baseContactManager;
    /**
     * Any tap in an input area closes the attachment bar.
     */
    class InputAreaClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            hideAttachmentBar();
        }
    }

    /**
     * Reacts only when focus is gained, so losing focus never hides the attachment bar.
     */
    class InputAreaFocusListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus){
                hideAttachmentBar();
            }
        }
    }

    private InputAreaClickListener mInputAreaClickListener = new InputAreaClickListener();
    private InputAreaFocusListener mInputAreaFocusListener = new InputAreaFocusListener();
}
