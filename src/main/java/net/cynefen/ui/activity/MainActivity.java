/*
 * Runs the app's main screen: a bottom bar of up to five tabs plus a folder drawer, with toolbar
 * buttons that change with the selected tab. Each tab is a fragment keyed by one character: 'a' is
 * the mail list, 'c' contacts, 's' settings, 'd' cloud disk and 'l' calendar. The account's
 * tab-order string drives the layout. mFragments holds one fragment per character in the same
 * positions, mCurFragmentIndex points into both, and the footer views follow the same order.
 * initData sets the per-account base URLs, starts the server fetches and builds the tabs; an
 * account switch repeats this through reLoadAccount. Long-pressing a tab icon lets it be dragged
 * onto another tab to swap their places, and the new order is saved on the account.
 */
package net.cynefen.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelvora.push.Push;
import com.google.common.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.cloudcontact.ui.CloudContactFragment;
import com.net.eyou.contactdata.ui.fragment.GroupedListFregment;
import com.net.eyou.contactdata.util.GsonUtils;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;
import com.wenld.downloadutils.DownloadUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cnpc.com.cn.umail.R;
import net.cynefen.MailChatApplication;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.account.ServerMapRes;
import net.cynefen.ares.account.StructEvent;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.VmailApplication;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.constant.GlobalConstants;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.drag.ViewDragHelper;
import net.cynefen.ares.framework.drag.ViewDragWare;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.mail.MailUnreadCountAware;
import net.cynefen.ares.framework.mail.MailUnreadCountNotifier;
import net.cynefen.ares.framework.mail.MainActivityAbilityForMail;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.ui.guide.component.ChangeAccountGuide;
import net.cynefen.ares.framework.ui.guide.component.DragGuide;
import net.cynefen.ares.framework.ui.guide.component.MailFolderOpenGuide;
import net.cynefen.ares.framework.util.DensityUtil;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.LanguageUtil;
import net.cynefen.ares.framework.util.MiuiRomUtils;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.Rom;
import net.cynefen.ares.framework.util.SpUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.BadgeView;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.guideview.GuideBuilder;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.BaseMailListener;
import net.cynefen.ares.mail.http.mailwithdraw.MailUrls;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.notification.MailNotificationManager;
import net.cynefen.ares.mail.notification.PushMailAware;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailSearchActivity;
import net.cynefen.ares.mail.ui.activity.SelectFolderActivity;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ares.mail.util.DeleteEmail;
import net.cynefen.ares.upgrade.UpgradeManager;
import net.cynefen.caldav.helpers.CalDavDownload;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.http.DiscProtocol;
import net.cynefen.ecloud.ui.fragment.HomeFragment;
import net.cynefen.gesture.GesturePasswordManager;
import net.cynefen.http.HttpUrls;
import net.cynefen.ui.brocast.ScreenOnReceiver;
import net.cynefen.ui.fragment.SettingFragment;
import net.cynefen.ui.upgrade.MailChatUpgradeHelper;
import net.cynefen.ui.view.MainDragCanvasView.MainDragCanvasView;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the mail list through MainActivityAbilityForMail, which covers the send-progress icon, the
 * edit-mode toolbar, the folder picker and the bottom bar. It also receives unread counts and
 * push-mail events, and it disables the folder button while a delete is running.
 */
public class MainActivity extends BaseActivity implements MainActivityAbilityForMail, MailUnreadCountAware, BaseContactManager.MainPage, PushMailAware, DeleteEmail {
    final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Assigned to the newest instance in onCreate, so other code can reach the current main screen
     * statically.
     */
    public static MainActivity sInstance;
    /**
     * Intent extra keys that onResume reads. TAG_NOTIFY_MAIN_FLAG with the value 1 marks a launch
     * from an intent built by actionNotifyMainForIntent.
     */
    private static final String TAG_IS_LOGIN_FLAG = "cn.mailchat.is_longin";
    private static final String TAG_IS_CHECK_ACCOUNT_PROMPT_FLAG = "cn.mailchat.is_check_account_prompt";
    private static final String TAG_NOTIFY_MAIN_FLAG = "cn.mailchat.notify_into_main";
    private static final String TAG_NOTIFY_MAIN_TAB = "cn.mailchat.notify_into_main_tab";
    /**
     * Request code for SelectFolderActivity; onActivityResult passes that result on to the mail
     * list fragment.
     */
    public final static int REQUEST_CONDE_SELECT_FOLDER = 30001;

    /**
     * Request code for the camera permission that is asked for before the scan screen opens from
     * the settings tab.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 12212;

    /**
     * Extra key for the folder that a notification launch should open; onResume resolves it
     * through the folder drawer.
     */
    private static final String TAG_NOTIFY_MAIN_FOLDER = "cn.mailchat.notify_into_main_folder";
    private static final String ACTION_ACCOUNT_UUID = "cn.mailchat.account_uuid";

    /**
     * Fragment tags let initFragments find a fragment that the FragmentManager restored after
     * recreation, so a second copy is not added.
     */
    private static final String Fragment_Tag_MailListFragment = "Fragment_Tag_MailListFragment";
    private static final String Fragment_Tag_ContactsFragment = "Fragment_Tag_ContactsFragment";
    private static final String Fragment_Tag_SettingFragment = "Fragment_Tag_SettingFragment";
    private static final String Fragment_Tag_ConversationListFragment = "Fragment_Tag_ConversationListFragment";
    private static final String Fragment_Tag_DiskFragment = "Fragment_Tag_DiskFragment";
    private static final String Fragment_Tag_CalFragment = "Fragment_Tag_CalFragment";
    private static final String Fragment_Tag_FolderListFragment = "Fragment_Tag_FolderListFragment";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
     */
    private final long CHECK_USER_AUTH_DURATION = 24 * 60 * 60 * 1000;

    /**
     * Length in ms of the slide animation when two tabs swap places during a drag.
     */
    private static int tabMenuAnimDuration = 500;
    /**
     * Radius in pixels: a dragged tab swaps with another tab once the finger comes within this
     * distance of that tab's centre.
     */
    private static int tabMenuCloseDis = 100;
    private LinearLayout footContainer;
    private TextView tabTextViewMail;
    private TextView tabTextViewContact;
    private TextView tabTextViewSetting;
    private TextView tabTextViewDisk;
    private TextView tabTextViewCal;
    private View menuMail;
    private View menuContact;
    private View menuSetting;
    private View menuDisk;
    private View menuCal;
    private ImageView tabImgMail;
    private ImageView tabImgContact;
    private ImageView tabImgSetting;
    private ImageView tabImgdisk;
    private ImageView tabImgcal;
    /**
     * Maps each tab character to its footer view. rebuildBottomTabs fills it, and getMenu reads it
     * during drags and when sorting the footer.
     */
    private Map<Character, View> tabMenuMap = new HashMap<>();
    private MainDragCanvasView canvasView;
    /**
     * Characters of the tabs touched in the current drag. A touch on a different tab clears the
     * set and leaves drag handling.
     */
    private Set<Character> touchMenuSet = new HashSet<>();
    private ContactManager mContactManager;

    private TabMenuLongClickListener tabMenuLongClickListener;
    private CircleImageView mAccountAvatar;
    private TextView mAccountName, mAccountEmail,mAccountSize;
    private DrawerLayout mFolderDrawer;
    /**
     * Set by a long press on any tab icon. While it is true, tab clicks are ignored and touches on
     * tab icons drag the tab.
     */
    boolean readyForDrag = false;
    /**
     * Stays true until the first drag event of a gesture copies order into newOrder; finishDrag
     * sets it back to true.
     */
    boolean firstTouch = true;
    private boolean mIsShowWorkSpaceBackBtn = false;
    private LayoutInflater layoutInflater;

    private View mMaskView;
    private View mLayoutError;
    private TextView mTextViewConnectErrorMsg;
    private TextView mTextViewConnectErrorSubMsg;
    private TextView mTextViewNetSetting;
    private FrameLayout mFragmentContainer;
    /**
     * Files that the disk fragment reported as checked; the toolbar's right button sends them to
     * the download list.
     */
    private List<FileList.DataBean> downlist;

    private AccountManager mAccountManager;
    private AccountManagerListener mAccountManagerListener;
    private Account mAccount;
    private NetWorkReceiver networkReceiver;
    private MailManager mMailManager;//接口管理类(邮件接口集成类)
    private MailListener mMailListener;
    private FolderListFragment mFolderListFragment;//文件夹侧拉目录

    /**
     * Registered in initData for the disk-check and contact-fragment actions, and unregistered in
     * onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new DiskBroadcastReceiver();
    private MailBadgeDragImpl mMailBadgeDragImpl = new MailBadgeDragImpl();

    private ImageView mSendMailIcon;
    private ProgressBar mSendMailProgressBar;


    private BadgeView mBadgeMail;
    private LinearLayout bottomBar;

    /**
     * Called by the mail list around a delete. The toolbar folder button is disabled until
     * finishDelete enables it again.
     */
    @Override
    public void startDelete() {
        layoutMenuLeftDrawer.setEnabled(false);
    }

    @Override
    public void finishDelete() {
        layoutMenuLeftDrawer.setEnabled(true);
    }

    private DragGuide dragGuide;
    private ChangeAccountGuide changeAccountGuide;
    private MailFolderOpenGuide mailFolderOpenGuide;

    /**
     * Starts the main screen in a new task. FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK
     * removes any activities already in that task, such as login screens.
     */
    public static void actionMainforadd(Context context, boolean isLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAG_IS_LOGIN_FLAG, isLogin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen in the caller's task and stores whether it follows a login.
     */
    public static void actionMain(Context context, boolean isLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAG_IS_LOGIN_FLAG, isLogin);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen so that its next onResume runs checkAccountPrompt.
     */
    public static void actionMainByPrompt(Context context, boolean isCheckAccountPrompt) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAG_IS_CHECK_ACCOUNT_PROMPT_FLAG, isCheckAccountPrompt);
        context.startActivity(intent);
    }

    /**
     * Opens the main screen with exactly the launch flags the caller passes.
     */
    public static void actionMain(Context context, int flags) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Builds the intent without starting it, for use by a notification. onResume sees the flag 1,
     * looks up the uuid extra with getAccountByEmail, makes that account the default if it
     * differs, and opens the tab given by tab.
     */
    public static Intent actionNotifyMainForIntent(Context context, String uuid, char tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAG_NOTIFY_MAIN_FLAG, 1);
        intent.putExtra(TAG_NOTIFY_MAIN_TAB, tab);
        intent.putExtra(ACTION_ACCOUNT_UUID, uuid);
        return intent;
    }

    /**
     * Same as the three-argument form, plus a folder id. onResume looks it up with the folder
     * drawer's getFolderByMaId and switches the mail list to that folder.
     */
    public static Intent actionNotifyMainForIntent(Context context, String uuid, char tab, String folderName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(TAG_NOTIFY_MAIN_FLAG, 1);
        intent.putExtra(TAG_NOTIFY_MAIN_TAB, tab);
        intent.putExtra(TAG_NOTIFY_MAIN_FOLDER, folderName);
        intent.putExtra(ACTION_ACCOUNT_UUID, uuid);
        return intent;
    }

    @Override
    protected int getActionBarCustomView() {
        return R.layout.includ_main_title_menu_bar;
    }

    @Override
    protected int getContentViewLayoutId(Bundle save) {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the contact manager's main page and installs the upgrade helper
        // before onResume runs the first automatic upgrade check.
        sInstance = this;
        BaseContactManager.getInstance().setMainPage(this);
        UpgradeManager.getInstance().init(new MailChatUpgradeHelper());
        // Attaches the folder drawer early, so getMailFolder can resolve folder ids once the
        // fragment's commit has run.
        initFolderListFragment();
        // From here on, unread counts and push-mail events reach this activity; onDestroy releases
        // both registrations.
        MailUnreadCountNotifier.regiester(this);
        MailNotificationManager.regiester(this);
        // If a compose session reports that its edit state should be recovered, the compose screen
        // is reopened with blank arguments.
        if (MailComposeActivity.shouldRecoverEditStatus()) {
            MailComposeActivity.actionStart(this, -1, Mail.Type.NORMAL, null, null, null, null, null, null, null, -1, null);
        }
    }

    private void initFolderListFragment() {
        // Reuses a FolderListFragment restored under its tag. Otherwise a new one is created with
        // the launch intent's extras as arguments and added to the drawer frame with an
        // asynchronous commit.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment fragment = mFragmentManager.findFragmentByTag(Fragment_Tag_FolderListFragment);
        if (null == fragment) {
            mFolderListFragment = new FolderListFragment();
            mFolderListFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(R.id.frame_drawer, mFolderListFragment, Fragment_Tag_FolderListFragment).commit();
        } else {
            mFolderListFragment = (FolderListFragment) fragment;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new extras visible to the onResume that follows, where notification
        // launches are handled.
        setIntent(intent);
    }

    /**
     * change account create new pages
     */
    private void reLoadAccount() {
        // Points the shared base URLs at the new account. resetAllBaseUrl ran just before, so any
        // module this account lacks keeps a null URL.
        if (mAccount.getIsHavemfa()) {
            GlobalConstants.BASE_MFA_URL = mAccount.getMfaurl();
            HttpUrls.setMfaUrl(mAccount.getMfaurl());
        }
        MailUrls.setBaseUrl(mAccount.getmServerUrl());
        if (mAccount.getConfig() != null && mAccount.getConfig().getPushApi() != null) {
            GlobalConstants.BASE_PUSH_URL = mAccount.getConfig().getPushApi();
        }
        // The disk module needs its base URL, its API address and a fresh auth token for each
        // account.
        if (mAccount.getIsDiskModule()) {
            net.cynefen.ecloud.http.HttpUrls.setBaseUrl(mAccount.getmServerUrl());
            GlobalConstants.DISK_BASE_URL = mAccount.getConfig().getDiskApi();
            getDiskAuthToken();
        }
        if (mAccount.getIsContactModule()) {
            GlobalConstants.EMAIL_BASE_URL = mAccount.getmServerUrl();
        }
        if (mAccount.getHas_caldav()) {
            //拉取日历
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CalDavDownload caldavDownlaod = new CalDavDownload(MainActivity.this);
                    caldavDownlaod.run();
                }
            }).start();
        }

        // From here on the steps match initData: the order string is read, then footer, edit
        // buttons and fragments are rebuilt for the new account.
        mMailManager = MailManager.getInstance(this);
        mContactManager = ContactManager.getInstance();
        mAccount.getToken();

        // order must be loaded before initBottomTabs and initFragments, because both walk it
        // character by character.
        order = loadOrder();
        getStructList(mAccount);
        //配置底边栏标题
        initBottomTabs();
        /*初始化邮件编辑状态管理(左右按钮程序初始化)*/
        initForMailListEdit();
        /*初始化各管理器Fragment(邮件，日历，云盘等)*/
        initFragments();
        //设置默认显示界面（必须与initFragments()合用）
        setmCurFragmentIndex(order.indexOf('s'));
        //全局显示邮件主界面
        onChangeAccount(mAccount);
        //默认切换到邮件
        showFragment('s');
        showMailTab();
    }

    //清空之前账户核心URL
    private void resetAllBaseUrl() {
        GlobalConstants.EMAIL_BASE_URL = null;
        GlobalConstants.DISK_BASE_URL = null;
        GlobalConstants.BASE_PUSH_URL = null;
        GlobalConstants.BASE_WEBDAV_URL = null;
        GlobalConstants.BASE_MFA_URL = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume: an upgrade check against the mail config's domain, a refresh of the
        // drawer's account name and avatar, and a reset of notifications for the current account.
        Log.i("autoCheck", "autoCheck === " + MailConfigManager.getInstance().upgradeDomain());
        //自动升级
        UpgradeManager.getInstance().autoCheck(MailConfigManager.getInstance().upgradeDomain());
        //刷新默认账号信息
        refreshAccountInfo();
        // The mail manager reports to this activity only while it is resumed; onPause sets it back
        // to null.
        mMailManager.setMainActivity(this);
        //重新设置联系人通知
        resetAccountNotify();
        // 跳转通知栏作处理
        Intent intent = getIntent();
        // Notification launch. The account extra is looked up as an email, and the default account
        // changes only when that email differs from the current one.
        if (intent != null && intent.getIntExtra(TAG_NOTIFY_MAIN_FLAG, 0) == 1) {
            Account account = mAccountManager.getAccountByEmail(intent.getStringExtra(ACTION_ACCOUNT_UUID));
            if (!mAccount.getEmail().equals(account.getEmail())) {
                this.mAccount = account;
                AccountManager.getInstance(this).setDefaultAccount(mAccount);
            }
            // Falls back to the mail tab 'a' when the intent carries no tab extra.
            showFragment(intent.getCharExtra(TAG_NOTIFY_MAIN_TAB, 'a'));
            String folder = intent.getStringExtra(TAG_NOTIFY_MAIN_FOLDER);
            // A folder extra switches the mail list to that folder, but only when the folder
            // drawer can resolve it; otherwise the tab alone is shown.
            if (!StringUtils.isBlank(folder)) {
                MailAccount selectedAccount = mMailManager.getAccount(mAccount);
                MailFolder mSwitchFolder = getMailFolder(folder);
                if (mSwitchFolder != null) {
                    showMailTab();
                    switchFolder(selectedAccount, mSwitchFolder);
                }
            }
            // Clearing the activity intent makes this branch run only once. The local variable
            // still holds the old intent, so the prompt check below runs in this same resume
            // because isCheckAccountPrompt is now true.
            setIntent(null);
            isCheckAccountPrompt = true;
        }
        // 跳转通知栏作处理结束
        if (intent != null && (intent.getBooleanExtra(TAG_IS_CHECK_ACCOUNT_PROMPT_FLAG, false) || isCheckAccountPrompt)) {
            intent.putExtra(TAG_IS_CHECK_ACCOUNT_PROMPT_FLAG, false);
            isCheckAccountPrompt = false;
            checkAccountPrompt();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops mail events from being delivered to this screen while it is not in the foreground.
        mMailManager.setMainActivity(null);
    }

    @Override
    protected void onDestroy() {
        // The network and screen-on receivers are unregistered through their null-checked helpers.
        unbindStatusReceiver();
        unbindScreenOnReceiver();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the empty catch absorbs that for the disk receiver.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
        // Removes the listeners added in setListener and onCreate, so the singleton managers no
        // longer call back into this destroyed activity.
        mAccountManager.removeCallback(mAccountManagerListener);
        mMailManager.removeMailListener(mMailListener);
        MailUnreadCountNotifier.release(this);
        MailNotificationManager.release(this);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves mail edit mode. Only when no edit mode was active is the task sent to
        // the background; the activity is never finished here.
        boolean moveToBack = true;
        if (isOnMailTab()) {
            MailListFragment mailFragment = (MailListFragment) getFragmentByChar('a');
            if (mailFragment != null) {
                if (mailFragment.getMode() == MailListFragment.Mode.EDIT) {
                    mailFragment.setMode(MailListFragment.Mode.NORMAL);
                    moveToBack = false;
                }
            }
        }
        if (moveToBack) {

            // Sending the app back locks it again: a print password of "suc" resets the print
            // unlock, and an active gesture password is marked locked.
            if (StringUtils.isNotBlank(GlobalPreferences.getPrintPassword())) {
                if (GlobalPreferences.getPrintPassword().equals("suc")) {
                    GlobalPreferences.setPrintUnlock(false);
                }
            }
            if(GesturePasswordManager.getInstance(this).isGesture()){
                GesturePasswordManager.getInstance(this).setGesturePasswordUnlock(false);
            }
            moveTaskToBack(true);//压到后台运行，但并非退出程序
        }
    }

    /**
     * charToIndex returns -1 when order has no mail tab, and -1 never equals a valid current
     * index.
     */
    public boolean isOnMailTab() {
        return charToIndex('a') == getmCurFragmentIndex();
    }

    @Override
    public void initView() {
        mMaskView = findViewById(R.id.mask_fl);
        mAccountAvatar = findViewById(R.id.image_drawer_account_avatar);
        mAccountName = findViewById(R.id.text_drawer_account_name);
        mAccountEmail = findViewById(R.id.text_drawer_account_email);
        mAccountSize = findViewById(R.id.text_drawer_account_size);
        mFolderDrawer = findViewById(R.id.drawer_layout);
        mSendMailProgressBar = findViewById(R.id.progress_send_mail);
        mSendMailIcon = findViewById(R.id.icon_paper_airplane);
        mLayoutError = findViewById(R.id.layout_net_error);
        mTextViewConnectErrorMsg = findViewById(R.id.tv_connect_error_msg);
        mTextViewConnectErrorSubMsg = findViewById(R.id.tv_connect_error_sub_msg);
        mTextViewNetSetting = findViewById(R.id.textView_net_setting);
        mFragmentContainer = findViewById(R.id.main_fragment_container);
    }

    @Override
    public void initData() {
        // The default account is read first, because every step below depends on it. It is also
        // registered as a push tag under its email.
        mAccountManager = AccountManager.getInstance(this);
        mAccount = mAccountManager.getDefaultAccount();
        Push.register();
        Push.addTag(mAccount.getEmail());
        // Builds the quota line only when both the used and the total size are present as text;
        // otherwise the line is left empty.
        if(StringUtils.isNotBlank(mAccount.getUseMailSize())&&StringUtils.isNotBlank(mAccount.getMailSize())) {
            Double useMailSize = Double.valueOf(mAccount.getUseMailSize());
            Double mailSize = Double.valueOf(mAccount.getMailSize());
            Double aDouble = useMailSize / mailSize;
            double percent = aDouble * 100;
            // A floor of 0.01 keeps a tiny or zero usage from showing as 0 or in exponent
            // notation. For example, 0 used gives 0.0, which is raised to 0.01 and shown as 0.01%.
            if (percent < 0.01) {
                percent = 0.01;
            }
            String percentString = String.valueOf(percent);
            String formatString=getResources().getString(R.string.mail_size_context);
            // Longer strings are cut two digits after the dot, without rounding. For example, 50
            // used of 300 gives 16.666666666666664, which becomes 16.66%; 1 of 4 gives 25.0, which
            // is only four characters and is shown as 25.0%.
            if(percentString.length()>4){
                int index=percentString.indexOf(".");
                String s = percentString.substring(0, Math.min(index + 3, percentString.length()));
                String formatText=String.format(formatString,mAccount.getMailSize(),mAccount.getUseMailSize(),s+"%");
                mAccountSize.setText(formatText);
            }else {
                String formatText=String.format(formatString,mAccount.getMailSize(),mAccount.getUseMailSize(),percentString+"%");
                mAccountSize.setText(formatText);
            }

        }else {
            mAccountSize.setText("");
        }

        // The server fetches start here. Each one answers on its own callback, so their results
        // can arrive in any order and after the UI below is built.
        getSmtpSetting(mAccount);
        getAllDomainlist();

        getSensitiveWord();// 获取敏感词
        getPersonalInfo(mAccount);

        // Unlike reLoadAccount, this sets the MFA URL whatever getIsHavemfa returns.
        GlobalConstants.BASE_MFA_URL = mAccount.getMfaurl();
        //注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CHECK_TRUE");
        filter.addAction("ACTION_CHECK_TRUE_ZERO");
        filter.addAction(GroupedListFregment.GROUPFRAGMENT);
        filter.addAction(CloudContactFragment.CLOUDFRAFMENT);
        // Only senders holding the "net.cynefen.disksend" permission can deliver these actions to the
        // disk receiver.
        registerReceiver(broadcastReceiver, filter, "net.cynefen.disksend", null);
        MailUrls.setBaseUrl(mAccount.getmServerUrl());

        if (mAccount.getConfig() != null && mAccount.getConfig().getPushApi() != null) {
            GlobalConstants.BASE_PUSH_URL = mAccount.getConfig().getPushApi();
        }
        // the mail push binding: the vendor push id bound to the account at its push API
        eyou.net.push.PushManager.getInstance(this).registerPush();

        // The download database is initialised only here, on first creation, and not again on an
        // account switch.
        if (mAccount.getIsDiskModule()) {
            //初始化下载
            DownloadUtils.initDataBase(this);
            net.cynefen.ecloud.http.HttpUrls.setBaseUrl(mAccount.getmServerUrl());
            GlobalConstants.DISK_BASE_URL = mAccount.getConfig().getDiskApi();
            getDiskAuthToken();//直接调用获取云盘秘钥
        }
        if (mAccount.getIsContactModule()) {
            GlobalConstants.EMAIL_BASE_URL = mAccount.getmServerUrl();
        }
        if (mAccount.getHas_caldav()) {
            //拉取日历
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final CalDavDownload caldavDownlaod = new CalDavDownload(MainActivity.this);
                    caldavDownlaod.run();
                }
            }).start();
        }
        mMailManager = MailManager.getInstance(this);
        mContactManager = ContactManager.getInstance();
        mAccount.getToken();

        // Same build order as reLoadAccount: read the order, build the footer, the edit buttons
        // and the fragments, then show the account.
        order = loadOrder();
        getStructList(mAccount);
        //配置底边栏标题
        initBottomTabs();
        /*初始化邮件编辑状态管理(左右按钮程序初始化)*/
        initForMailListEdit();
        /*初始化各管理器Fragment(邮件，日历，云盘等)*/
        initFragments();
        //全局显示邮件主界面
        onChangeAccount(mAccount);
        // 显示邮件标题配置工具条标题ToolBar
        updateViewOnSelectedTabChanged();

        // The network and screen-on receivers are registered last, and both are unregistered in
        // onDestroy.
        bindStatusReceiver();
        registerScreenOnReceiver();
        initReceiveNewMessageTitle();

    }


    private ScreenOnReceiver mScreenOnReceiver;
    private void registerScreenOnReceiver() {
        // The receiver is built with the account that is current at creation; it is not rebuilt
        // when the account changes.
        mScreenOnReceiver = new ScreenOnReceiver(mAccount);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenOnReceiver,intentFilter);
    }

    private void unbindScreenOnReceiver() {
        if (mScreenOnReceiver != null) {
            unregisterReceiver(mScreenOnReceiver);
            mScreenOnReceiver = null;
        }
    }

    @Override
    public void setListener() {
        // Taps on the network error bar's settings link are handled by onClick.
        mTextViewNetSetting.setOnClickListener(this);
        mAccountManagerListener = new AccountManagerListener() {
            @Override
            public void changeAccount(Account newDefaultAccount) {
                // changeAccount may arrive on any thread, so the whole reload is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //先置空所有URL
                        resetAllBaseUrl();
                        resetAccountNotify();
                        Log.i("changeAccount", "首页切换" + newDefaultAccount.getEmail());
                        // mAccount is replaced by the manager's own account object, looked up by
                        // the new default account's email.
                        MainActivity.this.mAccount = mAccountManager.getAccountByEmail(newDefaultAccount.getEmail());
                        Log.i("changeAccount", "首页切换完成" + mAccount.getEmail());
                        getSmtpSetting(mAccount);
                        getPersonalInfo(mAccount);

                        // reLoadAccount rebuilds the tabs and fragments for mAccount, so it has to
                        // run after the assignment above.
                        reLoadAccount();
                        refrshSettingFragment(mAccount);//刷新设置界面全局变量参数
                    }
                });
            }

            /**账号删除处理*/
            @Override
            public void deleteAccount(Account account) {
                // A deleted account is also removed from the mail manager through onDeleteAccount.
                super.deleteAccount(account);
                onDeleteAccount(account);
            }

            /**同步账号信息*/
            @Override
            public void syncUserInfoSuccess(Account account) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            /**更新账号头像*/
            @Override
            public void updateUserAvatarSuccess(Account account) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        };
        // Registered here and removed in onDestroy, as is the mail listener below.
        mAccountManager.addCallback(mAccountManagerListener);

        mMailListener = new MailListener();
        mMailManager.addMailListener(mMailListener);


        //文件夹侧拉菜单
        mFolderDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens, the folder list is told through open().
                mFolderListFragment.open();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    private void configureMenu() {
        // Leaving edit mode first restores the mail toolbar buttons and the bottom bar; the switch
        // below then sets the buttons for the current tab.
        cancelEditMailList();
        char tabChar = order.charAt(getmCurFragmentIndex());
        // Per tab: mail shows folder, search and compose; contacts shows none; settings shows only
        // scan; disk shows none; calendar shows the view switch and a sync button.
        switch (tabChar) {
            case 'a':
                setLeftDrawerMenuVisibilityAddText(true, R.mipmap.toolbar_icon_menu_folder, "");
                setRightSearchMenuVisibility(true, R.mipmap.toolbar_icon_actionbar_search);
                setRightOtherMenuVisibilityAddText(true, R.mipmap.toolbar_icon_action_bar_send_mail, "");
                break;
            case 'c':
                setLeftDrawerMenuVisibility(false, -1);
                setRightSearchMenuVisibility(false, R.mipmap.toolbar_icon_actionbar_search);
                setRightOtherMenuVisibility(false, R.mipmap.toolbar_icon_tab_create_chating);
                break;
            case 's':
                setLeftDrawerMenuVisibility(false, -1);
                setRightSearchMenuVisibility(false, -1);
                setRightOtherMenuVisibility(true, R.mipmap.scan);
                break;
            case 'd':
                setLeftDrawerMenuVisibility(false, -1);
                setRightSearchMenuVisibility(false, -1);
                setRightOtherMenuVisibility(false, -1);
                break;
            case 'l':
                setLeftDrawerMenuVisibility(true, R.mipmap.toolbar_icon_tab_changecaldav);
                setRightSearchMenuVisibility(false, -1);
                setRightOtherMenuVisibility(true, R.mipmap.toolbar_icon_tab_loading);
                break;
        }
    }


    private void onChangeAccount(Account account) {
        // The drawer name falls back from the nickname, to the contact's display name, to the text
        // before '@' in the email. The avatar is drawn from that name and the email.
        setToolBarTitle(getSelectedTabTitle());
        //头像及数据显示
        String emial = account.getEmail();
        String name = account.getNickName();
        BaseContact contact = ContactManager.getInstance().getContact(emial, emial);
        if (contact == null) {
            contact = ContactManager.getInstance().buildTempContact(emial);
        }
        if (name == null || name.length() == 0) {
            name = contact.getDisplayName();
        }
        if (name == null || name.length() == 0) {
            name = emial.split("@")[0];
        }
        mAccountAvatar.setImageDrawable(CircleImageView.createTextDrawable(emial, name));
        mAccountName.setText(name);
        mAccountEmail.setText(emial);
        //切换到该账号的收件箱
        MailAccount mailSelectedAccount = mMailManager.getAccount(account);
        MailFolder mSwitchFolder = mMailManager.getDefaultFolder(mailSelectedAccount, MailFolder.Type.INBOX);
        mMailManager.onSwitch(mailSelectedAccount, mSwitchFolder, true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewOnSelectedTabChanged();
            }
        });

    }

    private void refreshAccountInfo() {
        // Returns early before initData has set the account and manager. Otherwise the nickname is
        // read from the manager's stored account, not from mAccount.
        if (mAccount == null || mAccountManager == null) {
            return;
        }
        Account account = mAccount;
        String emial = account.getEmail();
        String name = mAccountManager.getAccountByEmail(emial).getNickName();
        BaseContact contact = ContactManager.getInstance().getContact(emial, emial);
        if (contact == null) {
            contact = ContactManager.getInstance().buildTempContact(emial);
        }
        if (name == null || name.length() == 0) {
            name = contact.getDisplayName();
        }
        if (name == null || name.length() == 0) {
            name = emial.split("@")[0];
        }
        mAccountAvatar.setImageDrawable(CircleImageView.createTextDrawable(emial, name));
        mAccountName.setText(name);
        mAccountEmail.setText(emial);
    }

    //账号删除处理
    private void onDeleteAccount(Account account) {
        // Forwards the deletion to the mail manager, using the mail account that matches this
        // account.
        MailAccount mailAccount = mMailManager.getAccount(account);
        mMailManager.onDelete(mailAccount);
    }

    @Override
    public void totalUnreadCount(int count) {
    }

    @Override
    public void folderUnreadCount(long folderId, int unreadCount) {
        // Counts for folders other than the one on show are ignored. Above 99 the badge shows 99+
        // and the launcher badge gets 0: for example, 150 shows 99+ and sends 0, while 42 shows
        // and sends 42.
        if (isShowingThisFolder(folderId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (unreadCount > 0) {
                        mBadgeMail.setText(unreadCount > 99 ? "99+" : "" + unreadCount);
                        mBadgeMail.show();
                        if (Rom.isEmui()) {
                            huaweiShortCut(unreadCount > 99 ? 0 : unreadCount);
                        }
                    } else {
                        mBadgeMail.setText("");
                        mBadgeMail.hide();
                    }
                }
            });
        }
    }

    /**
     * Sends the count to a launcher badge content provider, together with this package and its
     * launch activity class. Any exception, such as a missing launch intent, is logged and
     * ignored.
     */
    private void huaweiShortCut(int count) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", getApplicationContext().getPackageName());
            bunlde.putString("class", getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()).getComponent().getClassName());
            bunlde.putInt("badgenumber", count);
            getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("huaweiShortCut", e.getLocalizedMessage());
        }
    }

    private boolean isShowingThisFolder(long folderId) {
        // False while no mail fragment exists. Otherwise it compares with the mail manager's
        // current folder id.
        MailListFragment mailFragment = (MailListFragment) getFragmentByChar('a');
        if (mailFragment == null) {
            return false;
        }

        MailFolder curFolder = mMailManager.getCurrentFolder();
        return curFolder != null && curFolder.getId() == folderId;

    }

    @Override
    public void onPushMail(final Account account) {//来新邮件更改切换账号标题状态

        // Posted to the UI thread because push mail can arrive on any thread. A null account is
        // ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    return;
                }
                // For the current account, only an open inbox is refreshed; other folders are left
                // as they are.
                if (account.getEmail().equals(mAccount.getEmail())) {
                    // the new mail shows in the open inbox
                    MailListFragment mailFragment = (MailListFragment) getFragmentByChar('a');
                    MailFolder folder = mMailManager.getCurrentFolder();
                    if (mailFragment != null && folder != null && folder.getType() == MailFolder.Type.INBOX) {
                        mailFragment.refresh(false);
                    }
                } else {
                    // Mail for another account sets that account's new-mail flag, which
                    // checkAccountPrompt reads later.
                    setViewVisibility(mImgotherAccountUnread, View.GONE);
                    if (!account.getIsReceiveNewNotify()) {
                        account.setIsReceiveNewNotify(true);
                    }
                }
            }

        });

    }

    private void updateViewOnSelectedTabChanged() {
        // Does nothing until an order string is loaded.
        if (StringUtils.isBlank(order)) {
            return;
        }
        // An index past the end is pulled back to the last tab. For example, index 5 with order
        // "acsd" becomes 3.
        if (getmCurFragmentIndex() >= order.length()) {
            setmCurFragmentIndex(order.length() - 1);
        }
        char tabChar = order.charAt(getmCurFragmentIndex());
        // Every icon and label is reset to its normal look before the selected one is highlighted.
        tabImgMail.setImageResource(R.drawable.icon_tab_mail_n);
        tabImgContact.setImageResource(R.drawable.icon_tab_contact_n);
        tabImgSetting.setImageResource(R.drawable.icon_tab_setting_n);
        tabImgdisk.setImageResource(R.drawable.icon_tab_disk_n);
        tabImgcal.setImageResource(R.drawable.icon_tab_caldav_n);
        tabTextViewMail.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_normal));
        tabTextViewContact.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_normal));
        tabTextViewSetting.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_normal));
        tabTextViewDisk.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_normal));
        tabTextViewCal.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_normal));

        // Turns off badge dragging everywhere; the case for 'a' turns it back on, so the badge can
        // be dragged only on the mail tab.
        ViewDragHelper.recover(mBadgeMail);

        switch (tabChar) {
            case 'a':
                showMoreAccountsArrow(false);
                tabImgMail.setImageResource(R.drawable.icon_tab_mail_p);
                tabTextViewMail.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_selected));
                ViewDragHelper.makeViewDragable(mBadgeMail, mMailBadgeDragImpl);
                break;
            case 'c':
                showMoreAccountsArrow(false);
                tabImgContact.setImageResource(R.drawable.icon_tab_contact_p);
                tabTextViewContact.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_selected));
                break;
            case 's':
            {
                showMoreAccountsArrow(false);
                tabImgSetting.setImageResource(R.drawable.icon_tab_setting_p);
                tabTextViewSetting.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_selected));
                break;
            }
            case 'd': {
                showMoreAccountsArrow(false);
                tabImgdisk.setImageResource(R.drawable.icon_tab_disk_p);
                tabTextViewDisk.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_selected));
                break;
            }

            case 'l':
                showMoreAccountsArrow(false);
                tabImgcal.setImageResource(R.drawable.icon_tab_caldav_p);
                tabTextViewCal.setTextColor(this.getResources().getColor(R.color.main_bottom_bar_tv_selected));

                break;
        }
        try {

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < mFragments.size(); i++) {
                char _tabChar = order.charAt(i);
                Fragment fragment = mFragments.get(i);
                if (_tabChar == tabChar) {
                    mFragmentTransaction.show(fragment);
                } else {
                    mFragmentTransaction.hide(fragment);
                }
            }
            mFragmentTransaction.commitNow();
        } catch (Exception e) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < mFragments.size(); i++) {
                char _tabChar = order.charAt(i);
                Fragment fragment = mFragments.get(i);
                if (_tabChar == tabChar) {
                    mFragmentTransaction.show(fragment);
                } else {
                    mFragmentTransaction.hide(fragment);
                }
            }
            mFragmentTransaction.commitNowAllowingStateLoss();
        }
        String title = "";
        //toolBar标题头显设置
        if (tabChar == 'a') {
            mFolderDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            MailFolder currentFolder = mMailManager.getCurrentFolder();
            if (currentFolder != null) {
                title = currentFolder.getName();
            }
            if ("Notice".equals(title)) {
                title = getString(R.string.mc_notice_folder_name);
            }
        } else if (tabChar == 'c') {
            mFolderDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            title = MainTab.charTagToTab(tabChar).getTitle();
        } else {
            mFolderDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            title = MainTab.charTagToTab(tabChar).getTitle();
        }

        if (isContactTab()) {
            setViewVisibility(mConnectStateProgressBar, View.GONE);
            setToolBarTitle(title);
        } else {
            setViewVisibility(mConnectStateProgressBar, View.GONE);
            setToolBarTitle(title);
        }
        // The toolbar is configured last, after the fragment and title are settled.
        configureMenu();//配置工具条

    }

    private String getSelectedTabTitle() {
        // Like updateViewOnSelectedTabChanged, an index past the end reads the last tab, but here
        // the stored index is not changed.
        if (order == null) {
            return "";
        }
        char tabChar = 'a';
        if (getmCurFragmentIndex() >= order.length()) {
            tabChar = order.charAt(order.length() - 1);
        } else {
            tabChar = order.charAt(getmCurFragmentIndex());
        }
        return MainTab.charTagToTab(tabChar).getTitle();
    }

    private void readyForDragHint() {
        // Tints the footer to show that drag mode is on; unreadyDragHint restores it.
        footContainer.setBackgroundColor(getResources().getColor(R.color.foot_container_bg_drag));
    }

    private void unreadyDragHint() {
        footContainer.setBackgroundColor(getResources().getColor(R.color.foot_container_bg_normal));
    }

    private String loadOrder() {//获取存储的order次序值
        // The order is a string of tab characters stored on the account, for example "acsdl", read
        // through getMainTabMenuShowOrder.
        if (mAccount != null) {
            return mAccount.getMainTabMenuShowOrder();
        }
        return mAccount.getDefaultSetorder();
    }

    private void saveOrder(String tabOrder) {//存储order次序到本地
        // Saved on the account, so each account keeps its own tab order.
        if (mAccount != null) {
            mAccount.saveMainTabMenuShowOrder(tabOrder);
        }
    }

    /**
     * order is the applied tab order. newOrder is the working copy that a drag changes until
     * finishDrag applies it.
     */
    private String order;
    private String newOrder;

    private void rebuildBottomTabs(String newOrder) {
        // Does nothing before initBottomTabs has found the footer.
        if (footContainer == null) {
            return;
        }
        // Fresh views are inflated for all five tabs on every rebuild; only those whose character
        // appears in newOrder are added below.
        layoutInflater = LayoutInflater.from(this);
        menuMail = layoutInflater.inflate(MainTab.MAIL.getResLayout(), footContainer, false);
        menuContact = layoutInflater.inflate(MainTab.CONTACT.getResLayout(), footContainer, false);
        menuSetting = layoutInflater.inflate(MainTab.SETTING.getResLayout(), footContainer, false);
        menuDisk = layoutInflater.inflate(MainTab.DISK.getResLayout(), footContainer, false);
        menuCal = layoutInflater.inflate(MainTab.CALDAV.getResLayout(), footContainer, false);
        tabMenuLongClickListener = new TabMenuLongClickListener();

        tabImgMail = menuMail.findViewById(R.id.main_footbar_mail_img);
        tabImgContact = menuContact.findViewById(R.id.main_footbar_contact_img);
        tabImgSetting = menuSetting.findViewById(R.id.main_footbar_setting_img);
        tabImgdisk = menuDisk.findViewById(R.id.main_footbar_disk_img);
        tabImgcal = menuCal.findViewById(R.id.main_footbar_cal_img);

        tabTextViewMail = menuMail.findViewById(R.id.tv_tab_mail);
        tabTextViewContact = menuContact.findViewById(R.id.tv_tab_contact);
        tabTextViewSetting = menuSetting.findViewById(R.id.tv_tab_setting);
        tabTextViewDisk = menuDisk.findViewById(R.id.tv_tab_disk);
        tabTextViewCal = menuCal.findViewById(R.id.tv_tab_cal);
        tabImgMail.setOnLongClickListener(tabMenuLongClickListener);
        tabImgContact.setOnLongClickListener(tabMenuLongClickListener);
        tabImgSetting.setOnLongClickListener(tabMenuLongClickListener);
        tabImgdisk.setOnLongClickListener(tabMenuLongClickListener);
        tabImgcal.setOnLongClickListener(tabMenuLongClickListener);
        // newOrder starts out as the applied order, so a drag that swaps nothing still applies an
        // unchanged order.
        this.newOrder = newOrder;
        Log.d("---------------排序---------------------", newOrder);
        footContainer.removeAllViews();
        // The map is cleared with the footer, so getMenu returns null for any tab missing from the
        // new order.
        tabMenuMap.clear();

        // Characters are added in string order. An unknown character adds nothing, and a repeated
        // one re-adds the same view.
        for (int i = 0; i < newOrder.length(); i++) {
            char tabChar = newOrder.charAt(i);
            switch (tabChar) {
                case 'a':
                    footContainer.addView(menuMail);
                    tabMenuMap.put('a', menuMail);
                    break;
                case 'c':
                    footContainer.addView(menuContact);
                    tabMenuMap.put('c', menuContact);
                    break;
                case 's':
                    footContainer.addView(menuSetting);
                    tabMenuMap.put('s', menuSetting);
                    break;
                case 'd':
                     footContainer.addView(menuDisk);
                    tabMenuMap.put('d', menuDisk);
                    break;
                case 'l':
                     footContainer.addView(menuCal);
                    tabMenuMap.put('l', menuCal);
                    break;
            }
        }
        // Each icon gets a touch listener for dragging and a click listener for selecting. The
        // touch listener returns false outside drag mode, so clicks still reach the click
        // listener.
        tabImgMail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchMenu('a', v, event);
            }
        });
        TabMenuClickListener menuMailListener = new TabMenuClickListener('a');
        menuMail.setOnClickListener(menuMailListener);
        tabImgMail.setOnClickListener(menuMailListener);

        tabImgContact.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchMenu('c', v, event);
            }
        });
        TabMenuClickListener menuContractListener = new TabMenuClickListener('c');
        menuContact.setOnClickListener(menuContractListener);
        tabImgContact.setOnClickListener(menuContractListener);
        tabImgSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchMenu('s', v, event);
            }
        });

        //设置
        TabMenuClickListener menuSettingListener = new TabMenuClickListener('s');
        menuSetting.setOnClickListener(menuSettingListener);
        tabImgSetting.setOnClickListener(menuSettingListener);
        //网盘
        tabImgdisk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchMenu('d', v, event);
            }
        });
        TabMenuClickListener menuDiskListener = new TabMenuClickListener('d');
        menuDisk.setOnClickListener(menuDiskListener);
        tabImgdisk.setOnClickListener(menuDiskListener);
        //日历
        tabImgcal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchMenu('l', v, event);
            }
        });
        TabMenuClickListener menuCalListener = new TabMenuClickListener('l');
        menuCal.setOnClickListener(menuCalListener);
        tabImgcal.setOnClickListener(menuCalListener);

        // Makes sure the full-screen overlay that draws the dragged tab exists before any drag
        // starts.
        ensureMenuDragViewExist();

        // The badge is recreated on every rebuild and filled from the current folder's unread
        // count; above 99 it shows the large_size string.
        mBadgeMail = newBadageView(tabImgMail, false);
        int unreadCount = getMailUnreadCount();
        if (unreadCount > 0) {
            String status = unreadCount > 99 ? getString(R.string.large_size) : Integer.toString(unreadCount);
            mBadgeMail.setText(status);
            mBadgeMail.show();
        } else {
            mBadgeMail.setText("");
            mBadgeMail.hide();
        }

        ViewDragHelper.makeViewDragable(mBadgeMail, mMailBadgeDragImpl);
    }

    private int getMailUnreadCount() {
        // Returns 0 while the mail fragment does not exist yet, which is the case on the first
        // rebuild before initFragments.
        MailListFragment mailFragment = (MailListFragment) getFragmentByChar('a');
        return mailFragment != null ? mailFragment.getCurFolderUnreadCount() : 0;
    }

    private void ensureMenuDragViewExist() {
        // The overlay is looked up on the decor view by a fixed resource id and added only when
        // missing, so rebuilding the tabs never stacks a second overlay. It stays hidden until a
        // drag starts.
        final ViewGroup decor = (ViewGroup) getWindow().getDecorView();

        int id = getResources().getInteger(R.integer.CanvasViewId_BottomMenu_Drag);
        canvasView = decor.findViewById(id);

        if (canvasView == null) {
            canvasView = new MainDragCanvasView(this);
            id = getResources().getInteger(R.integer.CanvasViewId_BottomMenu_Drag);
            canvasView.setId(id);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            canvasView.setLayoutParams(params);
            canvasView.setVisibility(View.GONE);
            decor.addView(canvasView);
        }
    }

    private void initBottomTabs() {
        // An empty order leaves the footer unbuilt, and the tab views stay unset.
        bottomBar = findViewById(R.id.bottom_bar);
        footContainer = findViewById(R.id.main_footer);
        if (!StringUtils.isEmpty(order)) {
            rebuildBottomTabs(order);
        }
    }

    /**
     * Position of the selected tab in order, which is also its index in mFragments.
     */
    private int mCurFragmentIndex;

    public int getmCurFragmentIndex() {
        return mCurFragmentIndex;
    }


    public void setmCurFragmentIndex(int index) {
        mCurFragmentIndex = index;
    }

    private List<Fragment> mFragments;

    /**
     * For each tab character, a fragment found by its tag is reused; otherwise one is created from
     * MainTab's class. It is added at once with commitNowAllowingStateLoss, so the next tag lookup
     * sees it. A failure for one tab is logged and that tab gets no list entry.
     */
    private void initFragments() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // The list is rebuilt in place on every account reload; fragments found by tag are reused
        // rather than recreated.
        if (mFragments != null)
            mFragments.clear();
        else
            mFragments = new ArrayList<>();

        for (int i = 0; i < order.length(); i++) {
            char mTabChar = order.charAt(i);
            Fragment fragment = null;
            try {
                if (mTabChar == 'a') {
                    //用Tag标签保证界面不被重建
                    fragment = mFragmentManager.findFragmentByTag(Fragment_Tag_MailListFragment);
                    if (fragment == null) {
                        fragment = (Fragment) MainTab.MAIL.getClz().newInstance();
                        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                        mFragmentTransaction.add(R.id.main_fragment_container, fragment, Fragment_Tag_MailListFragment).commitNowAllowingStateLoss();
                    }
                } else
                    if (mTabChar == 'c') {
                    fragment = mFragmentManager.findFragmentByTag(Fragment_Tag_ContactsFragment);
                    if (fragment == null) {
                        fragment = (Fragment) MainTab.CONTACT.getClz().newInstance();
                        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                        mFragmentTransaction.add(R.id.main_fragment_container, fragment, Fragment_Tag_ContactsFragment).commitNowAllowingStateLoss();
                    }
                } else if (mTabChar == 's') {
                    fragment = mFragmentManager.findFragmentByTag(Fragment_Tag_SettingFragment);
                    if (fragment == null) {
                        fragment = (Fragment) MainTab.SETTING.getClz().newInstance();
                        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                        mFragmentTransaction.add(R.id.main_fragment_container, fragment, Fragment_Tag_SettingFragment).commitNowAllowingStateLoss();
                    }
                } else if (mTabChar == 'd') {
                        fragment = mFragmentManager.findFragmentByTag(Fragment_Tag_DiskFragment);
                        if (fragment == null) {
                            fragment = (Fragment) MainTab.DISK.getClz().newInstance();
                            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                            mFragmentTransaction.add(R.id.main_fragment_container, fragment, Fragment_Tag_DiskFragment).commitNowAllowingStateLoss();
                        }
                    }else if(mTabChar=='l'){
                        fragment = mFragmentManager.findFragmentByTag(Fragment_Tag_CalFragment);
                        if (fragment == null) {
                            fragment = (Fragment) MainTab.CALDAV.getClz().newInstance();
                            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
                            mFragmentTransaction.add(R.id.main_fragment_container, fragment, Fragment_Tag_CalFragment).commitNowAllowingStateLoss();
                        }
                }
                mFragments.add(fragment);
            } catch (Exception e) {
                Log.e(TAG, "Add tab failed", e);
            }
        }
    }

    public void fragmentsSuitNewOrder(String newOrder) {///重新组织界面ORDER
        // Each fragment is looked up by its character in the old order, before order is replaced;
        // assigning order first would read the old list at the new positions. For example, old
        // "acs" and new "sca" give the old third, second and first fragments.
        List<Fragment> oldFragments = new ArrayList<Fragment>();
        for (int i = 0; i < newOrder.length(); i++) {
            oldFragments.add(getFragmentByChar(newOrder.charAt(i)));
        }
        mFragments = oldFragments;
        order = newOrder;
        recoverLastSelectTab();
    }

    private void recoverLastSelectTab() {
        // The last clicked tab stays selected when it is still in the new order; otherwise the
        // first tab is chosen.
        if (order.contains("" + mLastSelectTab)) {
            setmCurFragmentIndex(order.indexOf(mLastSelectTab));
        } else {
            setmCurFragmentIndex(0);
        }
    }

    private void sortBottomMenu(String newOrder) {
        // Re-adds the existing footer views in the new order. Characters without a view are
        // skipped.
        footContainer.removeAllViews();
        for (int i = 0; i < newOrder.length(); i++) {
            char tabChar = newOrder.charAt(i);
            View menuView = getMenu(tabChar);
            if (menuView != null) {
                footContainer.addView(menuView);
            }
        }
    }

    /**
     * Returns the first position of tabChar in order, or -1 when it is absent.
     */
    private int getFragmentIndexByChar(char tabChar) {
        for (int i = 0; i < order.length(); i++) {
            if (order.charAt(i) == tabChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when the character is absent, or when the lookup throws because mFragments or
     * order is not built yet or the list is shorter.
     */
    private Fragment getFragmentByChar(char tabChar) {
        int findIndex = 0;
        try {
            for (; findIndex < order.length(); findIndex++) {
                if (order.charAt(findIndex) == tabChar) {
                    return mFragments.get(findIndex);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private View getMenu(char tabChar) {
        return tabMenuMap.get(tabChar);
    }


    private boolean handleTouchMenu(char tabChar, View menu, MotionEvent event) {
        // Outside drag mode, or when a touch lands on a tab other than the one being dragged, the
        // set is cleared and false is returned, so the view handles the event as usual.
        if (!readyForDrag || (readyForDrag && touchMenuSet.size() > 0 && !touchMenuSet.contains(tabChar))) {//否则不拖动
            touchMenuSet.clear();
            return false; // for not toggle
        }
        View menuView = getMenu(tabChar);
        touchMenuSet.add(tabChar);

        if (touchMenuSet.size() > 1) {//如果多指某个按钮触发
            finishDrag(menuView, tabChar);
            return true;
        }
        // Down and move events go on to the drag code; up, cancel and outside end the drag; any
        // other action is consumed without change.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {//按下 移动 松开
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                finishDrag(menuView, tabChar);
                return true;
            }
            default:
                return true;
        }

        // newOrder is seeded from the applied order once per gesture; later swaps change only
        // newOrder until finishDrag.
        if (firstTouch) {
            newOrder = order;
            firstTouch = false;
        }
        // draging ...
        menuView.setVisibility(View.INVISIBLE);
        canvasView.setVisibility(View.VISIBLE);

        Bitmap bitmap = converViewToBitMap(menuView);
        canvasView.bitmap = bitmap;

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // Centres the snapshot on the finger. For example, a 200 by 120 bitmap under a finger at
        // (540, 1800) is drawn from (440, 1740).
        int left = (int) (rawX - bitmap.getWidth() / 2);
        int top = (int) (rawY - bitmap.getHeight() / 2);
        canvasView.bitmapLeft = left;
        canvasView.bitmapTop = top;
        canvasView.invalidate();

        // While a swap animation runs, no new swap is tested. Otherwise the first other tab whose
        // centre is within tabMenuCloseDis of the finger slides into place, and the two characters
        // are swapped in newOrder.
        if (!isInAnimation()) {
            for (int i = 0; i < newOrder.length(); i++) {
                char _tabChar = newOrder.charAt(i);
                if (_tabChar == tabChar)
                    continue;

                View _menuView = getMenu(_tabChar);
                if (closeTo((int) rawX, (int) rawY, _menuView)) {
                    exchange(menuView, _menuView);
                    newOrder = swipeOrder(newOrder, tabChar, _tabChar);
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Applies newOrder in this sequence: fragment list and order first, then the footer views,
     * then the order saved on the account. Finally the index is set to the dragged tab's new
     * position.
     */
    private void finishDrag(View menuView, Character tabChar) {
        touchMenuSet.clear();
        canvasView.setVisibility(View.GONE);
        firstTouch = true;
        // Drag mode ends and the footer tint returns to normal, so the next tap on a tab selects
        // it again.
        readyForDrag = false;
        unreadyDragHint();
        fragmentsSuitNewOrder(newOrder);//重新定义界面
        sortBottomMenu(newOrder);//排序底按钮
        saveOrder(order);//将当前排序保存
        setmCurFragmentIndex(charToIndex(tabChar));
        menuView.setVisibility(View.VISIBLE);
        footContainer.invalidate();
    }

    /**
     * Same lookup as getFragmentIndexByChar: the first position in order, or -1.
     */
    private int charToIndex(char tabChar) {
        for (int i = 0; i < order.length(); i++) {
            if (order.charAt(i) == tabChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Swaps the two characters wherever they occur. For example, "acsdl" with 'a' and 's' becomes
     * "scadl".
     */
    private String swipeOrder(String newOrder, char menu1, char menu2) {
        StringBuilder swipeOder = new StringBuilder();
        for (int i = 0; i < newOrder.length(); i++) {
            char tabChar = newOrder.charAt(i);
            if (tabChar == menu1) {
                tabChar = menu2;
            } else if (tabChar == menu2) {
                tabChar = menu1;
            }
            swipeOder.append(tabChar);
        }

        return swipeOder.toString();
    }

    /**
     * Number of swap animation sets still running. exchange adds two, and each set's end or cancel
     * subtracts one, so new swaps wait until both finish.
     */
    private int animCount = 0;

    private boolean isInAnimation() {
        return animCount > 0;
    }

    private void exchange(View v1, View v2) {
        // Animates both views' left and right edges, so each slides into the other's slot while
        // keeping its own width. For example, v1 at left 0 and v2 at left 200, both 200 wide, end
        // at 200..400 and 0..200.
        int x1 = v1.getLeft();
        int x2 = v2.getLeft();

        int w1 = v1.getWidth();
        int w2 = v2.getWidth();

        ObjectAnimator a1 = ObjectAnimator.ofInt(v1, "left", x1, x2);
        ObjectAnimator a2 = ObjectAnimator.ofInt(v1, "right", x1 + w1, x2 + w1);
        ObjectAnimator a3 = ObjectAnimator.ofInt(v2, "left", x2, x1);
        ObjectAnimator a4 = ObjectAnimator.ofInt(v2, "right", x2 + w2, x1 + w2);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(a1, a2);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(a3, a4);

        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animCount--;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animCount--;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set1.setDuration(tabMenuAnimDuration);

        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animCount--;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animCount--;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set2.setDuration(tabMenuAnimDuration);

        // Both sets start only when no earlier swap is still running.
        if (!isInAnimation()) {
            animCount += 2;
            set1.start();
            set2.start();
        }
    }

    private static Bitmap converViewToBitMap(View view) {
        // The snapshot is copied out of the view's drawing cache into a separate bitmap, which the
        // overlay then draws.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    private boolean closeTo(int x, int y, View menu) {
        // Measures from the tab's centre on screen. For example, a centre at (300, 1800) and a
        // finger at (360, 1880) are hypot(60, 80) = 100 apart, which counts as close at the
        // 100-pixel limit.
        int margin = tabMenuCloseDis;
        int[] menu1Location = new int[2];
        menu.getLocationOnScreen(menu1Location);

        int menu1_x = menu1Location[0] + menu.getWidth() / 2;
        int menu1_y = menu1Location[1] + menu.getHeight() / 2;

        double dis = Math.hypot(x - menu1_x, y - menu1_y);

        return dis <= margin;
    }

    @Override
    public void onClick(View v) {
        // Toolbar button ids come from the push library's resources, while the network settings
        // link uses this app's ids.
        switch (v.getId()) {
            case com.pelvora.push.R.id.layout_toolbar_menu_folder:
                onClickfolderMenu();
                break;
            case com.pelvora.push.R.id.layout_toolbar_menu_search:
                onClickSearchMenu();
                break;
            case com.pelvora.push.R.id.layout_toolbar_menu_other:
                onClickOtherMenu();
                break;
            case R.id.textView_net_setting:
                // While the link shows the retry text, taps do nothing; otherwise they open the
                // system network settings.
                if(mTextViewNetSetting.getText().equals(getString(com.pelvora.push.R.string.retry_connect_to_server))){
                    return;
                }
                NetUtil.showSystemSettingView(this);
                break;
        }
    }

    private void onClickfolderMenu() {
        char tabChar = order.charAt(getmCurFragmentIndex());
        switch (tabChar) {
            case 'a':
                if (isOnMailTab()) {
                    // isShown picks the side: the drawer opens from the left when the layout is
                    // visible, and from the right otherwise.
                    if (mFolderDrawer.isShown()) {
                        mFolderDrawer.openDrawer(Gravity.LEFT);
                    } else {
                        mFolderDrawer.openDrawer(Gravity.RIGHT);
                    }
                }
                break;
            // Disk tab: the left button acts as cancel. It clears the toolbar and broadcasts that
            // files are no longer checked.
            case 'd':
                setLeftDrawerMenuVisibility(false, -1);
                setRightOtherMenuVisibility(false, -1);
                diskCheck(false);
                break;
            case 'l':
                // Calendar tab: a popup offers day, week and month views, and the chosen position
                // is broadcast as the matching calendar action.
                new XPopup.Builder(this).atView(layoutMenuLeftDrawer).asAttachList(new String[]{getString(R.string.dayly_view), getString(R.string.weekly_view), getString(R.string.monthly_view)
                }, new int[]{}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if (position == 0) {
                            sendBroadCastChangeCal("CALDAV_MAIN_FRAGMENT_DAY");
                        } else if (position == 1) {
                            sendBroadCastChangeCal("CALDAV_MAIN_FRAGMENT_WEEK");
                        } else if (position == 2) {
                            sendBroadCastChangeCal("CALDAV_MAIN_FRAGMENT_MONTH");
                        }
                    }
                }).show();
                break;
        }
    }

    private void sendBroadCastChangeCal(String action) {
        // The permission limits delivery to receivers that hold it.
        Intent intent = new Intent(action);
        // CaldavMainFragment registers its receiver with this permission.
        sendBroadcast(intent, "net.cynefen.disksend");
    }


    private void onClickSearchMenu() {
        char tabChar = order.charAt(getmCurFragmentIndex());
        // Search exists only on the mail tab; other tabs ignore the button.
        if (tabChar == 'a') {
            MailSearchActivity.actionMailSearch(this);
        }


    }

    private void onClickOtherMenu() {

        char tabChar = order.charAt(getmCurFragmentIndex());
        switch (tabChar) {
            case 'a':
                MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
                // The mail list is told to skip its automatic refresh before the compose screen
                // opens.
                mailListFragment.setSkipAutoRefresh(true);
                MailComposeActivity.actionStart(this, -1, Mail.Type.NORMAL, null, null, null, null, null, null, null, -1, null);
                break;
            case 'd':
                if (NetUtil.isActive(this)) {
                    // Without a network, a toast is shown instead. With one, the checked files go
                    // to the download list, then the list is replaced with an empty one and the
                    // disk toolbar and check state are reset.
                    ARouter.getInstance().build("/disk/downloadlist").withSerializable("file", (Serializable) downlist).navigation();
                    downlist = new ArrayList<>();
                    setLeftDrawerMenuVisibility(false, -1);
                    setRightOtherMenuVisibility(false, -1);
                    diskCheck(false);
                } else {
                    ToastUtil.showToast(this, R.string.loading_view_network_error_click_to_refresh);
                }
                break;
            case 'l':
                // Starts a manual calendar sync on a background thread, as initData does.
                ToastUtil.showToast(this, "同步日历中");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final CalDavDownload caldavDownlaod = new CalDavDownload(MainActivity.this);
                        caldavDownlaod.run();
                    }
                }).start();
                break;
            case 's':
                //扫码需要相机权限
                if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, PERMISSIONS_REQUEST_CODE);
                } else {
                    startActivity(new Intent(this, CustomCaptureActivity.class));
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty result array, as when the request is interrupted, counts as not
                // granted, and so does any single denial.
                boolean have = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        have = false;
                        break;
                    }
                }
                if (have) {
                    startActivity(new Intent(this, CustomCaptureActivity.class));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Broadcasts the disk check state without a permission: true on every tab click, false after
     * the disk toolbar actions.
     */
    private void diskCheck(boolean bool) {
        Intent intent = new Intent("ACTION_CHECK_FALSE");
        intent.putExtra("iscancel", bool);
        sendBroadcast(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONDE_SELECT_FOLDER) {
            MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
            MailFolder selectFolder = null;
            if (mailListFragment != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing id defaults to 0. A non-OK result passes a null folder to the mail
                    // list.
                    long id = data.getLongExtra("selected_folder", 0);
                    selectFolder = getMailFolder(id);
                }
                mailListFragment.handleSelectFolderResult(resultCode, selectFolder);
            }
        }
        // Hands the chosen file back to the WebView's file chooser. From Lollipop this goes
        // through FileChooserParams.parseResult as a Uri array; before that it is a single Uri,
        // null on cancel. Each callback is cleared after it is answered, and a missing callback
        // shows a failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == VmailApplication.REQUEST_SELECT_FILE) {
                if (MailChatApplication.uploadUris == null) {
                    ToastUtil.showToast(this, "上传文件失败");
                    return;
                }
                MailChatApplication.uploadUris.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                MailChatApplication.uploadUris = null;
            }
        } else {
            if (requestCode == VmailApplication.FILECHOOSER_RESULTCODE) {
                if (MailChatApplication.uploadUri == null) {
                    ToastUtil.showToast(this, "上传文件失败");
                    return;
                }
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                MailChatApplication.uploadUri.onReceiveValue(result);
                MailChatApplication.uploadUri = null;
            }
        }
    }

    /**
     * Returns null until the drawer fragment is attached, which also covers lookups made before
     * its commit has run.
     */
    private MailFolder getMailFolder(long folderId) {
        if (mFolderListFragment == null || !mFolderListFragment.isAdded()) {
            return null;
        }
        return mFolderListFragment.getFolderById(folderId);
    }

    /**
     * Looks the folder up by the string id that notifications carry, using getFolderByMaId.
     */
    private MailFolder getMailFolder(String folderId) {
        if (mFolderListFragment == null || !mFolderListFragment.isAdded()) {
            return null;
        }
        return mFolderListFragment.getFolderByMaId(folderId);
    }

    private MailFolder getMailFolder(MailFolder.Type type) {
        if (mFolderListFragment == null || !mFolderListFragment.isAdded()) {
            return null;
        }
        return mFolderListFragment.getFolderByType(type);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    private void switchFolder(MailAccount ma, MailFolder mf) {
        // The true flag is passed as the manual argument of the mail manager's switch.
        mMailManager.onSwitch(ma, mf, true);
    }

    @Override
    public void selectFolder() {
        // Opens the folder picker and passes the current folder's id along; the result returns
        // through onActivityResult.
        SelectFolderActivity.actionSelectFolder(this, REQUEST_CONDE_SELECT_FOLDER, mMailManager.getCurrentFolder().getId());
    }

    @Override
    public void showSendMailProgress() {
        // The icon is moved back to the start before the icon and the bar are made visible.
        setSendMailProgress(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSendMailIcon.setVisibility(View.VISIBLE);
                mSendMailProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideSendMailProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSendMailIcon.setVisibility(View.GONE);
                mSendMailProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setSendMailProgress(final int progress) {
        // The paper-plane icon moves across the screen width minus 25 dp as progress goes from 0
        // to 100, and is shifted down by the toolbar height less 10 dp. For example, a 1080 px
        // screen with 25 dp = 75 px at progress 40 gives (1080 - 75) * 40 / 100 = 402 px. Sizes
        // are computed on the calling thread; only the view updates are posted to the UI thread.
        final int[] screenSize = DensityUtil.screenDensity(this);
        final int left = (screenSize[0] - DensityUtil.dip2px(this, 25)) * progress / 100;
        int toolbarSize = DensityUtil.toolbarSize(this);
        final int top = toolbarSize - DensityUtil.dip2px(this, 10);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSendMailIcon.setTranslationX(left);
                mSendMailIcon.setTranslationY(top);
                mSendMailProgressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void updateViewForMailListEdit(SelectAction selectAction) {
        editMailListLeftBtnWrapper.setVisibility(View.VISIBLE);
        editMailListRightBtnWrapper.setVisibility(View.VISIBLE);
        if (selectAction == SelectAction.Select_All) {
            mailListEditState = Mail_List_Edit_State.SelectAll;
            editMailListLeftBtn.setText(getString(R.string.mail_edit_choose_all));
        } else if (selectAction == SelectAction.UnSelect_All) {
            mailListEditState = Mail_List_Edit_State.UnSelectAll;
            editMailListLeftBtn.setText(getString(R.string.mail_edit_cancle_choose_all));
        }
        setLeftDrawerMenuVisibility(false, R.mipmap.toolbar_icon_menu_folder);
        setRightSearchMenuVisibility(false, R.mipmap.toolbar_icon_actionbar_search);
        setRightOtherMenuVisibility(false, R.mipmap.toolbar_icon_action_bar_send_mail);
        hideBottomBar();
    }

    @Override
    public void updateViewForCancelMailListEdit() {
        mailListEditState = Mail_List_Edit_State.SelectAll;
        editMailListLeftBtn.setText(getString(R.string.mail_edit_choose_all));
        editMailListLeftBtnWrapper.setVisibility(View.GONE);
        editMailListRightBtnWrapper.setVisibility(View.GONE);
        setLeftDrawerMenuVisibility(true, R.mipmap.toolbar_icon_menu_folder);
        setRightSearchMenuVisibility(true, R.mipmap.toolbar_icon_actionbar_search);
        setRightOtherMenuVisibility(true, R.mipmap.toolbar_icon_action_bar_send_mail);
        showBottomBar();
    }

    @Override
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * What the left edit button does on its next tap.
     */
    private Mail_List_Edit_State mailListEditState = Mail_List_Edit_State.SelectAll;

    private enum Mail_List_Edit_State {
        SelectAll, UnSelectAll
    }

    private RelativeLayout editMailListLeftBtnWrapper;
    private RelativeLayout editMailListRightBtnWrapper;
    private TextView editMailListLeftBtn;
    private TextView editMailListRightBtn;

    /**
     * The left button switches between selecting and unselecting every mail in the list; the right
     * one leaves edit mode.
     */
    private void initForMailListEdit() {
        editMailListLeftBtnWrapper = findViewById(R.id.mail_list_edit_btn_wrapper_left);
        editMailListRightBtnWrapper = findViewById(R.id.mail_list_edit_btn_wrapper_right);
        editMailListLeftBtn = findViewById(R.id.mail_list_edit_btn_left);
        editMailListRightBtn = findViewById(R.id.mail_list_edit_btn_right);

        editMailListLeftBtnWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
                if (mailListFragment != null) {
                    if (mailListEditState == Mail_List_Edit_State.SelectAll) {
                        mailListFragment.selectAll();
                        mailListEditState = Mail_List_Edit_State.UnSelectAll;
                        editMailListLeftBtn.setText(getString(R.string.mail_edit_cancle_choose_all));
                    } else if (mailListEditState == Mail_List_Edit_State.UnSelectAll) {
                        mailListFragment.unSelectAll();
                        mailListEditState = Mail_List_Edit_State.SelectAll;
                        editMailListLeftBtn.setText(getString(R.string.mail_edit_choose_all));
                    }
                }

            }
        });
        editMailListRightBtnWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelEditMailList();
            }
        });
    }

    public void cancelEditMailList() {
        // The fragment part is skipped while the mail fragment is missing or detached, but the
        // buttons and the toolbar are still reset.
        MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
        if (mailListFragment != null && mailListFragment.isAdded()) {
            mailListFragment.unSelectAll();
            mailListFragment.setMode(MailListFragment.Mode.NORMAL);
        }
        mailListEditState = Mail_List_Edit_State.SelectAll;
        editMailListLeftBtn.setText(getString(R.string.mail_edit_choose_all));
        updateViewForCancelMailListEdit();
    }

    private class MailListener extends BaseMailListener {

        @Override
        public void onSwitch(MailAccount oldMa, MailFolder oldMf, boolean manually) {
            // Only on the mail tab does a folder switch change the toolbar title. The drawer
            // closes on every switch.
            if (order.charAt(getmCurFragmentIndex()) == 'a') {
                if (mMailManager.getCurrentFolder() != null) {
                    Log.i("邮件", mMailManager.getCurrentFolder().getName() + "");
                    String titleName = mMailManager.getCurrentFolder().getName();
                    if ("Notice".equals(mMailManager.getCurrentFolder().getName())) {
                        titleName = getString(R.string.mc_notice_folder_name);
                    }
                    setToolBarTitle(titleName);
                }
            }
            mFolderDrawer.closeDrawers();
        }

    }


    /**
     * With alternate false, the badge is a 10-size white counter on the count background. With
     * true, it is an image-backed marker at the right, with a 15 by 15 margin.
     */
    private BadgeView newBadageView(View view, boolean alternate) {
        BadgeView badge = new BadgeView(this, view);
        if (!alternate) {
            badge.setBackgroundResource(R.drawable.badge_count_bg);
            badge.setIncludeFontPadding(false);
            badge.setGravity(Gravity.CENTER);
            badge.setTextSize(10);
            badge.setTextColor(0xFFFFFFFF);
        } else {
            badge.setBackgroundResource(R.mipmap.icon_unread_bg);
            badge.setHeight(10);
            badge.setBadgeMargin(15, 15);
            badge.setGravity(Gravity.RIGHT);
        }
        return badge;
    }

    //未读数角标拖动：拖动成功后全部标为已读
    class MailBadgeDragImpl implements ViewDragWare {
        @Override
        public View getDragView() {
            return mBadgeMail;
        }

        @Override
        public void doOnActionSuccess() {
            MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
            if (mailListFragment != null) {
                mailListFragment.setAllMailRead();
            }
        }

        /**
         * ViewDragHelper uses these two to show or hide the real badge around a drag.
         */
        @Override
        public void reShowOrgView() {
            mBadgeMail.show();
        }

        @Override
        public void hideOrgView() {
            mBadgeMail.hide();
        }

        @Override
        public Activity getActivity() {
            return MainActivity.this;
        }
    }

    private class TabMenuClickListener implements View.OnClickListener {
        char menuTag;

        TabMenuClickListener(char menu) {
            this.menuTag = menu;
        }


        @Override
        public void onClick(View v) {
            // Ignored while drag mode is on. Otherwise the tab is remembered for
            // recoverLastSelectTab, selected, shown, and the disk check state is cleared.
            if (readyForDrag) {
                return;
            }
            mLastSelectTab = menuTag;
            setmCurFragmentIndex(MainActivity.this.charToIndex(menuTag));
            updateViewOnSelectedTabChanged();
            diskCheck(true);

        }
    }

    private class TabMenuLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            readyForDragHint();
            readyForDrag = true;
            return true;
        }
    }


    /*##########切换账号##########*/
    private boolean isCheckAccountPrompt = false;
    /**
     * The last tab chosen by a click; after reordering it stays selected if it is still in the
     * order.
     */
    private char mLastSelectTab = 'a';

    private void bindStatusReceiver() {
        // Registers only once; the null check keeps a second call from adding another receiver.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        }
    }

    private void unbindStatusReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * 网络连接变化
     */
    class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager.getInstance(MainActivity.this).getAllAccounts();

            // When MiuiRomUtils.isMIUI() is true, connectivity changes never show or hide the
            // error bar.
            if (MiuiRomUtils.isMIUI()) {
                return;
            }
            if (NetUtil.isActive(MainActivity.this)) {
                onNetWorkConnected();
            } else {
                //没有网络作处理
                onNetWorkDisconnected();
            }
        }
    }

    protected void onNetWorkConnected() {
        // Null checks allow a connectivity broadcast to arrive before initView has found the error
        // bar.
        if (mLayoutError != null) {
            mLayoutError.setVisibility(View.GONE);
        }
    }

    protected void onNetWorkDisconnected() {
        if (mLayoutError != null) {
            mLayoutError.setVisibility(View.VISIBLE);
        }
    }

    private void refrshSettingFragment(Account account) {
        // After an account switch, the settings fragment is given the new account to redisplay, if
        // that tab exists.
        SettingFragment settingFragment = geSettingFragment();
        if (settingFragment != null) {
            settingFragment.initViewData(account);
        }
    }

    public class DiskBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action changes the toolbar only when the tab it belongs to is the one on show.
            String tabChar = order.charAt(getmCurFragmentIndex()) + "";

            if ("ACTION_CHECK_TRUE".equals(intent.getAction())) {
                //如果有文件被选中
                if (tabChar.equals("d")) {
                    //标记如果有被选中的时候才有下载,变更标题
                    downlist = (List<FileList.DataBean>) intent.getSerializableExtra("flag");
                    // With files checked, the left button becomes cancel and the right one becomes
                    // download.
                    setLeftDrawerMenuVisibilityAddText(true, -1, "取消");
                    setRightSearchMenuVisibility(false, -1);
                    setRightOtherMenuVisibilityAddText(true, -1, "下载");
                }

            } else if ("ACTION_CHECK_TRUE_ZERO".equals(intent.getAction())) {
                if (tabChar.equals("d")) {
                    setLeftDrawerMenuVisibility(false, -1);
                    setRightSearchMenuVisibility(false, -1);
                    setRightOtherMenuVisibility(false, -1);
                }

            } else if (GroupedListFregment.GROUPFRAGMENT.equals(intent.getAction())) {
                if (tabChar.equals("c")) {
                    setRightSearchMenuVisibility(true, R.mipmap.toolbar_icon_actionbar_search);
                    setRightOtherMenuVisibilityAddText(false, R.mipmap.toolbar_icon_tab_sendmessage, "");
                }
            } else if (CloudContactFragment.CLOUDFRAFMENT.equals(intent.getAction())) {
                if (tabChar.equals("c")) {
                    setRightOtherMenuVisibilityAddText(true, R.mipmap.toolbar_icon_tab_sendmessage, "");
                    setRightSearchMenuVisibility(false, R.mipmap.toolbar_icon_actionbar_search);
                }
            }

        }

    }


    /**
     * 获取结构列表并保存到账号
     *
     * @param account
     */
    public void getStructList(final Account account) {
        // Fetched for each account. On success, every StructEvent gets its list position as id, 0
        // to n-1, before the list is stored on the account.
        Protocol.getInstance(this).getStructLIst(account, new ContactCallBack<List<StructEvent>>(this) {

            @Override
            public List<StructEvent> parseNetworkResponse(Response response, int id) throws Exception {
                // A non-success HTTP status yields null.
                if (response.isSuccessful()) {
                    String sp = response.body().string();
                    return GsonUtils.convertList(sp, new TypeToken<List<StructEvent>>() {
                    });
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(List<StructEvent> structEvents, int id) {
                for(int i=0;i<structEvents.size();i++){
                    structEvents.get(i).setId(i);
                }
                account.setItems(structEvents);
                // Stored, as the directory screens read the items from the account store.
                account.saveOrUpdate();

            }
        });
    }
    /**
     * The last disk token received, already URL-encoded.
     */
    String diskToken;

    private void getDiskAuthToken() {
        // Reads the "token" field from the JSON reply and URL-encodes it as UTF-8, so "a+b/c"
        // becomes "a%2Bb%2Fc". A missing field or a parse failure gives null, which onResponse
        // ignores.
        DiscProtocol.getInstance().getToken(mAccount, this, new VmailCallBack<String>() {
            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                String string = new String(response.body().bytes(), "utf-8");
                Map<String, String> params = null;
                try {
                    params = JSONUtils.parseKeyAndValueToMap(string);
                    if (params != null) {
                        String endcode = null;
                        String diskToken = params.get("token");
                        if (diskToken != null) {
                            endcode = URLEncoder.encode(diskToken, "utf-8");
                            return endcode;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Log.e(TAG, "getDiskAuthToken>>>>>" + e.getMessage());
            }

            @Override
            public void onResponse(String diskToken, int id) {
                if (diskToken == null) {
                    return;
                }
                // The encoded token is kept here and also saved on the current account.
                MainActivity.this.diskToken = diskToken;
                mAccount.setDisktoken(MainActivity.this.diskToken);
                mAccount.saveOrUpdate();
                // The disk tab asked for its list before the token was here: it lists it again now.
                Fragment disk = getSupportFragmentManager().findFragmentByTag(Fragment_Tag_DiskFragment);
                if (disk instanceof HomeFragment) {
                    ((HomeFragment) disk).reload();
                }
            }
        });
    }

    private void initReceiveNewMessageTitle() {
        // Hides the other-account unread marker; the loop stops at the first account that is
        // flagged for new-mail notification.
        List<Account> accounts = mAccountManager.getAllAccounts();
        for (Account account : accounts) {
            if (account.getIsReceiveNewNotify()) {
                setViewVisibility(mImgotherAccountUnread, View.GONE);
                break;
            }
            setViewVisibility(mImgotherAccountUnread, View.GONE);
        }
    }

    /**
     * 当前页是否是联系人页
     */
    private boolean isContactTab() {
        // Compares the current index with the contacts tab position, which is -1 when order has
        // none.
        char tabChar = 'c';
        return charToIndex(tabChar) == getmCurFragmentIndex();
    }


    @Override
    public void showMailTab() {

        // Part of the mail module's interface; it simply shows the mail tab.
        showMailFragment();
    }


    /**
     * 切换选中邮件tab
     */
    public void showMailFragment() {
        // Does nothing when order has no mail tab.
        char tabChar = 'a';
        int index = charToIndex(tabChar);
        if (index != -1) {
            setmCurFragmentIndex(index);
            updateViewOnSelectedTabChanged();
        }
    }

    public void showFragment(char tabChar) {
        // Selects the tab with the given character and refreshes the view; an absent character
        // leaves the selection unchanged.
        int index = charToIndex(tabChar);
        if (index != -1) {
            setmCurFragmentIndex(index);
            updateViewOnSelectedTabChanged();
        }
    }

    private SettingFragment geSettingFragment() {
        char tabChar = 's';
        // Returns null when there is no settings tab or its fragment is missing.
        SettingFragment settingFragment = (SettingFragment) getFragmentByChar(tabChar);
        if (settingFragment != null) {
            return settingFragment;
        }
        return null;
    }


    private void checkAccountPrompt() {
        // The current account's new-mail flag is cleared first, since its mail is already on
        // screen. The marker is hidden when no other account still has the flag.
        List<Account> accounts = mAccountManager.getAllAccounts();
        boolean isNotify = false;
        for (Account account : accounts) {
            if (account.getEmail().equals(MainActivity.this.mAccount.getEmail())) {
                account.setIsReceiveNewNotify(false);
            }
            //判断是否存在未读邮件
            if (account.getIsReceiveNewNotify()) {
                isNotify = true;
            }
        }

        if (!isNotify) setViewVisibility(mImgotherAccountUnread, View.GONE);
    }

    /**
     * 重新设置默认账号联系人通知
     */
    private void resetAccountNotify() {
        MailNotificationManager.getInstance(this).reset(mAccount);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating to landscape closes any guide overlays.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissMainGuideView();
        }
    }

    /**
     * 邮件主界面引导
     */
    private void shouMainGuideView() {
        // Shows the guide at most once: the version is raised to 1 before anything is shown, so
        // leaving midway does not repeat it. It runs only when LanguageUtil.isSwichLanguage
        // reports Chinese and the screen is in portrait.
        if (GlobalPreferences.getFunctionGuideVersion() < 1) {
            GlobalPreferences.setFunctionGuideVersion(1);
            if (LanguageUtil.isSwichLanguage(this, Locale.CHINESE) && !SystemTool.isScreenLand(this)) {
                showFragment('a');
                changeAccountGuide = new ChangeAccountGuide();
                // Three guides are chained through their dismiss callbacks: account title, folder
                // button, then tab drag with a sample 99+ badge. After the last one, the real
                // count is restored, the list's own guide follows, and the version becomes 2.
                changeAccountGuide.show(this, mlayoutToolbarTitle, new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        changeAccountGuide = null;
                        mailFolderOpenGuide = new MailFolderOpenGuide();
                        mailFolderOpenGuide.show(MainActivity.this, leftMenuDrawerImage, new GuideBuilder.OnVisibilityChangedListener() {
                            @Override
                            public void onShown() {
                            }

                            @Override
                            public void onDismiss() {
                                mailFolderOpenGuide = null;
                                mBadgeMail.setText("99+");
                                mBadgeMail.show();
                                dragGuide = new DragGuide();
                                dragGuide.show(MainActivity.this, menuMail, new GuideBuilder.OnVisibilityChangedListener() {
                                    @Override
                                    public void onShown() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                        dragGuide = null;
                                        int unreadCount = getMailUnreadCount();
                                        if (unreadCount > 0) {
                                            mBadgeMail.setText(unreadCount > 99 ? "99+" : "" + unreadCount);
                                            mBadgeMail.show();
                                        } else {
                                            mBadgeMail.setText("");
                                            mBadgeMail.hide();
                                        }
                                        MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
                                        if (mailListFragment != null) {
                                            mailListFragment.getAdapter().showGuideView();
                                            GlobalPreferences.setFunctionGuideVersion(2);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 隐藏邮件主界面引导
     */
    private void dismissMainGuideView() {
        // Each guide is dismissed only if it is still referenced; a dismiss callback sets its
        // reference to null.
        if (changeAccountGuide != null) {
            changeAccountGuide.dismiss();
        }
        if (mailFolderOpenGuide != null) {
            mailFolderOpenGuide.dismiss();
        }

        if (dragGuide != null) {
            dragGuide.dismiss();
        }
        MailListFragment mailListFragment = (MailListFragment) getFragmentByChar('a');
        if (mailListFragment != null) {
            mailListFragment.getAdapter().dismissGuideView();
        }
    }


    /**
     * 获取自己的信息
     */
    private void getPersonalInfo(final Account account) {
        Protocol.getInstance(this).getSelfInfo(account, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String string = new String(response.body().bytes(), "utf-8");
                JSONObject jsonResponse = JSON.parseObject(string);
                // Only the "info" object is passed on to onResponse.
                jsonResponse = jsonResponse.getJSONObject("info");
                return jsonResponse;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "getPersonalInfoerror>>>>>" + e.getMessage());
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                // Even with a null reply, the app settings are still fetched.
                if (response == null) {
                    Log.i(TAG, "getPersonalInfo>>>>> 获取个人信息服务端返回一个null");
                    getAppSetting(account);
                } else {
                    try {
                        if (response.containsKey("real_name")) {
                            account.setNickName(response.getString("real_name"));
                        }
                        if (response.containsKey("has_mailrecall")) {
                            // Flags arrive as strings, and only "1" counts as true.
                            account.setHas_mailrecall(response.getString("has_mailrecall").equals("1"));
                        }
                        if (response.containsKey("has_carddav")) {
                            account.setHas_carddav(response.getString("has_carddav").equals("1"));
                        }
                        if (response.containsKey("has_caldav")) {
                            account.setHas_caldav(response.getString("has_caldav").equals("1"));
                        }
                        if (response.containsKey("quota")) {
                            account.setMailSize(response.getString("quota"));
                        }
                        if (response.containsKey("used_quota")) {
                            account.setUseMailSize(response.getString("used_quota"));
                        }
                        if (response.containsKey("attach_size")) {
                            account.setAttachSize(response.getString("attach_size"));
                        }
                        if (response.containsKey("rcpt_size")) {
                            account.setRcptSize(response.getString("rcpt_size"));
                        }
                        // When both parts are present, the main account email is
                        // real_acct_name@real_domain_name, and it is added as a push tag.
                        // Otherwise the current account's email is used.
                        if (StringUtils.isNotBlank(response.getString("real_acct_name")) && StringUtils.isNotBlank(response.getString("real_domain_name"))) {
                            String mainAccountEmail = response.getString("real_acct_name") + "@" + response.getString("real_domain_name");
                            account.setMainAccountEmail(mainAccountEmail);
                            Push.addTag(mainAccountEmail);//向服务器提交tag
                        } else {
                            account.setMainAccountEmail(mAccount.getEmail());
                        }
                        JSONArray group = null;
                        StringBuffer stringBuffer = new StringBuffer();
                        // Of the groups, only the path of a primary group is kept, the last one
                        // when several are primary. It is joined in reverse with a slash after
                        // each part: path ["A","B","C"] gives "C/B/A/".
                        if (StringUtils.isNotBlank(response.getString("groups"))) {
                            JSONArray groups = JSON.parseArray(response.getString("groups"));
                            if (StringUtils.isNotBlank(groups.toString()) || groups.size() > 0) {
                                for (int i = 0; i < groups.size(); i++) {
                                    JSONObject group1 = JSON.parseObject(groups.get(i).toString());
                                    if (group1.containsKey("is_primary")) {
                                        if (group1.getBoolean("is_primary")) {////只获取主目录数据
                                            group = JSON.parseArray(group1.getString("path"));
                                        }
                                    }
                                }
                                if (group != null && group.size() > 0) {
                                    for (int j = group.size() - 1; j >= 0; j--) {
                                        stringBuffer.append(group.get(j) + "/");
                                    }
                                }
                            }
                        }
                        account.setGroups(stringBuffer.toString());
                        // A reply without has_clouddisk turns the disk module off.
                        if (response.containsKey("has_clouddisk")) {
                            account.setIsDiskModule(response.getString("has_clouddisk").equals("1"));
                        } else {
                            account.setIsDiskModule(false);
                        }
                        // The quota line is rebuilt from mAccount the same way as in initData.
                        if(StringUtils.isNotBlank(mAccount.getUseMailSize())&&StringUtils.isNotBlank(mAccount.getMailSize())) {
                            Double useMailSize = Double.valueOf(mAccount.getUseMailSize());
                            Double mailSize = Double.valueOf(mAccount.getMailSize());
                            Double aDouble = useMailSize / mailSize;
                            double percent = aDouble * 100;
                            if (percent < 0.01) {
                                percent = 0.01;
                            }
                            String percentString = String.valueOf(percent);
                            String formatString=getResources().getString(R.string.mail_size_context);
                            if(percentString.length()>4){
                                int index=percentString.indexOf(".");
                                String s = percentString.substring(0, Math.min(index + 3, percentString.length()));
                                String formatText=String.format(formatString,mAccount.getMailSize(),mAccount.getUseMailSize(),s+"%");
                                mAccountSize.setText(formatText);
                            }else {
                                String formatText=String.format(formatString,mAccount.getMailSize(),mAccount.getUseMailSize(),percentString+"%");
                                mAccountSize.setText(formatText);
                            }

                        }else {
                            mAccountSize.setText("");
                        }
                        // The account is saved, then the app settings are fetched for the same
                        // account object.
                        account.saveOrUpdate();
                        getAppSetting(account);
                        Log.i(TAG, "getPersonalInfo>>>>>" + response.toString());
                    } catch (Exception e) {
                        Log.e(TAG, "getPersonalInfoerror>>>>>" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取服务器配置
     *
     * @param account
     */
    private void getAppSetting(final Account account) {

        //获取serverconfig
        Protocol.getInstance(this).getAppSetting(account, new VmailCallBack() {
            @Override
            public Object parseNetworkResponse(Response response, int id) {
                try {
                    String string = new String(response.body().bytes(), "utf-8");
                    Log.i("parseNetworkResponse", "ServerConfig>>>>>" + string);
                    // The reply is parsed only when the body mentions both server_map and imap and
                    // server_map is not empty. The shared ServerConfig instance is filled,
                    // attached to the account and saved. The callback returns null and onResponse
                    // does nothing.
                    if (string.contains("server_map") && string.contains("imap")) {
                        JSONObject jsonResponse = JSON.parseObject(string);
                        JSONObject serverMap = jsonResponse.getJSONObject("server_map");
                        if (serverMap.size() > 0) {
                            Log.i("parseNetworkResponse", "ServerConfig>>>>>" + serverMap.toString());
                            ServerMapRes serverMapRes = JSON.toJavaObject(serverMap, ServerMapRes.class);
                            ServerConfig serverConfig = ServerConfig.getInstance();
                            serverConfig.SetServerConfig(serverMapRes);
                            account.setConfig(serverConfig);
                            account.saveOrUpdate();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });

    }

    private void getMialuserList() {
    }


    //是否保存已发送邮件设置
    private void getSmtpSetting(Account account) {
        Protocol.getInstance(this).getSmtpsave(account, new ContactCallBack<JSONObject>(this) {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String smtpInfo = new String(response.body().bytes(), "utf-8");
                JSONObject jsonResponse = JSON.parseObject(smtpInfo);
                Log.i(TAG, "getSmtpSetting" + jsonResponse.toString());
                return jsonResponse;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // With errno "0", is_save_sent "0" turns uploading of sent mail on and any
                    // other value turns it off. Other errno values leave the preference unchanged.
                    if (response.getString("errno").equals("0")) {
                        if (response.getJSONObject("data").getString("is_save_sent").equals("0")) {
                            GlobalPreferences.setUploadSentMail(true);

                        } else {
                            GlobalPreferences.setUploadSentMail(false);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void getAllDomainlist() {
    }


    //邮件敏感词
    public void getSensitiveWord() {
        Protocol.getInstance(this).getSensitiveWords(mAccount, new ContactCallBack<JSONObject>(this) {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String wordInfo = new String(response.body().bytes(), "utf-8");
                JSONObject jsonResponse = JSON.parseObject(wordInfo);
                Log.i(TAG, "getSensitiveWord" + jsonResponse.toString());
                return jsonResponse;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.e("getSensitiveWord", "onError---" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // The word list is stored as JSON array text under the account email followed
                    // by "wordlist". An error reply shows the server's error text as a toast.
                    if (response.getString("errno").equals("0")) {//服务器敏感词
                        if (response.containsKey("data")) {
                            JSONObject data = response.getJSONObject("data");
                            if (data.containsKey("word_list")) {
                                String wordList = data.getJSONArray("word_list").toString();
                                SpUtil.saveString(mAccount.getEmail() + "wordlist", wordList);
                            }
                        }
                    } else {
                        ToastUtil.showToast(MainActivity.this, response.getString("error"));
                    }
                    Log.d("getSensitiveWord", "onResponse-------------------------------");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
