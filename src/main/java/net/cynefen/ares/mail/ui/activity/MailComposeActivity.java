/*
 * Runs the mail compose screen for new mails, replies, forwards and reopened drafts. The static
 * actionStart helpers pack recipients, body, signature, quoted-mail ids and a send-mode code into
 * intent extras; actionStart(Activity, Mail) first rebuilds those values from a stored mail and
 * its JSON extra. onCreate binds the views, loads the sensitive-word list, then initData merges
 * the intent with any edit state saved in shared preferences and fills the views. Recipients live
 * in MailComposeRecipientViewController, attachments in AttachmentPresenter through
 * attachementViewController, and create() reads both to build a Mail. onPause saves edit state on
 * a worker thread, finish() clears it, and back or swipe compares create() with a snapshot taken
 * at the end of onCreate to decide whether to offer a draft save.
 */
package net.cynefen.ares.mail.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.fsck.k9.mail.K9MailLib;
import com.github.houbb.sensitive.word.api.IWordDeny;
import com.github.houbb.sensitive.word.bs.SensitiveWordBs;
import com.github.houbb.sensitive.word.support.deny.WordDenys;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.tencent.mars.xlog.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.file.MediaManager;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.ui.activity.FilePickerActivity;
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter;
import net.cynefen.ares.framework.ui.guide.component.MailComposeAddGuide;
import net.cynefen.ares.framework.util.DensityUtil;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.FileUtil;
import net.cynefen.ares.framework.util.LanguageUtil;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.SpUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.FlowLayout;
import net.cynefen.ares.framework.view.MessageDialog;
import net.cynefen.ares.framework.view.guideview.GuideBuilder;
import net.cynefen.ares.framework.view.swipeback.SwipeBackLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.activity.compose.Attachment;
import net.cynefen.ares.mail.ui.activity.compose.AttachmentPresenter;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.ui.adapter.SendItemAdapter;
import net.cynefen.ares.mail.ui.dialog.DialogApi;
import net.cynefen.ares.mail.ui.view.MessageWebView;
import net.cynefen.ares.mail.ui.view.movementMethod.LinkClickListener;
import net.cynefen.ares.mail.ui.view.movementMethod.LinkMovementMethodEx;
import net.cynefen.ares.mail.util.AttachmentUtil;
import net.cynefen.ares.mail.util.DilogShowUtils;
import net.cynefen.ares.mail.util.DownSecurityCallBack;
import net.cynefen.ares.mail.util.HtmlConverter;
import net.cynefen.ares.mail.util.MailHelper;
import net.cynefen.ares.mail.util.MailToUtil;
import net.cynefen.ares.mail.util.SizeFormatter;
import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 邮件编辑主页面
 * 写邮件
 * 回复邮件
 * 转发邮件
 * 重新编辑邮件
 * Compose screen. The To, Cc and Bcc rows each pair a FlowLayout of added recipients with an
 * AutoCompleteTextView for typing. The send button picks its path from sendMailType.
 * A send checks the recipients, screens attachment names, subject and body for
 * sensitive words, and under isCnpc() or isCnooc() warns about recipients outside the LAN pattern.
 * It then saves the mail to the outbox, closes the screen and sends in the background.
 */
@SuppressWarnings("all")
public class MailComposeActivity extends BaseSwipeBackActivity {
    
    /**
     * Action markers that the view controller's add methods compare with equals:
     * ADD_USER_FROM_CONTACT replaces the row's whole selection and then collapses the row to its
     * summary, while any other value only appends contacts not already present.
     */
    public static String ADD_USER_FROM_CONTACT = "add_user_from_content";
    public static String ADD_USER_FROM_SEARCH = "add_user_from_search";
    
	/**
	 * Set by requestCamera before the camera starts and read back in onActivityResult; mCameraUri
	 * is used on Android Q and later, mCameraImagePath on older versions.
	 */
	private Uri mCameraUri;
	private String mCameraImagePath;
	
	
    /**
     * Points at a new file named by the current time in milliseconds under takePhotoDir();
     * actionTakePhoto and createImageFile each create a fresh one.
     */
    private File cameraTargetFile;

    /**
     * Read from the "mailtypecode" extra with 1 as default and turned into a MailType by
     * getTypeByCode, which sets the title and the starting sendMailType.
     */
    private int mMailTypeCode;
    /**
     * Uid of the draft or outbox mail being edited, or -1 for a new mail; after a draft save or a
     * send, a non-negative value makes the old copy get deleted from the current folder.
     */
    private long mMailId;
    /**
     * Reply/forward kind from the "type" extra; it picks the default quoting mode in initData and
     * decides whether the sent mail gets a References header.
     */
    private Mail.Type mType;
    
    /**
     * Quote header plus the quoted body with every notifynums attribute removed; loaded into the
     * web view and appended to the HTML part only while the relation is Quoted.
     */
    private String mQuotedHtmlData;
    
    private TextView mToolbartitle;
    private RelativeLayout add_pick_diskfile;
    double accSize;

    /**
     * Snapshot of the presenter's attachment list taken by send(), used only to join the names for
     * the sensitive-word check.
     */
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
	
	/**
	 * Values gathered by initData from a mailto URI, share extras, this screen's own extras or
	 * restored edit state; once pushed into the views, the views and the view controller hold the
	 * live state.
	 */
	private String[] mTos;
    private String[] mCcs;
    private String[] mBccs;
    /**
     * Display names matched by position to mTos; may be null, in which case chips are added
     * without names.
     */
    private String[] mTon;
    private String[] mNotify;
    private String[] mAttPaths;
    private String mSubject;
    private String mContent;
    private String mSignature;
    /**
     * Body text captured just before the disk picker opens, so a returned disk link is appended to
     * what was typed then.
     */
    private String content;
    
    /**
     * Default account from AccountManager; its flags decide whether the disk picker, cloud
     * contacts and SM9 key checks are offered.
     */
    private Account mAccount;
    private MailAccount mMailAccount; // 属于哪个邮件帐户
    private AccountManager mAccountManager;
    private MailManager mMailManager;
    private LayoutInflater layoutInflater;
    
    /**
     * Once the view controller rebuilds a row, each AutoCompleteTextView is the last child of its
     * FlowLayout and every chip sits before it, so a chip's child index equals its index in the
     * selection list.
     */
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
    /**
     * Checked means Quoted and unchecked means No_Quoted; its listener switches the relation and
     * rebuilds the quoted attachment list.
     */
    private CheckBox quoteOrgMailCheckBox;
    private TextView sendTextView;
    
    private DialogApi mDialogApi;
    /**
     * Visible only when isCnpc() is true and the send mode is MAIL_EncryptTradebm.
     */
    private TextView mailShangmiMark;
    
    /**
     * Created once in initPopupWindow and reused for every chip tap.
     */
    private MailFullInfoPopWin mMailFullInfoPopWin;
    private Mail mOrgMail; // 编辑前的复制的原始邮件内容，用来对比是否有修改用
    
    private View rootView;

    private SendItemAdapter mAdapter;
    private ListView mDomainListView;
    /**
     * Rebuilt by initDomainOptionsPopowindow each time the title is tapped, so the highlighted
     * option follows the current title.
     */
    private PopupWindow mDomainPopupWindow;
    /**
     * Tracks which way the title arrow points, so each rotation starts from the angle the previous
     * one left.
     */
    private boolean isAccountMoreArrowUp;
    /**
     * Created in onCreate before initView, since initView and the presenters call it while the
     * screen is built.
     */
    private MailComposeRecipientViewController recipientViewController;
    
	/**
	 * How the compose screen treats the related original mail.
	 * Ordinals are persisted by recoverEditStatus; append new constants at the end.
	 * Constant order matters: saveEditStatus persists ordinal(). Hidden is the starting value
	 * until a quoted mail decides otherwise.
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
	
	/**
	 * Backs the send-mode list; a list-view position is used directly as an index into this list.
	 */
	private List<MailType> listevent;
	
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
     * Send mode, starting as plain mail. Its code() drives the switch in the send listener: 1 and
     * 5 send at once, and 4 goes through the channel-specific security steps first.
     */
    private MailType sendMailType = MailType.MAIL;
    /**
     * Keyed by attachment id. An entry means a download is in flight and holds its callback so it
     * can be cancelled. The map is wrapped so each single call is serialized across threads.
     * Keyed by attachment id. Synchronized because cancellation iterates it on another thread.
     */
    private Map<Long, MailProgressCallback> mDownloadingAttachments = Collections.synchronizedMap(new HashMap<>()); // 正在下载中的邮件附件
    /**
     * Decides what create() adds to the mail: Quoted appends mQuotedHtmlData to the HTML part,
     * Edit_Quoted_Mail appends the edited plain text, and only Quoted sends inline attachments of
     * the quoted mail along.
     */
    private QuotedMailRelation quotedMailRelation = QuotedMailRelation.Hidden;
    private SendType mSendType = SendType.Normal;
    /**
     * Chooses between inserting a MediaStore row and creating a file for camera output.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * send() checks whether the account's mail domain occurs as a substring of this text and then
     * substitutes it, or privateRex, for PLACEHOLDER in the configured regular string.
     */
    private String unifiedRex = "groupmail-a.example|groupmail-b.example";
    private String privateRex = "member-a.example|member-b.example|member-c.example|member-d.example|member-e.example|member-f.example|member-g.example|sub.groupmail-a.example|member-h.example|member-i.example|member-j.example|member-k.example|member-l.example";
    /**
     * Set by finish(); the worker started by saveEditStatus checks it first, so the pause that
     * follows finishing does not write the state back after clearSavedEditStatus removed it.
     */
    private boolean normalFinished = false;
    
    /**
     * Shared Gson instance that writes MailDraftExtra into a mail's extra in create() and reads it
     * back in actionStart(Activity, Mail).
     */
    private static Gson sGson = new Gson();
    
    /**
     * Starts the compose screen with the given prefilled fields, fixing the mail type code at 1 so
     * it opens as a plain mail.
     */
    public static void actionStart(Activity context, long mailId, Mail.Type type, String[] tos, String[] ccs, String[] bccs, String[] toNames,
                                   String subject, String content, String signature, String[] attPaths, long quotedMailId, long[] quotedMailAttachmentId){

        context.startActivity(generateIntent(context, mailId, type, tos, ccs, bccs, toNames, subject, content, signature, 
                1, attPaths, quotedMailId, quotedMailAttachmentId));
    }

    /**
     * One handler for the attachment-bar buttons and the three plus icons, chosen by comparing the
     * clicked view by identity; each branch matches exactly one view.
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
                // From Android 11 the file picker needs all-files access; without it the system
                // settings page opens, and the picker only starts on a later tap once access has
                // been granted.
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
            // Offers the company directory, plus personal cloud contacts when the account has
            // CardDAV; position 0 picks from the directory, anything else from the cloud, and both
            // pass the current Cc selection to the picker with REQUEST_PICK_CONTACT_CC. Nothing
            // happens on this icon for the cnooc channel.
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
            // Same menu as for Cc, but the result comes back with REQUEST_PICK_CONTACT_BCC and the
            // current Bcc selection is passed along.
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
     * Gives the attachment presenter a way to draw attachments: each attachment uri maps to one
     * inflated row in attachmentContainer, and the presenter calls add, update and remove as
     * attachments load or are deleted.
     */
    AttachmentPresenter.MailComposeAttachementViewController attachementViewController = new AttachmentPresenter.MailComposeAttachementViewController() {

        // Keyed by attachment uri; its size is the count shown on the attachment badge.
        private HashMap<Uri, View> attachmentViews = new HashMap<>();

        @Override
        public void addAttachmentView(Attachment attachment) {
            final View attachmentView = getLayoutInflater().inflate(R.layout.item_attachment_mail_compose, attachmentContainer, false);
            attachmentViews.put(attachment.uri, attachmentView);
            updateAttachmentView(attachment);
            attachmentContainer.addView(attachmentView);
            attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!attachment.isQuotedAttachment()) {
                        attachmentPresenter.previewAttachment(attachment.uri);
                    } else {
                        final MailAttachment mailAttachment = mQuotedMailNormalAttachments.get(attachment.uri);
                        // Once downloaded, a tap opens the file; otherwise a tap starts a download
                        // and a second tap while it is still running cancels it.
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
                            // The map entry is the in-flight marker: removing it and flagging its
                            // callback cancels the download and hides the bar at once.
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
                                        // Progress arrives off the UI thread; the bar is shown
                                        // only while the map still holds the entry, so progress
                                        // from a download cancelled meanwhile hides it instead.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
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
                                                // The entry is removed before opening, so the next
                                                // tap is treated as a new request rather than a
                                                // cancel.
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
                                // Registered before the load starts, so early progress callbacks
                                // already find the entry and show the bar.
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
            // Besides dropping the row, this removes any matching quoted entry so
            // rebuildQuotedAttachment no longer forwards that attachment.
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


            // Any state past URI_ONLY counts as loaded, so name, size and icon are known; before
            // that a spinner and placeholder text are shown.
            final boolean loaded = attachment.state != Attachment.LoadingState.URI_ONLY;
            TextView attachmentNameTv = v.findViewById(R.id.attachment_name_tv);
            TextView attachmentSizeTv = v.findViewById(R.id.attachment_size_tv);
            View progressView = v.findViewById(R.id.progressBar);
            ImageView deleteIv = v.findViewById(R.id.attachment_delete_iv);
            ImageView attachmentContentIv = v.findViewById(R.id.attachment_content_iv);



            if (loaded){
                progressView.setVisibility(View.GONE);
                attachmentNameTv.setText(attachment.name);
                attachmentSizeTv.setText(SizeFormatter.formatSize(MailComposeActivity.this, attachment.size));
                attachmentContentIv.setImageResource(AttachmentUtil.getFileIconResIdByName(attachment.name));
                // A row whose file name contains a sensitive word gets a framed background.
                if (wordBs.contains(attachment.name)){
                    v.setBackgroundResource(R.drawable.background_frame);

                }

                // Glide thumbnails only local images; quoted attachments keep the icon picked by
                // file name.
                if (AttachmentUtil.isImage(attachment.name) && !attachment.isQuotedAttachment()) {
                    Glide.with(MailComposeActivity.this).load(attachment.uri).into(attachmentContentIv);
                }

            } else {
                progressView.setVisibility(View.VISIBLE);
                attachmentNameTv.setText(R.string.mc_mail_attachment_loading);
                attachmentSizeTv.setText("");
                attachmentContentIv.setImageResource(AttachmentUtil.unknownFileIcon);
            }

            // The delete click goes through the presenter, which in turn calls
            // removeAttachmentView, so the list and the rows stay in step.
            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentPresenter.removeAttachment(attachment.uri);
                }
            });
            updateAttachmentCountHint();
        }

        // Example: two rows show "2" on the badge; with no rows the badge is blank rather than
        // "0".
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
	 * Intent and restored-state keys; generateIntent, initData, recoverEditStatus and
	 * saveEditStatus use the same literal strings, so these values and those literals must stay
	 * equal.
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
    /**
     * Read once in initView to add a single To recipient with this display name.
     */
    public static final String MAIL_TO_ADDRESS ="toaddress";
    public static final String MAIL_TO_NAME ="mailname";
    private static final String EXTRA_ATT_PATH = "att_path";
    
    private static final String EXTRA_QUOTED_MAIL_ID = "quoted_mail_id";
    private static final String EXTRA_QUOTED_MAIL_ATTACHMENT_ID = "quoted_mail_attachment_id";
    private static final String EXTRA_QUOTED_MAIL_RELATION = "quoted_mail_relation";
    private static final String EXTRA_EDITED_ORG_MAIL = "edited_org_mail";

    /**
     * Result extras from the disk picker: the path key holds a disk link, the other key a list of
     * local file paths.
     */
    public static final String REQUEST_CODE_DISKFILE_PICKER = "diskfile_chooses";
    public static final String REQUEST_CODE_DISKFILE_PICKER_PATH = "diskfile_chooses_path";

    private ImageView mTitleShowmore ;
    /**
     * Chip last tapped in any row; non-null while the full-address popup belongs to it, which
     * stops the row collapsing when focus moves to the chip, and cleared when that popup closes.
     */
    private View mSelectedItemView;
    /**
     * 联系人搜索结果adapter
     */
    private ContactSearchResultAdapter searchResultAdapter;
    /**
     * Finds words in the subject, body and quoted text when those fields lose focus. It must be
     * set before any of those fields can lose focus, or the blur listeners dereference null.
     * Used in send(). A hit only asks the user to confirm; it does not block sending.
     */
    SensitiveWordBs wordBs ;
    private MailComposeAddGuide mailComposeAddGuide;

    /**
     * The camera permission request and its result handler use the literal 10909, which equals
     * this value.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 10909;
    /**
     * Request code for the all-files-access settings page; onActivityResult has no branch for it.
     */
    private static final int PERMISSIONSFILE_REQUEST_CODE = 10919;

    private AttachmentPresenter attachmentPresenter;
    /**
     * Set by send() when any recipient fails the isLanMail check against the pattern for the
     * current channel.
     */
    private boolean isContainOut;
    private RecipientPrensenter recipientPrensenter;
    /**
     * Negative offsets in dp that shift the full-address popup up and to the left of the tapped
     * chip.
     */
    private static final int FULL_INFO_POPWIN_X_OFFSET_DP = -10;
    private static final int FULL_INFO_POPWIN_Y_OFFSET_DP = -10;
    /**
     * Converted to pixels once, when the activity object is built, not each time the popup is
     * shown.
     * Density comes from the application object, not this activity, because these field
     * initializers run before the activity is attached to a context.
     */
    private final int mFullInfoPopWinXOffset = (int)dp2px(FULL_INFO_POPWIN_X_OFFSET_DP);
    private final int mFullInfoPopWinYOffset = (int)dp2px(FULL_INFO_POPWIN_Y_OFFSET_DP);



    /**
     * Preference file holding the unsent compose state; the flag key says whether initData should
     * restore it.
     */
    private static final String SHARED_PREFERENCES_NAME = "shared_preferences_edit_status";
    private static final String SHARED_PREFERENCES_KEY_NEED_RECOVER_STATUS = "shared_preferences_key_need_recover_status";

    /**
     * REQUEST_ADD_ATTACHEMENT_PICK_PHOTO is not used for gallery results; those come back under
     * PictureConfig.CHOOSE_REQUEST.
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

    /**
     * Size of the To-row menu in dp; the height is replaced by 100 when the contact entries are
     * hidden.
     */
    private int morePopwinWidthDp = 150;
    private int morePopwinHeightDp = 200;

    private PopupWindow morePopupWindow;
    private LinearLayout popwinMoreBcc;
    private LinearLayout popwinMoreCc;
    private LinearLayout popwinMoreContact;
    private LinearLayout popwincontact_cloud;

    /**
     * Latest text typed in any of the three recipient fields; the one shared SearchTask reads it
     * when it finally runs.
     */
    private String keyWord;
    Handler mHandler = new Handler();
    /**
     * One task instance is shared so removeCallbacks can drop a pending search before a new one is
     * posted.
     */
    SearchTask mSearchTask = new SearchTask();
    /**
     * Reads keyWord when it runs, not when it is posted, so a delayed post searches for the latest
     * text. Results are handed to the UI thread. An empty or null result leaves the previous
     * matches on screen.
     * Reads keyWord when it runs, not when it is scheduled, so it searches the latest input.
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
    /**
     * Opens the directory and cloud contact pickers and shows contact detail pages.
     */
    private BaseContactManager baseContactManager;
    /**
     * Tapping any text input closes the attachment bar.
     */
    class InputAreaClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            hideAttachmentBar();
        }
    }

    /**
     * Used for the signature field, where gaining focus, by tap or otherwise, also closes the
     * attachment bar.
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


    /**
     * Gson writes this as a mail's extra in create() and actionStart(Activity, Mail) reads it back
     * to restore the compose state: body without signature, signature, local attachment paths,
     * quoted mail id, quoted attachment ids and quoting mode. Field names are the JSON keys, so
     * renaming one stops older extras from restoring that field.
     */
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
     * Starts the compose screen with no To display names and mail type code 1.
     */
    public static void actionStart(Activity activity, long mailToId, Mail.Type type, String[] to, String[] cc,
                                   String[] bcc, String subject, String content, String signature, String[] atts,
                                   long quotedMailId, long[] quotedAttIds) {
        activity.startActivity(
                generateIntent(activity, mailToId, type, to, null, cc, bcc, subject, content, signature, 1, atts,
                        quotedMailId, quotedAttIds));
    }


    /**
     * Runs on a new thread because getMail may have to fetch the full remote mail; on failure it
     * shows a toast and still opens the screen with whatever the mail already holds.
     */
    public static void actionStart(final Activity context, final Mail mail) {
        new Thread() {
            @Override
            public void run() {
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
                // Only a mail whose extra is not Mail.DEFAULT_EXTRA is treated as written by
                // create(), so its JSON is parsed.
                if (extraJson != Mail.DEFAULT_EXTRA) {
                    draftExtra = sGson.fromJson(extraJson, MailDraftExtra.class);
                }
                Mail.Type type = Mail.Type.NORMAL;
                long quotedMailId = -1;
                long[] quotedAttIds = null;
                long mailId = mail.getUid();
                // Drafts keep the reply/forward kind recorded in their extra; other mails open as
                // NORMAL.
                type = draftExtra == null ? type : draftExtra.type;

                String[] toAddresses = collectEmails(mail.getTo());
                String[] toAddressName = collectNames(mail.getTo());


                String[] ccAddresses = collectEmails(mail.getCc());
                String[] bccAddress = collectEmails(mail.getBcc());

                String subject = mail.getSubject();
                // The stored encrypt type is passed as mailtypecode, so a draft saved in a secure
                // send mode reopens in the same mode.
                int encryptType = Integer.parseInt(mail.getMailencryptType());

                String html = mail.getHtml();
                if (!StringUtils.isBlank(html)) {
                    org.jsoup.nodes.Document document = Jsoup.parse(html);
                    Elements elesk9mail = document.getElementsByClass("k9mail");
                    for (int i = 0; i < elesk9mail.size(); i++) {
                        Element ele = elesk9mail.get(i);
                        String notifynums = ele.attr("notifynums");
                        if (!StringUtils.isBlank(notifynums)) {
                            String[] nums = splitNotifyNums(notifynums);
                            break;
                        }
                    }
                }


                // With an extra the body is the text saved before the signature was added; without
                // one, the HTML converted to text is used, and the plain part only when that is
                // empty. Example: a received mail with only a plain part gets its plain text.
                String[] notifyNums = draftExtra == null ? null : draftExtra.notifyNums;
                String content = draftExtra == null ? null : draftExtra.content;
                if (draftExtra == null && (content == null || content.length() == 0)) {
                    String htmlContent = mail.getHtml();
                    if (htmlContent != null && htmlContent.length() > 0) {
                        content = HtmlConverter.htmlToText(htmlContent);
                    }
                }
                if (draftExtra == null && (content == null || content.length() == 0)) {
                    content = mail.getPlain();
                }
                // A single space counts as blank in initData, which then falls back to the
                // account's own signature.
                String signature = draftExtra == null ? " " : draftExtra.signature;
                String[] atts = draftExtra == null ? null : draftExtra.attPaths;
                quotedMailId = draftExtra == null ? -1 : draftExtra.quotedMailId;
                quotedAttIds = draftExtra == null ? null : draftExtra.quotedAttIds;

                // Mails without an extra forward their non-inline attachments by id: quotedMailId
                // becomes this mail's id and the type becomes FORWARD_FILE.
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

                // The relation goes as a Serializable extra; the edited quote text is added only
                // for Edit_Quoted_Mail, where it replaces the generated plain quote.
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
     * Splits on commas and trims each piece; StringUtils.split merges adjacent separators, so "
     * 1,,2 " gives ["1","2"], and blank input gives null.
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
     * Empty arrays are left out so the receiver reads null for them; subject, content and
     * signature are always put, even when null.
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
     * Returns addresses in list order, or null for a null or empty list so generateIntent skips
     * the extra.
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
     * Display names in the same order as collectEmails, so position i in both arrays describes one
     * recipient.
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


    /**
     * Order matters: presenters exist before initView, the word filter is built before initData
     * highlights text, and mOrgMail is snapshotted last so the prefilled content counts as
     * unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = getLayoutInflater();
        setContentView(R.layout.activity_mail_compose);
        mMailManager = MailManager.getInstance(this);
        mMailAccount = mMailManager.getCurrentAccount();

        mAccountManager = AccountManager.getInstance(this);
        mAccount = mAccountManager.getDefaultAccount();
        // With no current mail account, the default account becomes current and its outbox the
        // current folder; with no default account the screen closes before any view is bound.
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

        // A swipe is refused while there is something to save, and the back flow shows the
        // save-draft dialog instead.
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

        // If create() fails, mOrgMail stays null and its digest is "", so any later non-empty
        // content counts as a change.
        try {
            mOrgMail = create();
        } catch (Exception e) {
        }

    }


    /**
     * Builds a Bundle with the same keys as the intent extras so initData can lay it over the
     * intent. Arrays were stored as string sets, so their order is lost and duplicates are gone; a
     * missing flag returns null.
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
            // The relation comes back as values()[ordinal]; reordering the enum would restore a
            // different mode.
            bundle.putSerializable("quoted_mail_relation", QuotedMailRelation.values()[sharedPreferences.getInt("quoted_mail_relation", QuotedMailRelation.Hidden.ordinal())]);
            return bundle;

        } else {
            return null;
        }
    }

    /**
     * Parses each element as a long in iteration order; null or empty input gives null, and a
     * non-numeric element throws NumberFormatException.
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
        // Saves the state on every pause, so a killed process can restore it; the worker exits
        // early once finish() has run.
        saveEditStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending contact search and cancels attachment downloads still running for this
        // screen.
        mHandler.removeCallbacks(mSearchTask);
        cancelRemainAttachmentDownloadingTask();
    }


    /**
     * Leftover text that is not a valid address always asks, so the user decides. Valid leftover
     * text is turned into a chip by the exam methods as a side effect, and only then is the
     * current mail compared with the snapshot.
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

        // Example: nothing typed, but an earlier pause stored the edit state; the stored flag
        // still makes this return true, so the dialog appears.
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
        // Positive saves a draft and closes; negative closes without saving; both call the
        // superclass so the check here is not run again.
        mDialogApi.getDialog(-1, R.string.mc_mail_compose_save_draft_dialog_content,
                R.string.mc_mail_compose_save_draft_dialog_positive, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        try {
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
                            // The signature is left out of the body here; it is kept separately in
                            // the JSON extra.
                            Mail checkMail = create(false);
                            // The send mode is stored as the encrypt type string, which
                            // actionStart(Activity, Mail) parses back into mailtypecode when the
                            // draft reopens.
                            checkMail.setMailencryptType("" + sendMailType.code()); // 设置类型

                            appendMail(mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.DRAFT), checkMail, sendMailType);

                            MailFolder currentFolder = mMailManager.getCurrentFolder();
                            // When the edited mail came from the outbox, its old copy is deleted
                            // once the draft has been appended, so it is not sent later.
                            if (currentFolder.getType() == MailFolder.Type.OUTBOX && mMailId != -1) {
                                Mail mail = new MailBean();
                                mail.setUid(mMailId);
                                mMailManager.deleteMails(mMailAccount, currentFolder, Collections.singletonList(mail), true, null);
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
        // Null and "" count as equal: isStringEquals(null, "") is true, isStringEquals("a", null)
        // is false.
        if (a == null || a.length() == 0) {
            return b == null || b.length() == 0;
        }
        return a.equals(b);
    }


    private void cancelRemainAttachmentDownloadingTask() {
        new Thread() {
            @Override
            public void run() {
                // Iterating a view of a synchronizedMap needs the map's own lock held by hand; a
                // single call is locked, a loop over its values is not.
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

        // Send-mode options: plain mail always, then one secure mode chosen by channel. The
        // highlighted item comes from matching the title text against three string resources, so
        // changes to those strings affect which item is marked.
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

        mDomainListView = parent.findViewById(R.id.lv_pupu_accounts);
        listevent = new ArrayList<>();
        listevent.add(MailType.MAIL);

        if (SystemTool.getChannel(this).equals("cnooc")) {
            listevent.add(MailType.MAIL_EncryptAndSignedMailZDMAction);
        } else {
            listevent.add(MailType.MAIL_EncryptTradebm);
        }
        MailType type = MailType.MAIL;
        // Example: a title equal to mc_mail_new_encyptmail marks
        // MAIL_EncryptAndSignedMailZDMAction as current.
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
                // A row tap and a tap on the row's header view both choose the mode at the same
                // position.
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
                // Closing the popup by any means turns the arrow back, pairing with the rotation
                // done when it opened.
                rotateAccountMoreArrow();
            }
        });

    }

    /**
     * Choosing the current mode only closes the popup; otherwise the title, sendMailType and the
     * adapter's marked item all change together.
     */
    private void popupChangDomain(MailType type) {
        if (sendMailType == type) {
            mDomainPopupWindow.dismiss();
            return;
        }
        mToolbartitle.setText(type.title());
        sendMailType = type;
        mAdapter.setDefault(type);
        mDomainPopupWindow.dismiss();

        // The commercial-crypto mark shows only under isCnpc() and only for MAIL_EncryptTradebm.
        if (MailConfigManager.getInstance().isCnpc()) {
            if (this.sendMailType == MailType.MAIL_EncryptTradebm) {
                mailShangmiMark.setVisibility(View.VISIBLE);
            } else {
                mailShangmiMark.setVisibility(View.GONE);
            }
        }
    }


    private void rotateAccountMoreArrow() {
        final RotateAnimation arrowAnim;
        // Alternates 0 to 180 and 180 to 360 degrees about the centre in 200 ms; setFillAfter
        // keeps the end angle after the animation stops.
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

    private void initView() {
        rootView = findViewById(R.id.root_view);
        toolbar = findViewById(R.id.toolbar);
        mTitleShowmore = findViewById(R.id.title_show_more);
        mToolbartitle = findViewById(R.id.title_tv);
        // Only under isCnooc() is the title clickable and opens the send-mode list.
        if (MailConfigManager.getInstance().isCnooc()) {
            mTitleShowmore.setVisibility(View.VISIBLE);
            mToolbartitle.setEnabled(true);
            mToolbartitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initDomainOptionsPopowindow();
                    rotateAccountMoreArrow();
                    mDomainPopupWindow.showAsDropDown(toolbar, 0, 0);
                }
            });
        } else {
            mTitleShowmore.setVisibility(View.GONE);
        }
        accountEmailTextView = findViewById(R.id.account_mail_tv);
        // mMailAccount is non-null here because onCreate has already chosen a fallback account or
        // closed the screen.
        accountEmailTextView.setText(mMailAccount.getEmail());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sendTextView = findViewById(R.id.send_tv);
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is off only while this handler runs; send() ends by opening dialogs
                // or starting work, so it is enabled again as soon as the switch returns.
                sendTextView.setEnabled(false);
                if (!NetUtil.isActive(MailComposeActivity.this)) {
                    ToastUtil.showToast(MailComposeActivity.this, getString(R.string.item_net_err_title));
                    sendTextView.setEnabled(true);
                    return;
                }
                // Dispatch by mode code; codes other than 1, 4 and 5 do nothing.
                switch (sendMailType.code()) {
                    case 1://普通类型发信
                        send(sendMailType);
                        break;
                    case 4:// 加密发信
                        // For code 4 under cnooc: if no SM9 key is stored for the account, a key
                        // download runs first and a retry dialog follows a failure; with a stored
                        // key, the mail goes out once logged in, otherwise after PIN verification.
                        // A failed or skipped PIN check does nothing.
                        if (SystemTool.getChannel(MailComposeActivity.this).equals("cnooc")) {
                            if (!Sm9Login.getInstance().isSaveSecurity(mAccount.getEmail())) {
                                DilogShowUtils.showDownPasswordCallback(MailComposeActivity.this, mAccount, new DownSecurityCallBack() {
                                    @Override
                                    public void successful() {
                                        send(sendMailType);
                                    }
                                    @Override
                                    public void fail(String message) {
                                        ToastUtil.showToast(MailComposeActivity.this, message);
                                        DilogShowUtils.showTryDownloadcallBack(message, MailComposeActivity.this, mAccount, new DownSecurityCallBack() {
                                            @Override
                                            public void successful() {
                                                send(sendMailType);
                                            }
                                            @Override
                                            public void fail(String message) {
                                                ToastUtil.showToast(MailComposeActivity.this, message);
                                            }
                                        });
                                    }
                                });
                            } else {
                                if (Sm9Login.getInstance().isLogined(mAccount.getEmail())) {
                                    send(sendMailType);
                                } else {
                                    Sm9Login.getInstance().verificationPin(mAccount.getEmail(), mAccount.getDeviceIdAndAccount(mAccount.getEmail()), new SecurityCallBack() {
                                        @Override
                                        public void success() {
                                            send(sendMailType);
                                        }

                                        @Override
                                        public void fail(String message) {

                                        }

                                        @Override
                                        public void noAction() {

                                        }
                                    });
                                }
                            }
                        } else if (SystemTool.getChannel(MailComposeActivity.this).equals("cnpc")) {
                            send(sendMailType);
                        }
                        break;
                    case 5:
                        send(sendMailType);
                        break;

                }
                sendTextView.setEnabled(true);
            }
        });
        mailShangmiMark = findViewById(R.id.mail_shangmi_mark);
        subjectEditText = findViewById(R.id.subject_et);
        contentEditText = findViewById(R.id.content_et);
        signatureEditText = findViewById(R.id.signature_et);

        ccRecipientRowLinearLayout = findViewById(R.id.cc_recipient_ll);
        bccRecipientRowLinearLayout = findViewById(R.id.bcc_recipient_ll);

        toRecipientTextView = findViewById(R.id.to_recipient_tv);
        ccRecipientTextView = findViewById(R.id.cc_recipient_tv);
        bccRecipientTextView = findViewById(R.id.bcc_recipient_tv);

        toRecipientPlusImageView = findViewById(R.id.to_recipient_plus_iv);
        ccRecipientPlusImageView = findViewById(R.id.cc_recipient_plus_iv);
        bccRecipientPlusImageView = findViewById(R.id.bcc_recipient_plus_iv);

        toRecipientFlowLayout = findViewById(R.id.to_recipient_flowlayout);
        ccRecipientFlowLayout = findViewById(R.id.cc_recipient_flowlayout);
        bccRecipientFlowLayout = findViewById(R.id.bcc_recipient_flowlayout);
        toRecipientEditText = findViewById(R.id.to_recipient_et);
        // A To recipient handed in by the launching screen is added before the rest of the views
        // are set up.
        recipientPrensenter.addToRecipient(getIntent().getStringExtra("toaddress"), getIntent().getStringExtra("mailname"));
        toRecipientEditText.setText("");

        ccRecipientEditText = findViewById(R.id.cc_recipient_et);
        bccRecipientEditText = findViewById(R.id.bcc_recipient_et);
        toRecipientFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRecipientEditText.requestFocus();
                SystemTool.showKeyboard(MailComposeActivity.this, toRecipientEditText);
            }
        });

        ccRecipientFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccRecipientEditText.requestFocus();
                SystemTool.showKeyboard(MailComposeActivity.this, ccRecipientEditText);
            }
        });

        bccRecipientFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bccRecipientEditText.requestFocus();
                SystemTool.showKeyboard(MailComposeActivity.this, bccRecipientEditText);
            }
        });

        // One adapter serves all three fields, so SearchTask results appear under whichever field
        // is being typed in.
        searchResultAdapter = new ContactSearchResultAdapter(this, mMailAccount.getEmail());
        toRecipientEditText.setAdapter(searchResultAdapter);
        toRecipientEditText.setDropDownAnchor(R.id.to_wrapper_ll);
        // Picking a suggestion in To keeps the display name; the Cc and Bcc pickers pass only the
        // address.
        toRecipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BaseContact baseContact = (BaseContact) searchResultAdapter.getItem(i);
                recipientPrensenter.addToRecipient(baseContact.getEmail(), baseContact.getDisplayName());
            }
        });

        bindTextChangeEvent(toRecipientEditText);
        toRecipientEditText.setOnClickListener(mInputAreaClickListener);

        ccRecipientEditText.setAdapter(searchResultAdapter);
        ccRecipientEditText.setDropDownAnchor(R.id.cc_recipient_ll);
        ccRecipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BaseContact baseContact = (BaseContact) searchResultAdapter.getItem(i);
                recipientPrensenter.addCcRecipient(baseContact.getEmail());
            }
        });
        bindTextChangeEvent(ccRecipientEditText);
        ccRecipientEditText.setOnClickListener(mInputAreaClickListener);

        bccRecipientEditText.setAdapter(searchResultAdapter);
        bccRecipientEditText.setDropDownAnchor(R.id.bcc_recipient_ll);
        bccRecipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BaseContact baseContact = (BaseContact) searchResultAdapter.getItem(i);
                recipientPrensenter.addBccRecipient(baseContact.getEmail());
            }
        });
        bindTextChangeEvent(bccRecipientEditText);
        bccRecipientEditText.setOnClickListener(mInputAreaClickListener);

        // Gaining focus opens the keyboard and closes the attachment bar. Losing focus collapses
        // the row to its summary, except while a chip of it is selected, when focus moves to that
        // chip instead.
        toRecipientEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && view == toRecipientEditText) {
                    SystemTool.showKeyboard(MailComposeActivity.this, toRecipientEditText);
                    hideAttachmentBar();
                }

                if (view == toRecipientEditText && !b && mSelectedItemView == null) {
                    recipientViewController.clearToRecipientFocus();
                }
            }
        });
        ccRecipientEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && view == ccRecipientEditText) {
                    SystemTool.showKeyboard(MailComposeActivity.this, ccRecipientEditText);
                    hideAttachmentBar();
                }

                if (view == ccRecipientEditText && !b && mSelectedItemView == null) {
                    recipientViewController.clearCcRecipientFocus();
                }
            }
        });
        bccRecipientEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && view == bccRecipientEditText) {
                    SystemTool.showKeyboard(MailComposeActivity.this, bccRecipientEditText);
                    hideAttachmentBar();
                }

                if (view == bccRecipientEditText && !b && mSelectedItemView == null) {
                    recipientViewController.clearBccRecipientFocus();
                }
            }
        });

        // Tapping a collapsed summary expands its row again and focuses the input.
        toRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.focusToRecipient();
            }
        });
        ccRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.focusCcRecipient();
            }
        });
        bccRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.focusBccRecipient();
            }
        });

        toRecipientPlusImageView.setOnClickListener(clickListener);
        ccRecipientPlusImageView.setOnClickListener(clickListener);
        bccRecipientPlusImageView.setOnClickListener(clickListener);

        attachmentContainer = findViewById(R.id.attachment_container_layout);
        addAttachmentPickPhotoBtn = findViewById(R.id.add_attachment_pick_photo_iv);
        addAttachmentTakePhotoBtn = findViewById(R.id.add_attachment_take_photo_iv);
        addAttachmentPickFileBtn = findViewById(R.id.add_attachment_pick_file_iv);
        addAttachmentPickdiskFileBtn = findViewById(R.id.add_attachment_pick_diskfile_iv);
        add_pick_diskfile = findViewById(R.id.add_attachment_pick_diskfile);

        // add attachment bar
        attachmentBar = findViewById(R.id.attachment_bar);
        attachmentBarToggleBtn = findViewById(R.id.attachment_toggle_btn);
        attachmentCountTextView = findViewById(R.id.attachment_count_tv);
        attachmentBarToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentBar();
            }
        });

        addAttachmentPickPhotoBtn.setOnClickListener(clickListener);
        addAttachmentPickFileBtn.setOnClickListener(clickListener);
        addAttachmentTakePhotoBtn.setOnClickListener(clickListener);
        addAttachmentPickdiskFileBtn.setOnClickListener(clickListener);

        // 处理收件人输入
        initRecipientEditText(toRecipientEditText, toRecipientFlowLayout, new RecipientEditTextAction() {
            @Override
            public void onInputComplete(String string) {
                recipientPrensenter.addToRecipient(string, null);
            }

            @Override
            public void onDelete(int index) {
                recipientViewController.removeToRecipientAt(index);
            }
        });

        initRecipientEditText(ccRecipientEditText, ccRecipientFlowLayout, new RecipientEditTextAction() {
            @Override
            public void onInputComplete(String string) {
                recipientPrensenter.addCcRecipient(string);
            }

            @Override
            public void onDelete(int index) {
                recipientViewController.removeCcRecipientAt(index);
            }
        });

        initRecipientEditText(bccRecipientEditText, bccRecipientFlowLayout, new RecipientEditTextAction() {
            @Override
            public void onInputComplete(String string) {
                recipientPrensenter.addBccRecipient(string);
            }

            @Override
            public void onDelete(int index) {
                recipientViewController.removeBccRecipientAt(index);
            }
        });

        quoteActionWrapperLinearLayout = findViewById(R.id.quote_action_wrapper);
        quoteOrgMailCheckBox = findViewById(R.id.quote_org_mail_cb);
        editOrgMailTextView = findViewById(R.id.edit_org_mail_tv);
        quoteMailWebView = findViewById(R.id.org_msg_wv);
        editOrgMailEditText = findViewById(R.id.org_msg_et);

        // setChecked in initData fires this listener when it changes the state; the handlers only
        // set the relation, visibility and the quoted list, so running them twice has no further
        // effect.
        quoteOrgMailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    quotedMail();
                } else {
                    notQuotedMail();
                }
            }
        });

        editOrgMailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editQuotedMail();
            }
        });

        // On focus the text is reset to plain black so it can be edited without highlights; on
        // blur each sensitive word found is coloured with the highlight colour.
        editOrgMailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String contString = editOrgMailEditText.getText().toString();
                if (b) {
                    SpannableString spanndable = new SpannableString(contString);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.BLACK);
                    spanndable.setSpan(fontColor, 0, contString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editOrgMailEditText.setText(spanndable);
                } else {
                    List<String> wordList = wordBs.findAll(contString);
                    editOrgMailEditText.setText(matcherSearchText(Color.parseColor("#ff3c2a"), contString, wordList));
                }
            }
        });


        // Same highlight-on-blur behaviour as the edited quote, applied to the subject.
        subjectEditText.setOnClickListener(mInputAreaClickListener);
        subjectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String contString = subjectEditText.getText().toString();
                if (b) {
                    SpannableString spanndable = new SpannableString(contString);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.BLACK);
                    spanndable.setSpan(fontColor, 0, contString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subjectEditText.setText(spanndable);
                } else {
                    List<String> wordList = wordBs.findAll(contString);
                    subjectEditText.setText(matcherSearchText(Color.parseColor("#ff3c2a"), contString, wordList));
                }
            }
        });
        contentEditText.setOnClickListener(mInputAreaClickListener);
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String contString = contentEditText.getText().toString();
                if (b) {
                    SpannableString spanndable = new SpannableString(contString);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.BLACK);
                    spanndable.setSpan(fontColor, 0, contString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentEditText.setText(spanndable);
                } else {
                    List<String> wordList = wordBs.findAll(contString);
                    contentEditText.setText(matcherSearchText(Color.parseColor("#ff3c2a"), contString, wordList));
                }
            }
        });
        signatureEditText.setOnClickListener(mInputAreaClickListener);
        // The signature gets no highlighting, only the shared listener that closes the attachment
        // bar.
        signatureEditText.setOnFocusChangeListener(mInputAreaFocusListener);

        // Built last because it reads mMailAccount and mAccount flags and needs the recipient
        // views.
        initPopupWindow();
    }

    /**
     * Callbacks for a recipient input. onInputComplete receives the finished typed text, and
     * onDelete receives the index of the recipient to remove from that row.
     * onDelete receives the child index of the last chip; onInputComplete receives an address that
     * has already passed validation.
     */
    interface RecipientEditTextAction {
        void onInputComplete(String string);
        void onDelete(int index);
    }

    /**
     * Debounces contact search: each change cancels HTTP requests under tag 10011 and any pending
     * task, then reposts it 500 ms later. Typing "a", "ab", "abc" quickly runs one search for
     * "abc". Blank text or an account without the contact module schedules nothing.
     */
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
                    mHandler.removeCallbacks(mSearchTask);
                    mHandler.postDelayed(mSearchTask, 500); //延迟500毫秒搜索,
                }
            }
        });
    }

    /**
     * On a fresh start the intent is the source; after recreation it starts empty, and in both
     * cases restored edit state overwrites keys of the same name. A mailto URI fills fields first,
     * and each later source only fills fields still empty.
     */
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
        // -1 marks a mail that has no stored copy yet.
        mMailId = src.getLongExtra("mail_id", -1);
        mType = Mail.Type.getTypeByValue(src.getIntExtra("type", 0));

        if (mTos == null || mTos.length == 0) {
            mTos = src.getStringArrayExtra("to");
        }
        if (mTon == null || mTos.length > 1) {
            mTon = src.getStringArrayExtra("toname");
        }
        // Chips are added only when the first address is non-null; this also switches mSendType to
        // Reply.
        if (mTos != null && mTos.length > 0 && mTos[0] != null) {
            recipientPrensenter.addToRecipient(mTos, mTon);
            mSendType = SendType.Reply;
        }
        if (mCcs == null || mCcs.length == 0) {
            mCcs = src.getStringArrayExtra("cc");
        }
        MailAccount currentAccount = mMailManager.getCurrentAccount();

        // With bcc-self on, the account's own address is added to Bcc once; an address already
        // present is not added again.
        if (currentAccount.isBccSelf()) {
            if (mBccs == null || mBccs.length == 0) {
                mBccs = src.getStringArrayExtra("bcc");
            }
            List<String> _selfBccs = new ArrayList<>();
            if (mBccs != null && mBccs.length > 0) {
                for (String bcc : mBccs) {
                    _selfBccs.add(bcc);
                }
            }
            String accountEmail = currentAccount.getEmail();
            if (!_selfBccs.contains(accountEmail)) {
                _selfBccs.add(accountEmail);
            }
            mBccs = _selfBccs.toArray(new String[0]);
        }
        // The Cc row stays hidden unless there is at least one Cc address.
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
        // Only subjects that contain a sensitive word are replaced with a highlighted span.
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
        // A blank signature extra, including the single space set by actionStart(Activity, Mail),
        // falls back to the account's signature.
        mSignature = src.getStringExtra("signature");
        if (StringUtils.isBlank(mSignature)) {
            mSignature = currentAccount.getSignature();
        }
        signatureEditText.setText(mSignature);
        mMailTypeCode = src.getIntExtra("mailtypecode", 1);
        MailType currentType = MailType.getTypeByCode(mMailTypeCode);
        mToolbartitle.setText(currentType.title());
        sendMailType = currentType;
        mAttPaths = src.getStringArrayExtra("att_path");
        // Each saved path that still exists becomes an attachment; each missing one shows its own
        // toast.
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
        // Replies and forwards quote by default and other types hide the quote bar; an explicit
        // relation extra from a draft or restored state overrides this.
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
            // A value of the wrong type is logged and the default chosen above is kept.
            Object o = src.getSerializableExtra("quoted_mail_relation");
            if (o != null) {
                quotedMailRelation = (QuotedMailRelation) o;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("extraQuotedRelation", e.getMessage());
        }

        quoteOrgMailCheckBox.setChecked(quotedMailRelation == QuotedMailRelation.Quoted);

        // The quoted mail is loaded synchronously by id from the current folder; if it is not
        // downloaded, mQuotedMail stays null, so no quote text, header or quoted attachments are
        // set up.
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
        // Each requested id is matched against the quoted mail's attachments; ids with no match
        // are dropped.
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
            // A decrypted body, when present, is quoted in place of the stored HTML.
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
            // Previously edited quote text wins; otherwise the plain quote is rebuilt from the
            // header and the quoted mail's plain part.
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
        // Applies the chosen mode to the views; Hidden only hides the quote bar and leaves the
        // quoted attachment list as initData set it.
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
        // Also puts the inline attachments back, since this is the only mode that sends the quoted
        // HTML.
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
        // Keeps the normal quoted attachments and drops the inline ones.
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
        // The edited plain text replaces the HTML quote, so only normal quoted attachments are
        // kept.
        rebuildQuotedAttachment();
    }

    /**
     * 移除附件
     */
    private void removeQuotedNormalAttachment(Uri uri) {
        // Removal from the map is what stops a deleted quoted attachment from being sent, because
        // the send list is rebuilt from it.
        mQuotedMailNormalAttachments.remove(uri);
        rebuildQuotedAttachment();
    }

    private void rebuildQuotedAttachment() {
        // Example: two normal and one inline attachment give three entries when Quoted and two
        // otherwise; the order of the normal ones follows HashMap iteration.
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
        // Half a second after start: with To recipients already present all rows collapse to their
        // summaries, otherwise the To field takes focus.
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
            // The keyboard is hidden before the bar opens; closing the bar leaves the keyboard
            // alone.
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
        // Without camera permission a request is made and the camera starts from
        // onRequestPermissionsResult once it is granted.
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
            // From Android Q a new MediaStore row gives a content uri to write to; older versions
            // write to a file.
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

            // Stored even when null; onActivityResult reads it again on Android Q and later.
            mCameraUri = photoURI;
            if (photoURI != null) {
                pickTakePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera app needs write access to the uri to store the photo.
                pickTakePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(pickTakePhotoIntent, REQUEST_ADD_ATTACHEMENT_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; a denial leaves the screen as it was.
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
        // Uses external storage when mounted and internal storage otherwise; insert returns the
        // uri of a new empty image row.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private File createImageFile() throws IOException {
        // Makes sure the app's external Pictures directory exists, then returns a new file under
        // takePhotoDir(), or null when that file's storage is not mounted.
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

    /**
     * Example: a timestamp of 12345 ms gives "12345.jpg".
     */
    private String takePhotoFileName() {
        return String.valueOf(System.currentTimeMillis()) + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case PictureConfig.CHOOSE_REQUEST://相册
                if (resultCode == RESULT_OK) {
                    // Each attachment branch resets the presenter's running size total before
                    // adding the new batch.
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


            case REQUEST_ADD_ATTACHEMENT_FILE:
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    attachmentPresenter.resetTotalSize();

                    String[] selectList = data.getStringArrayExtra("file_chooses");

                    String is_fileAllow = data.getStringExtra("is_fileAllow");
                    String notAllow_name = data.getStringExtra("notAllow_name");
                    // When the picker reports a file type that is not allowed, the toast names it
                    // and none of the chosen files are added.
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

            case REQUEST_ADD_ATTACHEMENT_DISKFILE: {
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    attachmentPresenter.resetTotalSize();
                    //获取传来的信息
                    String path = data.getStringExtra("diskfile_chooses_path");

                    // No path means local files were chosen and each becomes an attachment; a path
                    // is a disk link appended to the body captured before the picker opened.
                    // Example: body "Hi" and link "P" give "Hi\r\nP" followed by a zero-width
                    // space.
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
                        SpannableString spanString = new SpannableString(content + "\r\n" + path);

                        CharSequence charSequence = TextUtils.concat(spanString, "\u200B");

                        contentEditText.setText(charSequence);

                        // Links in the body then open through the mail manager's external API
                        // instead of placing the cursor.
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

            // Contact pickers return addresses and matching names in two parallel arrays; an empty
            // selection changes nothing.
            case REQUEST_PICK_CONTACT_TO:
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
            case REQUEST_PICK_CONTACT_CC:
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
            case REQUEST_PICK_CONTACT_BCC:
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
            case REQUEST_ADD_ATTACHEMENT_CAMERA:
                if (resultCode == RESULT_OK) {
                    // On Android Q and later the MediaStore uri set before capture is used;
                    // otherwise the saved file path.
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
     * Returns the first phone number of the contact at the cursor's current row, reduced by
     * fetchNumberChars; "" when the contact has no phone or no number row.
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

    private void initPopupWindow(){
        LayoutInflater lay = getLayoutInflater();
        View v = lay.inflate(R.layout.popupwindow_mail_compose, null);
        // Height is 100 dp under SM9 cnooc or without the contact module, 200 dp otherwise, e.g.
        // about 300 px against 600 px at density 3.
        int weight = DensityUtil.dip2px(this, morePopwinWidthDp);
        int height;
        if(Sm9Login.isCnooc()){
            height = DensityUtil.dip2px(this, 100);
        }else{
            height = DensityUtil.dip2px(this, mMailAccount.isContactModule() ? morePopwinHeightDp : 100);
        }
        morePopupWindow = new PopupWindow(v, weight, height, true);

        morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        morePopupWindow.setContentView(v);
        popwinMoreCc = v.findViewById(R.id.popwin_cc);
        popwinMoreBcc = v.findViewById(R.id.popwin_bcc);
        popwinMoreContact = v.findViewById(R.id.popwin_contact);
        popwincontact_cloud = v.findViewById(R.id.popwin_contact_cloud);

        // cnooc hides both contact entries; otherwise the directory entry follows the contact
        // module and the cloud entry the CardDAV flag.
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
                baseContactManager.actionPickContact(MailComposeActivity.this, REQUEST_PICK_CONTACT_TO,
                        recipientViewController.getSelectedToRecipientEmail(),
                        recipientViewController.getSelectedToRecipientName(), true);
                morePopupWindow.dismiss();
            }
        });

        popwincontact_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseContactManager.actionPickContactByCloud(MailComposeActivity.this, REQUEST_PICK_CONTACT_TO,
                        recipientViewController.getSelectedToRecipientEmail(),
                        recipientViewController.getSelectedToRecipientName(), true );
                morePopupWindow.dismiss();
            }
        });

        mMailFullInfoPopWin = new MailFullInfoPopWin();
    }

    /**
     * Reads the CHANNEL value from the application meta-data; any failure, including missing
     * meta-data, is logged and gives null.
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

    /**
     * The chip's screen x is stored before showing so the popup's arrow can be moved under the
     * chip on its first draw.
     */
    public void showFullMailInfoPopwin(View anchorView, String fullEmailInfo){
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        mMailFullInfoPopWin.setFullEmailInfo(fullEmailInfo);
        mMailFullInfoPopWin.setAnchorViewLeft(location[0]);

        mMailFullInfoPopWin.showAsDropDown(anchorView, mFullInfoPopWinXOffset, mFullInfoPopWinYOffset);
    }

    /**
     * Adds 0.5 before the caller's int cast: 8 dp at density 2.75 gives 22.5, cast to 22; -10 dp
     * at density 3 gives -29.5, cast to -29.
     */
    public float dp2px(float dpVal){
        DisplayMetrics metrics = MailChatApplication.getInstance().getResources().getDisplayMetrics();
        return (dpVal*metrics.density+0.5f);
    }

    public void showToRecipientMorePopupWindow(){
        // Shifts the menu left by three quarters of its 150 dp width, 112.5 dp, so it opens mostly
        // to the left of the plus icon.
        int xoff = -DensityUtil.dip2px(this, morePopwinWidthDp*1.0f/4*3);
        morePopupWindow.showAsDropDown(toRecipientPlusImageView, xoff, 0);
    }

    protected void actionToFilePickerFragment() {
        FilePickerParam param = new FilePickerParam();
        // Several files may be picked in one go; results return under
        // REQUEST_ADD_ATTACHEMENT_FILE.
        param.selection_mode = FilePickerParam.MULTI_MODE;
        param.selection_type = FilePickerParam.FILE_SELECT;
        setDefaultCatalog(param);
        Bundle extras = new Bundle();
        extras.putSerializable("filePickerParam", param);
        FilePickerActivity.actionPickFile(this, REQUEST_ADD_ATTACHEMENT_FILE, extras);
    }


    protected void actionToDiskFilePickerFragment() {
            // The body is captured here because the disk result rewrites the body as this text
            // plus the link.
            content = contentEditText.getText().toString();
            //ARouter跳转
            ARouter.getInstance().build("/disk/pickfile").navigation(this, REQUEST_ADD_ATTACHEMENT_DISKFILE);
    }

    private void setDefaultCatalog(FilePickerParam param) {
       // The ccb channel starts the file picker in the app's attachment document directory; all
       // others start at /sdcard.
       if(SystemTool.getChannel(this).equals("ccb")){
            param.root = new File(PathUtil.getInstance().getAttDocmentDir());
        } else {
            param.root = new File("/sdcard");
        }
    }

    /**
     * Blank input passes; a valid address moves into a To chip and the field is cleared; anything
     * else returns false and leaves the text for the caller to report.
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
    /**
     * Gathers the three recipient lists, the subject and a body made of the typed text, the
     * signature when asked for, and the edited quote. The HTML part wraps that text and, when
     * Quoted, the quote HTML. The compose state goes in as the JSON extra. Example: body "Hi" and
     * signature "S" give "Hi\r\n\r\nS".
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
        // The extra keeps the body before the signature is appended, so reopening a draft does not
        // repeat it.
        envirment.content = plainPart.toString();
        String signature = signatureEditText.getText().toString();
        envirment.signature = signature;

        if (appendSignature && signature != null && signature.length() > 0) {
            plainPart.append("\r\n\r\n" + signature);
        }

        envirment.quotedRelation = quotedMailRelation;
        // The edited quote is appended only in Edit_Quoted_Mail mode, after the signature.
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
            envirment.quotedMailId = -1;
        }
        // Quoted ids come from the current quoted list, so they already reflect the quoting mode
        // and any quoted attachments removed.
        envirment.quotedAttIds = new long[mQuotedMailAttachments.size()];
        for (int i = 0; i < mQuotedMailAttachments.size(); i++) {
            envirment.quotedAttIds[i] = mQuotedMailAttachments.get(i).getId();
        }

        return mMailManager.createMail(
                mMailId, mMailAccount, toArray, ccArray, bccArray,
                sub, plainPart.toString(), htmlPart.toString(),
                attArray, mQuotedMailAttachments, sGson.toJson(envirment));
    }

    /**
     * Static so other screens can ask whether an unsent compose is waiting; true after a pause
     * stored state and until finish() clears it.
     */
    public static boolean shouldRecoverEditStatus() {
        SharedPreferences sp = MailChatApplication
                .getInstance()
                .getSharedPreferences("shared_preferences_edit_status", Context.MODE_PRIVATE);

        return sp.getBoolean("shared_preferences_key_need_recover_status", false);
    }

    @Override
    public void finish() {
        // Marks a normal close and removes the stored state, so the next compose screen opens
        // empty.
        super.finish();
        this.normalFinished = true;
        clearSavedEditStatus();
    }

    private void saveEditStatus() {
        // Writes on a worker thread and commits there. Recipients are stored as string sets, which
        // lose order; attachment paths and quoted ids are written only when there are any.
        new Thread(){
            @Override
            public void run() {
                if (normalFinished) {
                    return;
                }

                SharedPreferences sp = getSharedPreferences(
                        "shared_preferences_edit_status", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();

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
                // The relation is stored by ordinal, which recoverEditStatus turns back with
                // values().
                editor.putInt("quoted_mail_relation", quotedMailRelation.ordinal());

                editor.commit();
            }
        }.start();
    }

    /**
     * Null or empty input gives an empty set; duplicate strings collapse into one.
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
     * Null or empty sets give null, matching what initData expects for a missing extra.
     */
    private String[] stringSetToArray(Set<String> strSet) {
        if (strSet == null || strSet.size() == 0) {
            return null;
        }

        String[] strArray = new String[strSet.size()];
        strSet.toArray(strArray);
        return strArray;
    }

    private void clearSavedEditStatus() {
        new Thread() {
            @Override
            public void run() {
                // Clearing the whole file also removes the restore flag.
                SharedPreferences m = getSharedPreferences("shared_preferences_edit_status", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = m.edit();
                editor.clear();
                editor.commit();
            }
        }.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is stored here; the compose state survives through the preferences written
        // in onPause.
        super.onSaveInstanceState(outState);
    }

    private void save(MailFolder mailFolder, Mail mail) throws MailChatException {
        mMailManager.saveMail(mMailAccount, mailFolder, mail);
    }

    /**
     * Uploads the mail to the server folder. On failure, modes other than code 5 save it locally
     * in that folder and report the save as failed, while code 5 only reports that the append
     * failed.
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


    private void send(final MailType mailType) {
        // Each remaining-input check either turns leftover text into a chip or stops with a toast
        // and focus on that row; at least one To recipient is required before anything else is
        // checked.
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

        isContainOut = false;
        // Plain mails skip the internal-address check; secure modes test every To, Cc and Bcc
        // recipient against the channel's pattern.
        if(mailType != MailType.MAIL){

            String pub_address = "";
            Pattern p = null;
            String regularString = MailConfigManager.getInstance().RegularString();

            if(MailConfigManager.getInstance().isCnpc()){
                String[] strArray = mMailAccount.getEmail().split("@");
                String mail_domain = strArray[1];
                // Example: if the account domain occurs within unifiedRex, that alternation
                // replaces PLACEHOLDER in the configured string; otherwise privateRex does.
                if(unifiedRex.contains(mail_domain)){//公司统一
                    pub_address = regularString.replace("PLACEHOLDER",unifiedRex);
                }else{//独立域名
                    pub_address = regularString.replace("PLACEHOLDER",privateRex);
                }
                p = Pattern.compile(pub_address);
            }else if(MailConfigManager.getInstance().isCnooc()){
                pub_address = regularString;
                p = Pattern.compile(pub_address);
            }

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

        final String content = contentEditText.getText().toString();
        final String subject = subjectEditText.getText().toString();

        attachments = attachmentPresenter.createAttachmentList();

        //附件名称过滤敏感词
        String names = "";
        for (int j=0; j<attachments.size(); j++){
            names += (attachments.get(j).name + " " );
        }



        //邮件内容过滤敏感词
        if(wordBs.contains(names) || wordBs.contains(subject) || wordBs.contains(content)){
            DialogHelper.getInstance().showDialog(this,
                    getString(R.string.mc_mail_dialog_title_tip),
                    getString(R.string.mc_mail_toast_email_contents),
                    getString(R.string.mc_mail_dialog_btn_goon_send),
                    getString(R.string.mc_mail_dialog_btn_cancel),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Outside the cnooc and cnpc configurations only a blank subject asks
                            // for confirmation; inside them, outside recipients are warned about
                            // first. Under isCnpc() confirming that warning only closes the dialog
                            // and nothing is sent.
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
                                                    createMailAndSend(mailType);
                                                }
                                            },
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    subjectEditText.requestFocus();
                                                }
                                            });
                                } else {
                                    createMailAndSend(mailType);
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
                                                                        createMailAndSend(mailType);
                                                                    }
                                                                },
                                                                new MaterialDialog.SingleButtonCallback() {
                                                                    @Override
                                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                        subjectEditText.requestFocus();
                                                                    }
                                                                });
                                                    } else {
                                                        createMailAndSend(mailType);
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
                                        DialogHelper.getInstance().showDialog(MailComposeActivity.this,
                                                getString(R.string.mc_mail_dialog_title_tip),
                                                getString(R.string.mc_mail_dialog_content_mail_no_subject),
                                                getString(R.string.mc_mail_dialog_btn_goon_send),
                                                getString(R.string.mc_mail_dialog_btn_cancel),
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        createMailAndSend(mailType);
                                                    }
                                                },
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        subjectEditText.requestFocus();
                                                    }
                                                });
                                    } else {
                                        createMailAndSend(mailType);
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
                                    createMailAndSend(mailType);
                                }
                            },
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    subjectEditText.requestFocus();
                                }
                            });
                } else {
                    createMailAndSend(mailType);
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
                                                        createMailAndSend(mailType);
                                                    }
                                                },
                                                new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        subjectEditText.requestFocus();
                                                    }
                                                });
                                    } else {
                                        createMailAndSend(mailType);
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
                                        createMailAndSend(mailType);
                                    }
                                },
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        subjectEditText.requestFocus();
                                    }
                                });
                    } else {
                        createMailAndSend(mailType);
                    }
                }
            }
        }

    }

    private void createMailAndSend(final MailType encrypt) {
        // The progress dialog covers only building and storing the mail; it closes before sendMail
        // starts.
        final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_sending, true);
        progressDialog.show();

        final MailFolder outbox = mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.OUTBOX);

        Mail mail;
        try {
            mail = create();
            final Mail finalMail = mail;
            Log.i("createMail ", "邮件创建");

            // Each send gets a fresh random id, and the send mode is stored as its code string.
            finalMail.setMailchatId(UUID.randomUUID().toString());
            Log.i("createMail ", "赋值邮件id");

            finalMail.setMailencryptType(encrypt.code()+"");

            if(encrypt == MailType.MAIL_EncryptTradebm){


                // The tradebm mode gets a subject prefix from a string resource.
                finalMail.setSubject(getString(R.string.mail_shangmi_append_mark) + finalMail.getSubject());


            }
            Log.i("createMail ", "赋值邮件 加密方式");
            // Replies carry the quoted mail's Message-ID as References; forwards do not.
            if(mQuotedMail != null && (mType == Mail.Type.REPLY || mType == Mail.Type.REPLY_ALL)){
                finalMail.setReferences(mQuotedMail.getMessageId());
            }

            // Code 5 skips the local outbox copy on the cnpc channel; every other case stores the
            // mail in the outbox before sending.
            if(encrypt.code() == 5){//插入待发保存
                if(!SystemTool.getChannel(this).equals("cnpc")){
                    save(outbox, finalMail);
                }


            }else{
                save(outbox, finalMail);
            }

            final MailFolder folder = mMailManager.getCurrentFolder();
            // A draft or outbox original being edited is deleted once the new copy exists; the
            // result is only logged.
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

            mMailManager.setSendMailProgress(finalMail.getId(), 0);
            Log.i("createMail ", "赋值邮件发送进度 0 ");


            progressDialog.dismiss();
            // The screen closes before sendMail; the callbacks below keep running and report
            // through toasts and the mail manager's progress.
            finish();

        } catch (MailChatException e) {
            Log.e(TAG, getString(R.string.mc_mail_compose_create_failed), e);
            progressDialog.dismiss();
            ToastUtil.showToast(this, R.string.mc_mail_compose_create_failed);
            return;
        }

        final Mail finalMail = mail;
        // Progress is partly simulated: a thread steps 1 to 49 over about two seconds, then real
        // progress p is mapped to 50 + p/2. Example: p = 40 becomes 70. Before the two seconds are
        // up, real progress is only recorded.
        mMailManager.sendMail(mType, mMailAccount, finalMail, mQuotedMail, encrypt.code(), new MailProgressCallback<Void>() {
            private long mStartTime = System.currentTimeMillis();
            private volatile int mProgress = 0;
            private static final int START = 50;
            private static final long START_DURATION = 2000L;
            {
                new Thread(){
                    @Override
                    public void run() {
                        int progress_early = 0;
                        for(int i = 1; i < START; i++) {
                            progress_early++;
                            mMailManager.setSendMailProgress(finalMail.getId(), progress_early);
                            try {
                                // 2000 / 49 in long arithmetic is 40 ms per step, so the ramp
                                // lasts about 1.96 s.
                                Thread.sleep(START_DURATION/(START - 1));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        //上面进度为0——50已发送成功则直接跳100%
                        if(mProgress == 100){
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
                if (System.currentTimeMillis() - mStartTime > START_DURATION) {
                    //绘制进度条
                    mMailManager.setSendMailProgress(finalMail.getId(), mProgress*START/100 + START);
                }
            }

            @Override
            public void onSuccess(Void result) {
                // Each To address is stored as a local contact with its display name.
                updateContactsOnSendMail(finalMail, mMailAccount.getEmail());
                if (System.currentTimeMillis() - mStartTime > START_DURATION) {
                    mProgress = 100;
                    mMailManager.setSendMailProgress(finalMail.getId(), mProgress);
                }else{
                    //如果上面没进度大于两秒，则直接跳过前进度，发送成功跳过100%
                    mProgress = 100;
                }
                ToastUtil.showToast(MailComposeActivity.this, R.string.mc_mail_compose_send_success);
                try{
                    // Clears the eml directory used by the mail library; success or failure is
                    // only logged.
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
                // The error text is kept on the mail, which is then stored in the outbox again;
                // code 5 on cnpc also appends it to the drafts folder.
                finalMail.setException(errorMessage);


                //发送失败仍保存到待发送
                try {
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

                // Posts a failed MailSendResult on EventBus with the To addresses and the quoted
                // mail id.
                notifyMailSendFailAware(finalMail);


                // Progress always ends at 100; within the first two seconds the ramp thread writes
                // it when it finishes.
                if (System.currentTimeMillis() - mStartTime > START_DURATION) {
                    mProgress = 100;
                    mMailManager.setSendMailProgress(finalMail.getId(), mProgress);
                }else{
                    mProgress = 100;
                }
                // A message containing "over quota" gets a fixed quota text; any other error text
                // is shown after the failure prefix.
                if(errorMessage.contains("over quota")){
                    ToastUtil.showToast(MailComposeActivity.this, getString(R.string.mc_mail_compose_send_failed)+":"+getString(R.string.mc_mail_compose_send_overquota));

                }else{
                    ToastUtil.showToast(MailComposeActivity.this, getString(R.string.mc_mail_compose_send_failed) + errorMessage);

                }

            }
        });
    }

    private enum SelectContactType {
        To,
        Cc,
        Bcc
    }

    /**
     * Tag stored on a tapped chip recording which recipient row it belongs to, its child index at
     * tap time and its email.
     * Stored as a view tag under R.id.view_tag_key_select_contact_item on each selected recipient
     * item; the popup reads it to pick the row and the position to remove.
     */
    private static class ViewTagSelectContactItemArg {
        public int indexInParent;
        public SelectContactType mSelectContactType;
        public String email;

    }

    /**
     * Only To addresses are recorded as local contacts; the Cc and Bcc loops do nothing.
     */
    private void updateContactsOnSendMail(Mail mail, String account) {
        List<MailAddress> toList = mail.getTo();
        if (toList != null && toList.size() > 0) {
            for (MailAddress to : toList) {
                LocalContact localContact = new LocalContact();
                localContact.setContact_email(to.getAddress());
                localContact.setReal_name(to.getName());
                LocalContactManager.getInstance(this).addlocalcontact(localContact);
            }
        }
        List<MailAddress> ccList = mail.getCc();
        if (ccList != null && ccList.size() > 0) {
            for (MailAddress cc : ccList) {
            }
        }
        List<MailAddress> bccList = mail.getBcc();
        if (bccList != null && bccList.size() > 0) {

            for (MailAddress bcc : bccList) {
            }
        }

    }

    private void notifyMailSendFailAware(Mail mail) {
        Account account = AccountManager.getInstance(
                MailChatApplication.getInstance()).getAccountByEmail(
                mMailAccount.getEmail());
        // Subscribers learn the To addresses and the quoted mail id of the mail that failed.
        MailSendResult mailSendResult = new MailSendResult();
        mailSendResult.mTo = MailHelper.addressToEmails(mail.getTo());
        mailSendResult.mQuotedMailId = mQuotedMailId;
        mailSendResult.mResult = MailSendResult.Result.Fail;
        EventBus.getDefault().post(mailSendResult);
    }

    /**
     * Finishes a typed address on Enter or Space, or when a separator character is typed; on
     * Delete in an empty field removes the last chip. Example: two chips plus the field give three
     * children, so index 1, the second chip, is removed; with no chip nothing happens.
     */
    private void initRecipientEditText(final EditText recipientTextView, final ViewGroup selectedItemWrapperLayout, final RecipientEditTextAction action) {
        recipientTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DEL) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
                            String address = recipientTextView.getEditableText().toString();
                            // An invalid address shows a toast and returns false, so the key is
                            // handled normally.
                            if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(address)) {
                                action.onInputComplete(address);
                                recipientTextView.setText("");
                                return true;
                            } else {
                                ToastUtil.showToast(MailComposeActivity.this, R.string.mc_error_invalid_email);
                            }
                        } else {
                            if (recipientTextView.length() == 0) {
                                if (selectedItemWrapperLayout.getChildCount() >= 2) {

                                    int index = selectedItemWrapperLayout.getChildCount() - 2;
                                    action.onDelete(index);
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        recipientTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        recipientTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();

                // Clearing the field re-enters this method with "", which the trim check ignores.
                if (content != null && content.trim().length() > 0) {
                    if (withEndSuffix(content)) {
                        String address = content.substring(0, content.length() - 1);
                        if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(address)) {
                            action.onInputComplete(address);
                            recipientTextView.setText("");
                        } else {
                            ToastUtil.showToast(MailComposeActivity.this, R.string.mc_error_invalid_email);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * True when the text ends with a comma, semicolon, space or newline.
     */
    private boolean withEndSuffix(String content) {
        for (String suffix : END_INPUT_SUFFIX) {
            if (content.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the digest text, so any change in subject, bodies, addresses or attachment
     * paths counts, while names and the quoting mode do not.
     */
    private static boolean isMailModified(Mail mail, Mail otherMail) {
        return !getMailDigest(mail).equals(getMailDigest(otherMail));
    }

    // Concatenates subject, bodies, recipient addresses and attachment paths for change detection.
    public static String getMailDigest(Mail mail) {
        // A null mail yields "", so it differs from any mail that has content.
        if (mail == null) {
            return "";
        }
        StringBuilder digest = new StringBuilder();
        digest.append(mail.getSubject());
        digest.append(mail.getPlain());
        digest.append(mail.getHtml());
        if (mail.getTo() != null) {
            for (MailAddress address : mail.getTo()) {
                digest.append(address.getAddress());
            }
        }
        if (mail.getCc() != null) {
            for (MailAddress address : mail.getCc()) {
                digest.append(address.getAddress());
            }
        }
        if (mail.getBcc() != null) {
            for (MailAddress address : mail.getBcc()) {
                digest.append(address.getAddress());
            }
        }
        if (mail.getAttachments() != null) {
            for (MailAttachment attachment : mail.getAttachments()) {
                digest.append(attachment.getPath());
            }
        }
        return digest.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switching to landscape dismisses the add-recipient guide if it is showing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissmailComposeAddGuideView();
        }
    }

    private void showAddMsgNotifyGuideView() {
        // Shows once: only while the stored guide version is below 4, in Chinese and in portrait;
        // showing it sets the version to 4.
        if (GlobalPreferences.getFunctionGuideVersion() < 4 && LanguageUtil.isSwichLanguage(this, Locale.CHINESE)
                && !SystemTool.isScreenLand(this)) {
            mailComposeAddGuide = new MailComposeAddGuide();
            mailComposeAddGuide.show(this, toRecipientPlusImageView, new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {

                }
            });
            GlobalPreferences.setFunctionGuideVersion(4);
        }
    }

    private void dismissmailComposeAddGuideView() {
        MailComposeAddGuide guide = this.mailComposeAddGuide;
        if (guide != null) {
            guide.dismiss();
            this.mailComposeAddGuide = null;
        }
    }

    private void sensitiveWord() {
        // The word list is stored as a JSON array under the account email followed by "wordlist";
        // a blank value gives an empty list, which matches nothing.
        String wordListJson = SpUtil.getString(mAccount.getEmail() + "wordlist");
        List<String> emptyList = new ArrayList<>();
        final List<String> finalListword = StringUtils.isNotBlank(wordListJson) ? JSONObject.parseArray(wordListJson, String.class) : emptyList;
        IWordDeny wordDeny = WordDenys.chains(new IWordDeny() {
            @Override
            public List<String> deny() {
                return finalListword;
            }
        });
        // Case and full/half width are ignored and English variants are folded, while number style
        // counts; e-mail, URL and number detection are off, so only the listed words are found.
        wordBs = SensitiveWordBs.newInstance().ignoreCase(true).ignoreWidth(true).ignoreNumStyle(false)
                .enableEmailCheck(false).enableUrlCheck(false).enableNumCheck(false).ignoreEnglishStyle(true)
                .wordDeny(wordDeny).init();
    }

    // Colors every match of each pattern in the list.
    public static SpannableString matcherSearchText(int color, String text, List keywords) {
        // Each keyword's matches are found in the text in turn. Example: "abcab" with keyword "ab"
        // gets spans over 0-2 and 3-5.
        SpannableString spannableString = new SpannableString(text);
        for (int i = 0; i < keywords.size(); i++) {
            // Each keyword is matched literally, so regex metacharacters in it have no special
            // meaning.
            Matcher matcher = Pattern.compile(Pattern.quote((String) keywords.get(i))).matcher(spannableString);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Keeps the To, Cc and Bcc selections as lists whose order matches the chips in the matching
     * flow layouts.
     * Switches each recipient row between an editable chip area and a one-line summary, and builds
     * the summary text.
     */
    public class MailComposeRecipientViewController {

        private RecipientPrensenter recipientPrensenter;
        private List<BaseContact> toRecipient = new ArrayList<>();
        private List<BaseContact> ccRecipient = new ArrayList<>();
        private List<BaseContact> bccRecipient = new ArrayList<>();

        /**
         * Returns the live list, not a copy; callers that change it must rebuild the chips.
         */
        public List<BaseContact> getSelectedToRecipient(){
            return  toRecipient;
        }

        /**
         * Addresses in chip order; an empty selection gives an empty array, never null.
         */
        public String[] getSelectedToRecipientEmail(){
            String[] addresses = new String[toRecipient.size()];
            for(int i =0;i<toRecipient.size();i++){
                addresses[i] = toRecipient.get(i).getEmail();
            }
            return addresses;
        }
        public String[] getSelectedToRecipientName(){
            String[] addresses = new String[toRecipient.size()];
            for(int i =0;i<toRecipient.size();i++){
                addresses[i] = toRecipient.get(i).getDisplayName();
            }
            return addresses;
        }
        public List<BaseContact> getSelectedCcRecipient(){
            return  ccRecipient;
        }

        public String[] getSelectedCcRecipientEmail(){
            String[] addresses = new String[ccRecipient.size()];
            for(int i =0;i<ccRecipient.size();i++){
                addresses[i] = ccRecipient.get(i).getEmail();
            }
            return addresses;
        }
        public String[] getSelectedCcRecipientName(){
            String[] addresses = new String[ccRecipient.size()];
            for(int i =0;i<ccRecipient.size();i++){
                addresses[i] = ccRecipient.get(i).getDisplayName();
            }
            return addresses;
        }

        public List<BaseContact> getSelectedBccRecipient(){
            return  bccRecipient;
        }

        public String[] getSelectedBccRecipientEmail(){
            String[] addresses = new String[bccRecipient.size()];
            for(int i =0;i<bccRecipient.size();i++){
                addresses[i] = bccRecipient.get(i).getEmail();
            }
            return addresses;
        }
        public String[] getSelectedBccRecipientName(){
            String[] addresses = new String[bccRecipient.size()];
            for(int i =0;i<bccRecipient.size();i++){
                addresses[i] = bccRecipient.get(i).getDisplayName();
            }
            return addresses;
        }

        public void setRecipientPrensenter(RecipientPrensenter prensenter) {
            this.recipientPrensenter = prensenter;
        }

        /**
         * Identity scan over the children; -1 when the view is no longer in the parent.
         */
        private int getChildViewIndex(ViewGroup parent, View view) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) == view) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * A contact-picker result replaces the whole To list; other sources append. Duplicates are
         * skipped by List.contains, and the chips are then rebuilt from the list.
         */
        public void addToRecipient(BaseContact[] baseContact,String action) {
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                if (toRecipient.size() > 0) {
                    toRecipient.clear();
                }
            }
            for(BaseContact basecontact : baseContact){
                if(!toRecipient.contains(basecontact)){
                    toRecipient.add(basecontact);
                }
            }
            addViewToRecipient(toRecipient,action);
        }
        private void addViewToRecipient(List<BaseContact> toRecipient,String action){
            // The input is re-added first and each chip is inserted before it, which keeps chip
            // index equal to list index.
            toRecipientFlowLayout.removeAllViewsInLayout();
            toRecipientFlowLayout.addView(toRecipientEditText);
            for(BaseContact basecontact: toRecipient){
                final View view = layoutInflater.inflate(R.layout.item_compose_mail_selected_contact, toRecipientFlowLayout, false);
                final TextView textview = view.findViewById(R.id.selected_contact_name_btn);
                textview.setText(basecontact.getDisplayName());
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up at tap time because rebuilds and deletions shift
                        // chip positions.
                        int index = getChildViewIndex(MailComposeActivity.this.toRecipientFlowLayout, view);
                        if (index >= 0) {
                            mSelectedItemView = view;
                            view.requestFocus();
                            SystemTool.showKeyboard(MailComposeActivity.this, view);
                            ViewTagSelectContactItemArg arg = new ViewTagSelectContactItemArg();
                            arg.email = basecontact.getEmail();
                            arg.indexInParent = index;
                            arg.mSelectContactType = SelectContactType.To;
                            mSelectedItemView.setTag(R.id.view_tag_key_select_contact_item, arg);
                            showFullMailInfoPopwin(view, basecontact.getEmail());
                        }
                    }
                });
                toRecipientFlowLayout.addView(view, toRecipientFlowLayout.getChildCount() - 1);
            }
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                clearToRecipientFocus();
            }
        }
        /**
         * Removes the same position from the layout and the list; this works because chips come
         * before the input.
         */
        public void removeToRecipientAt(int index){
            toRecipientFlowLayout.removeViewAt(index);
            toRecipient.remove(index);
        }

        /**
         * Same rules as addToRecipient, for the Cc list.
         */
        public void addCcRecipient(BaseContact[] baseContact,String action) {
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                if (ccRecipient.size() > 0) {
                    ccRecipient.clear();
                }
            }
            for(BaseContact basecontact : baseContact){
                if(!ccRecipient.contains(basecontact)){
                    ccRecipient.add(basecontact);
                }
            }
            addViewToccRecipient(ccRecipient,action);
        }
        private void addViewToccRecipient(List<BaseContact> ccRecipient,String action){
            ccRecipientFlowLayout.removeAllViewsInLayout();
            ccRecipientFlowLayout.addView(ccRecipientEditText);
            for(BaseContact basecontact: ccRecipient){
                final View view = layoutInflater.inflate(R.layout.item_compose_mail_selected_contact, ccRecipientFlowLayout, false);
                final TextView textview = view.findViewById(R.id.selected_contact_name_btn);
                textview.setText(basecontact.getDisplayName());
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getChildViewIndex(MailComposeActivity.this.ccRecipientFlowLayout, view);
                        if (index >= 0) {
                            mSelectedItemView = view;
                            view.requestFocus();
                            SystemTool.showKeyboard(MailComposeActivity.this, view);
                            ViewTagSelectContactItemArg arg = new ViewTagSelectContactItemArg();
                            arg.email = basecontact.getEmail();
                            arg.indexInParent = index;
                            arg.mSelectContactType = SelectContactType.Cc;
                            mSelectedItemView.setTag(R.id.view_tag_key_select_contact_item, arg);
                            showFullMailInfoPopwin(view, basecontact.getEmail());
                        }
                    }
                });
                ccRecipientFlowLayout.addView(view, ccRecipientFlowLayout.getChildCount() - 1);
            }
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                clearCcRecipientFocus();
            }
        }
        public void removeCcRecipientAt(int index){
            ccRecipientFlowLayout.removeViewAt(index);
            ccRecipient.remove(index);
        }

        /**
         * Same rules as addToRecipient, for the Bcc list.
         */
        public void addBccRecipient(BaseContact[] baseContact,String action) {
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                if (bccRecipient.size() > 0) {
                    bccRecipient.clear();
                }
            }
            for(BaseContact basecontact : baseContact){
                if(!bccRecipient.contains(basecontact)){
                    bccRecipient.add(basecontact);
                }
            }
            addViewTobccRecipient(bccRecipient,action);


        }
        private void addViewTobccRecipient(List<BaseContact> bccRecipient,String action){
            bccRecipientFlowLayout.removeAllViewsInLayout();
            bccRecipientFlowLayout.addView(bccRecipientEditText);
            for(BaseContact basecontact: bccRecipient){
                final View view = layoutInflater.inflate(R.layout.item_compose_mail_selected_contact, bccRecipientFlowLayout, false);
                final TextView textview = view.findViewById(R.id.selected_contact_name_btn);
                textview.setText(basecontact.getDisplayName());
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getChildViewIndex(MailComposeActivity.this.bccRecipientFlowLayout, view);
                        if (index >= 0) {
                            mSelectedItemView = view;
                            view.requestFocus();
                            SystemTool.showKeyboard(MailComposeActivity.this, view);
                            ViewTagSelectContactItemArg arg = new ViewTagSelectContactItemArg();
                            arg.email = basecontact.getEmail();
                            arg.indexInParent = index;
                            arg.mSelectContactType = SelectContactType.Bcc;
                            mSelectedItemView.setTag(R.id.view_tag_key_select_contact_item, arg);
                            showFullMailInfoPopwin(view, basecontact.getEmail());
                        }
                    }
                });
                bccRecipientFlowLayout.addView(view, bccRecipientFlowLayout.getChildCount() - 1);
            }
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                clearBccRecipientFocus();
            }
        }


        public void removeBccRecipientAt(int index){
            bccRecipientFlowLayout.removeViewAt(index);
            bccRecipient.remove(index);

        }



        public void clearAllRecipientFocus(){
            clearToRecipientFocus();
            clearCcRecipientFocus();
            clearBccRecipientFocus();
        }

        /**
         * Valid leftover text is committed as a chip first, then the row collapses to a one-line
         * summary of display names.
         */
        public void clearToRecipientFocus() {
            String value = toRecipientEditText.getEditableText().toString();
            if(net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(value)) {
                recipientPrensenter.addToRecipient(value,null);
                toRecipientEditText.setText("");
            }
            toRecipientPlusImageView.setVisibility(View.GONE);
            toRecipientFlowLayout.setVisibility(View.GONE);
            toRecipientTextView.setText(getSelectedHint(toRecipient));
            toRecipientTextView.setVisibility(View.VISIBLE);
            // Switch to the short hint when the full one gets ellipsized.
            toRecipientTextView.post(new Runnable() {
                @Override
                public void run() {
                    Layout tempLayout = toRecipientTextView.getLayout();
                    if (tempLayout != null) {
                        int tempLineCnt = tempLayout.getLineCount();

                        if (tempLineCnt > 0) {
                            if (tempLayout.getEllipsisCount(tempLineCnt - 1) > 0) {
                                toRecipientTextView.setText(getShortSelectedHint(toRecipient));
                            }
                        }
                    }
                }
            });



        }

        /**
         * Same collapse as for To: valid leftover text becomes a chip, then the row shows its
         * summary.
         */
        public void clearCcRecipientFocus() {
            String input = ccRecipientEditText.getEditableText().toString();
            if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(input)) {
                recipientPrensenter.addCcRecipient(input);
                ccRecipientEditText.setText("");
            }
            ccRecipientPlusImageView.setVisibility(View.GONE);
            ccRecipientFlowLayout.setVisibility(View.GONE);
            ccRecipientTextView.setText(getSelectedHint(ccRecipient));
            ccRecipientTextView.setVisibility(View.VISIBLE);
            ccRecipientTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the short hint when the full name list is ellipsized
                    Layout layout = ccRecipientTextView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                ccRecipientTextView.setText(getShortSelectedHint(ccRecipient));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Same collapse as for To, applied to the Bcc row.
         */
        public void clearBccRecipientFocus() {
            String input = bccRecipientEditText.getEditableText().toString();
            if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(input)) {
                recipientPrensenter.addBccRecipient(input);
                bccRecipientEditText.setText("");
            }
            bccRecipientPlusImageView.setVisibility(View.GONE);
            bccRecipientFlowLayout.setVisibility(View.GONE);
            bccRecipientTextView.setText(getSelectedHint(bccRecipient));
            bccRecipientTextView.setVisibility(View.VISIBLE);
            bccRecipientTextView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = bccRecipientTextView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                bccRecipientTextView.setText(getShortSelectedHint(bccRecipient));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Expands the row and focuses its input; the plus icon is always shown for To.
         */
        public void focusToRecipient() {
            hideAttachmentBar();
            toRecipientTextView.setVisibility(View.GONE);
            toRecipientFlowLayout.setVisibility(View.VISIBLE);
            toRecipientPlusImageView.setVisibility(View.VISIBLE);
            toRecipientEditText.requestFocus();
        }

        public void focusCcRecipient() {
            hideAttachmentBar();
            ccRecipientTextView.setVisibility(View.GONE);
            ccRecipientFlowLayout.setVisibility(View.VISIBLE);
            // Under SM9 cnooc the Cc plus icon stays hidden; otherwise it shows only with the
            // contact module.
            if (Sm9Login.isCnooc()) {
                ccRecipientPlusImageView.setVisibility(View.GONE);
            } else {
                ccRecipientPlusImageView.setVisibility(mMailAccount.isContactModule() ? View.VISIBLE : View.GONE);
            }
            ccRecipientEditText.requestFocus();
        }

        public void focusBccRecipient() {
            hideAttachmentBar();
            bccRecipientTextView.setVisibility(View.GONE);
            bccRecipientFlowLayout.setVisibility(View.VISIBLE);
            if (Sm9Login.isCnooc()) {
                bccRecipientPlusImageView.setVisibility(View.GONE);
            } else {
                bccRecipientPlusImageView.setVisibility(mMailAccount.isContactModule() ? View.VISIBLE : View.GONE);
            }
            bccRecipientEditText.requestFocus();
        }

        /**
         * Shows the row and expands it at once, so it starts ready for typing.
         */
        public void showCcRecipientRow() {
            ccRecipientRowLinearLayout.setVisibility(View.VISIBLE);
            focusCcRecipient();
        }

        public void showBccRecipientRow() {
            bccRecipientRowLinearLayout.setVisibility(View.VISIBLE);
            focusBccRecipient();
        }

        /**
         * Example: five recipients format the count string with 5; none gives the "no contact"
         * text.
         */
        private String getShortSelectedHint(List<BaseContact> selectedRecipients) {
            if (selectedRecipients.size() > 0) {
                return String.format(getString(R.string.mc_mail_choosed_these_contact), selectedRecipients.size());
            } else {
                return getString(R.string.mc_no_selected_contact_yet);
            }
        }

        private String getShortSelectedPhoneHint(List<String> phones) {
            if (phones.size() > 0) {
                return String.format(getString(R.string.mc_mail_choosed_these_phone), phones.size());
            } else {
                return getString(R.string.mc_no_selected_phone_yet);
            }
        }

        /**
         * Joins display names with ", ", e.g. "A, B"; an empty list gives the "no contact" text.
         */
        private String getSelectedHint(List<BaseContact> selectedRecipients) {
            if (selectedRecipients.size() > 0) {
                StringBuilder selectedRecipientBuilder = new StringBuilder();
                for (BaseContact recipient : selectedRecipients) {
                    if (selectedRecipientBuilder.length() == 0) {
                        selectedRecipientBuilder.append(recipient.getDisplayName());
                    } else {
                        selectedRecipientBuilder.append(", " + recipient.getDisplayName());
                    }
                }
                return selectedRecipientBuilder.toString();
            } else {
                return getString(R.string.mc_no_selected_contact_yet);
            }
        }

        /**
         * Same joining as getSelectedHint, applied to phone strings.
         */
        private String getSelectedPhoneHint(List<String> selectedPhones) {
            if (selectedPhones.size() > 0) {
                StringBuilder selectedRecipientBuilder = new StringBuilder();
                for (String phone : selectedPhones) {
                    if (selectedRecipientBuilder.length() == 0) {
                        selectedRecipientBuilder.append(phone);
                    } else {
                        selectedRecipientBuilder.append(", " + phone);
                    }
                }
                return selectedRecipientBuilder.toString();
            } else {
                return getString(R.string.mc_no_selected_phone_yet);
            }
        }
    }

    /**
     * Popup under a tapped chip showing its address: Delete removes that chip, tapping the text
     * opens the contact page, and dismissing refocuses the row input and resets the arrow.
     */
    class MailFullInfoPopWin extends PopupWindow {

        private final int ARROW_OFFSET_DP = 8;
        private final int mArrowOffSet = (int)dp2px(ARROW_OFFSET_DP);

        private int mAnchorViewLeft;
        /**
         * Set by setAnchorViewLeft and cleared by the first pre-draw, so the arrow moves once per
         * showing.
         */
        private boolean mFirstLayout;

        private View mContentView;
        private View mTriangle;
        private View mRootLayout;
        private TextView mTextView;

        private ViewTreeObserver mViewTreeObserver;
        // On the first draw after a new anchor, moves the arrow so that it points at the anchor view
        private ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Moves the arrow to the chip's left edge and returns false to skip this frame, so
                // the next draw shows the new position. Example: arrow at x 102 with margin 22 and
                // chip at 300 gives margin 220, placing the arrow at 300.
                if (mFirstLayout) {
                    int[] xy = new int[2];
                    mTriangle.getLocationOnScreen(xy);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTriangle.getLayoutParams();
                    layoutParams.leftMargin = mAnchorViewLeft - xy[0] + mArrowOffSet;
                    mTriangle.setLayoutParams(layoutParams);
                    mRootLayout.requestLayout();
                    mFirstLayout = false;
                    return false;
                } else {
                    return true;
                }
            }
        };

        public MailFullInfoPopWin() {
            super(MailComposeActivity.this);
            mContentView = getLayoutInflater().inflate(R.layout.popwin_email_full_info, null);
            mContentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                        // The tag is read before dismiss, because the dismiss listener sets
                        // mSelectedItemView to null.
                        ViewTagSelectContactItemArg arg = (ViewTagSelectContactItemArg)mSelectedItemView.getTag(R.id.view_tag_key_select_contact_item);
                        mMailFullInfoPopWin.dismiss();
                        switch (arg.mSelectContactType) {
                            case To:
                                recipientViewController.removeToRecipientAt(arg.indexInParent);
                                break;
                            case Cc:
                                recipientViewController.removeCcRecipientAt(arg.indexInParent);
                                break;
                            case Bcc:
                                recipientViewController.removeBccRecipientAt(arg.indexInParent);
                                break;
                        }
                        return true;
                    }

                    return false;
                }
            });

            setBackgroundDrawable(new BitmapDrawable());
            setContentView(mContentView);
            setFocusable(true);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mTextView = mContentView.findViewById(R.id.full_email_info_tv);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemTool.hideKeyBoard(getContentView().getWindowToken());
                    // Opens the contact page for the tapped chip's address, then closes the popup.
                    if (mSelectedItemView != null) {
                        ViewTagSelectContactItemArg arg = (ViewTagSelectContactItemArg)mSelectedItemView.getTag(R.id.view_tag_key_select_contact_item);
                        BaseContactManager.getInstance().actionContactInfoPage(MailComposeActivity.this, arg.email);
                    }
                    mMailFullInfoPopWin.dismiss();
                }
            });

            mTriangle = mContentView.findViewById(R.id.triangle_iv);
            mViewTreeObserver = mTriangle.getViewTreeObserver();
            mViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
            mRootLayout = mContentView.findViewById(R.id.root_ll);

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Focus goes back to the input of the row the chip came from, and the arrow
                    // margin returns to its base offset so the next measurement starts from a
                    // known place.
                    if (mSelectedItemView != null) {
                        ViewTagSelectContactItemArg arg = (ViewTagSelectContactItemArg)mSelectedItemView.getTag(R.id.view_tag_key_select_contact_item);
                        switch (arg.mSelectContactType) {
                            case To:
                                toRecipientEditText.requestFocus();
                                break;
                            case Cc:
                                ccRecipientEditText.requestFocus();
                                break;
                            case Bcc:
                                bccRecipientEditText.requestFocus();
                                break;
                        }
                    }
                    mSelectedItemView = null;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTriangle.getLayoutParams();
                    layoutParams.leftMargin = mArrowOffSet;
                    mTriangle.setLayoutParams(layoutParams);
                }
            });
        }
        
        public void setFullEmailInfo(String text) {
            mTextView.setText(text);
        }

        public void setAnchorViewLeft(int left) {
            mAnchorViewLeft = left;
            mFirstLayout = true;
            // An observer can stop being alive once the view moves to another window, so a fresh
            // one is fetched and the listener added again.
            if (mViewTreeObserver == null || !mViewTreeObserver.isAlive()) {
                mViewTreeObserver = mTriangle.getViewTreeObserver();
                mViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
            }
        }
    }
}
