/*
 * Shows a single mail on a swipe-back screen and lets the user step to the previous or next mail.
 * onCreate picks the account, switching the default account when a notification names a different
 * one. It takes the mail from MailManager, or builds one from the notification extras, then hosts
 * MailDetailFragment to display it. The previous and next buttons ask a static MailViewIndicator
 * for neighbours; callers install it before launch, onCreate builds one from the inbox on the
 * notification path, and onDestroy clears it. EventBus send results for the shown mail can raise
 * an error banner, which a Timer hides after five seconds.
 */
package net.cynefen.ares.mail.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.swipeback.SwipeBackLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAddressBean;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.fragment.FolderListFragment;
import net.cynefen.ares.mail.ui.fragment.MailDetailFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 邮件详情界面
 */
public class MailDetailActivity extends BaseSwipeBackActivity {

    /**
     * Intent extra keys read by onCreate. The mail and account keys are read only when
     * TAG_NOTIFY_MAIL_FLAG holds the int 1.
     */
    public static final String
            NOTIFY_ACCOUNT_MAIL = "notify_account_mail",
            NOTIFY_MAIL_ID = "notify_mail_id",
            NOTIFY_MAIL_UID = "notify_mail_uid",
            NOTIFY_MAIL_MID = "notify_mail_mid",
            NOTIFY_MAIL_DATE = "notify_mail_date",
            NOTIFY_MAIL_FROM = "notify_mail_from",
            NOTIFY_MAIL_TO = "notify_mail_to",
            NOTIFY_MAIL_SUBJECT = "notify_mail_subject",
            NOTIFY_MAIL_PLAIN = "notify_mail_plain",
            TAG_NOTIFY_MAIL_FLAG = "notify_into_mail";

    /**
     * Passed to SelectFolderActivity and matched in onActivityResult to hand the chosen folder to
     * the fragment.
     */
    public static final int REQUEST_CODE_SELECT_FOLDER = 0x1D1F;

    public static final int SEND_MAIL_REQUEST_CODE = 0x31F3;

    /**
     * Finds the neighbours of a given mail for the previous and next buttons. A null return
     * disables the button or shows a "no mail" toast.
     */
    public interface MailViewIndicator {
        Mail getPreMail(Mail curMail);

        Mail getNextMail(Mail curMail);
    }

    /**
     * Static, so a caller can install it before starting this activity. Access through the setter
     * and clearer is synchronized, and onDestroy sets it back to null.
     */
    private static MailViewIndicator sMailViewIndicator = null;

    /**
     * The mail being shown. The previous and next buttons and updateMailViewIndicator change it,
     * and onMailSendResult compares incoming results against its id.
     */
    private Mail mCurMail;

    private Account mAccount;
    private MailAccount mMailAccount;
    private MailManager mMailManager;
    private MailDetailFragment mMailDetailFragment;

    private ImageView mBackBtnImageView;
    private RelativeLayout mBackBtnRelativeLayout;
    private Button mPreMailButton;
    private Button mNextMailButton;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private FrameLayout mContainerFrameLayout;
    /**
     * Read from the "isJoin" extra and passed to the fragment under the key "isjoin".
     */
    private boolean isjoin;

    // Define if the mail is from notification
    private boolean mFromNotification = false;

    private RelativeLayout mSendMailErrorRelativeLayout;
    private ImageView mCancelSendErrorImageView;
    /**
     * Set only in onMailSendResult and never reset here. Once true, every updateSendMailErrorHint
     * call shows the banner.
     */
    private boolean mSendMailFail = false;
    /**
     * Timer that hides the error banner. It is replaced on each schedule and cancelled in
     * onDestroy.
     */
    private Timer mHideHintTimer;

    /**
     * Only isJoin is passed. The mail must already be set as MailManager's current mail, or
     * onCreate finishes straight away.
     */
    public static void actionMailDetail(Context context,boolean isjoin){
        Intent intent = new Intent(context, MailDetailActivity.class);
        intent.putExtra("isJoin",isjoin);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save current account
        mAccount = AccountManager.getInstance(this).getDefaultAccount();
        Intent intent = getIntent();
        isjoin = intent.getBooleanExtra("isJoin",false);

        // Notification launch: back navigation will go to the main screen instead of the previous
        // screen.
        if(intent != null && intent.getIntExtra(TAG_NOTIFY_MAIL_FLAG,0) == 1){

            mFromNotification = true;

            // 如果邮件不属于当前对象，需要切换账号。
            String accountEmail = intent.getStringExtra(NOTIFY_ACCOUNT_MAIL);
            // If the notification's account differs from the default, that account becomes the
            // default and a toast shows its nickname and email.
            if(!mAccount.getEmail().equals(accountEmail)){
                mAccount = AccountManager.getInstance(this).getAccountByEmail(accountEmail);
                AccountManager.getInstance(this).setDefaultAccount(mAccount);
                showCoustomToast(mAccount.getNickName(),mAccount.getEmail());
            }
        }
        setContentView(R.layout.activity_mail_detail);
        setSwipeBack();

        // Initialize mail data
        mMailManager = MailManager.getInstance(this);
        // MailManager's current account takes priority. The default account's mail account is used
        // and stored as current only when none is set.
        mMailAccount = mMailManager.getCurrentAccount();
        if(mMailAccount == null){
            mMailAccount = mMailManager.getAccount(mAccount);
            mMailManager.setCurrentAccount(mMailAccount);
        }
        mCurMail = mMailManager.getCurrentMail();
        if(mCurMail == null){
            // No current mail but launched from a notification: rebuild a minimal mail from the
            // extras. The numeric extras default to 0 when absent.
            if(intent.getIntExtra(TAG_NOTIFY_MAIL_FLAG,0) == 1){
                long mailId = intent.getLongExtra(NOTIFY_MAIL_ID,0);
                long mailUid = intent.getLongExtra(NOTIFY_MAIL_UID,0);
                String mailMid = intent.getStringExtra(NOTIFY_MAIL_MID);
                long mailDate = intent.getLongExtra(NOTIFY_MAIL_DATE,0);
                String mailFrom = intent.getStringExtra(NOTIFY_MAIL_FROM);
                String mailTo = intent.getStringExtra(NOTIFY_MAIL_TO);
                String mailSubject = intent.getStringExtra(NOTIFY_MAIL_SUBJECT);
                String mailPlain = intent.getStringExtra(NOTIFY_MAIL_PLAIN);

                mCurMail = new MailBean();
                mCurMail.setId(mailId);
                mCurMail.setUid(mailUid);
                mCurMail.setMaId(mailMid);
                mCurMail.setDate(new Date(mailDate));
                // The single sender and recipient strings are each wrapped in a one-element list,
                // passing the same string as both constructor arguments. Cc and Bcc get empty
                // lists rather than null.
                List<MailAddress> listfrom = new ArrayList<>();
                listfrom.add(new MailAddressBean(mailFrom,mailFrom));
                mCurMail.setFrom(listfrom);
                List<MailAddress> listto = new ArrayList<>();
                listto.add(new MailAddressBean(mailTo,mailTo));
                mCurMail.setTo(listto);
                mCurMail.setCc(new ArrayList<MailAddress>());
                mCurMail.setBcc(new ArrayList<MailAddress>());
                mCurMail.setSubject(mailSubject);
                mCurMail.setPlain(mailPlain);

                // Stored as current so the fragment and upgradeContactWeightOnOpenEmail read this
                // rebuilt mail.
                mMailManager.setCurrentMail(mCurMail);
            } else {
                // With no mail to show, the activity finishes and returns before views, listeners
                // and the EventBus registration are set up.
                finish();
                return;
            }
        }

        // Initialize mail view indicator.
        if(sMailViewIndicator == null && intent.getIntExtra(TAG_NOTIFY_MAIL_FLAG,0) == 1){

            final List<Mail> tMails = mMailManager.loadMails(mMailAccount,
                    mMailManager.getDefaultFolder(mMailAccount, MailFolder.Type.INBOX),
                    mMailAccount.getRefreshWindowSize());

            setMailViewIndicator(new MailViewIndicator() {
                @Override
                public Mail getPreMail(Mail curMail) {
                    // Linear search by id. For ids [7, 5, 3] with the current id 5 it returns the
                    // mail with id 7. For id 7 (index 0) it returns null, and an id not in the
                    // list also gives null.
                    if (tMails == null || tMails.size() == 0){
                        return null;
                    }

                    for(int i=0; i<tMails.size(); i++){
                        if(tMails.get(i).getId() == curMail.getId()){
                            return i == 0 ? null : tMails.get(i-1);
                        }
                    }

                    return null;
                }

                @Override
                public Mail getNextMail(Mail curMail) {
                    // Same search in the other direction. For ids [7, 5, 3], id 5 gives id 3, and
                    // id 3 (the last) gives null.
                    if (tMails == null || tMails.size() == 0){
                        return null;
                    }

                    for(int i=0; i<tMails.size(); i++){
                        if(tMails.get(i).getId() == curMail.getId()){
                            return i >= tMails.size()-1 ? null : tMails.get(i+1);
                        }
                    }

                    return null;
                }
            });
        }

        mSendMailErrorRelativeLayout = findViewById(R.id.send_mail_error_hint_rl);
        // Tapping the banner hides it. When the folder list fragment exists and has an outbox, it
        // switches MailManager to the outbox and reopens the main screen with CLEAR_TOP. This
        // screen finishes either way.
        mSendMailErrorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSendMailErrorRelativeLayout.setVisibility(View.GONE);
                FolderListFragment fragment =FolderListFragment.sInstance;
                    if (fragment != null) {
                        MailFolder folder =fragment.getFolderByType(MailFolder.Type.OUTBOX);
                        if (folder != null) {

                            mMailManager.onSwitch(mMailAccount, folder, true);
                            BaseActionManager.getInstance().actionMain(MailDetailActivity.this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                finish();
            }
        });
        mCancelSendErrorImageView = findViewById(R.id.send_mail_error_cancel);
        // The banner's cancel icon is never shown on this screen.
        mCancelSendErrorImageView.setVisibility(View.GONE);
        mTitleTextView = findViewById(R.id.textView_toolbar_title);
        mSubTitleTextView = findViewById(R.id.textView_toolbar_sub_title);
        mContainerFrameLayout = findViewById(R.id.container_fl);
        Bundle args = new Bundle();
        args.putBoolean("isjoin",isjoin);
        // Init fragment
        mMailDetailFragment = new MailDetailFragment();
        mMailDetailFragment.setArguments(args);
        // Places the fragment in the container. The fragment reads the mail itself; only the join
        // flag goes through the arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, mMailDetailFragment).commit();

        // UI Init
        mBackBtnImageView = findViewById(R.id.back_btn);
        // The icon goes through onBackPressed so a notification launch still routes to the main
        // screen. The surrounding layout's click only finishes.
        mBackBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mBackBtnRelativeLayout= findViewById(R.id.back_btn_rl);
        mBackBtnRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });
        // Initial mail view indicator button.
        mPreMailButton = findViewById(R.id.pre_mail_btn);
        mNextMailButton = findViewById(R.id.next_mail_btn);
        // Initial enabled state, from asking the indicator about mCurMail. Without an indicator
        // both buttons are disabled.
        mPreMailButton.setEnabled(canViewPreMail());
        mNextMailButton.setEnabled(canViewNextMail());

        mPreMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click swaps mCurMail and asks the fragment to load it. The enabled states
                // change only when updateMailViewIndicator is called.
                if(sMailViewIndicator != null){
                    Mail preMail = sMailViewIndicator.getPreMail(mCurMail);
                    if(preMail != null){
                        mCurMail = preMail;
                        mMailDetailFragment.loadNewMail(mCurMail);
                    } else {
                        ToastUtil.showToast(MailDetailActivity.this,
                                getString(R.string.mc_mail_indicator_no_pre_mail));
                    }
                }
            }
        });
        mNextMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sMailViewIndicator != null){
                    Mail nextMail = sMailViewIndicator.getNextMail(mCurMail);
                    if(nextMail != null){
                        mCurMail = nextMail;
                        mMailDetailFragment.loadNewMail(mCurMail);
                    } else {
                        ToastUtil.showToast(MailDetailActivity.this,
                                getString(R.string.mc_mail_indicator_no_next_mail));
                    }
                }
            }
        });

        // 打开邮件，增加联系人权重
        upgradeContactWeightOnOpenEmail();

        // Registered after the views exist because onMailSendResult touches the banner.
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);

        setSwipeBackListener();
    }

    private void setSwipeBackListener() {
        // Only the finish callback acts: it goes through onBackPressed, the same as the back icon.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onEdgeTouch(int edgeFlag) {

            }

            @Override
            public void onScrollOverThreshold() {

            }

            @Override
            public void onfinish() {
                onBackPressed();
            }
        });
    }


    /**
     * Called from outside with the newly shown mail. It resets mCurMail and recomputes both button
     * states.
     */
    public void updateMailViewIndicator(Mail mail){

        mCurMail = mail;

        mPreMailButton.setEnabled(canViewPreMail());
        mNextMailButton.setEnabled(canViewNextMail());
    }

    /**
     * Each check runs the indicator's search once, so a button update costs two searches.
     */
    private boolean canViewPreMail(){
        return sMailViewIndicator != null && sMailViewIndicator.getPreMail(mCurMail) != null;
    }

    private boolean canViewNextMail(){
        return sMailViewIndicator != null && sMailViewIndicator.getNextMail(mCurMail) != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Cancels the timer so a pending hide does not run on a destroyed activity.
        if (mHideHintTimer != null) {
            mHideHintTimer.cancel();
            mHideHintTimer = null;
        }

        // Clear the view indicator.
        clearMailViewIndicator();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A notification launch has no screen behind it, so the main screen is opened through
        // BaseActionManager before finishing.
        if(mFromNotification){
            BaseActionManager.getInstance().actionMainByPrompt(this,mFromNotification);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 打开邮件，增加联系人权重
     */
    private void upgradeContactWeightOnOpenEmail() {

        // Takes the first sender of the current mail. Any exception, such as a missing mail or an
        // empty sender list, is logged and ignored so opening the mail is never interrupted.
        try {
            String from =
                    mMailManager.getCurrentMail().getFrom().get(0).getAddress();

            // 把发件人的联系人权重设为1
            BaseContactManager.getInstance().upgradeContactWeight(from,1,mAccount.getEmail());
        } catch (Exception e) {
            Log.e("upgradeContactWeightOnOpenEmail",e.getLocalizedMessage());
        }

    }

    private void showCoustomToast(String text,String email){
        // Inflates the custom toast layout holding the account nickname and email. It is shown
        // near the top, 300 pixels down, for the long duration.
        View root = getLayoutInflater().inflate(R.layout.layout_toast,(ViewGroup)findViewById(R.id.toast_layout_root));
        TextView tv_nickname = root.findViewById(R.id.tv_nickname);
        TextView tv_email = root.findViewById(R.id.tv_email);
        tv_nickname.setText(text);
        tv_email.setText(email);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP,0,300);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(root);
        toast.show();
    }

    /**
     * Shows the banner and schedules it to hide, or hides it when no failure has been recorded.
     */
    public void updateSendMailErrorHint() {
        if(mSendMailFail) {
            mSendMailErrorRelativeLayout.setVisibility(View.VISIBLE);
            scheduleHideTopHint();
        } else {
            mSendMailErrorRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void scheduleHideTopHint() {
        // Each call cancels the previous Timer and starts its own. The hide is posted to the UI
        // thread because a TimerTask runs on the timer's background thread.
        if (mHideHintTimer != null) {
            mHideHintTimer.cancel();
        }
        Timer timer = new Timer();
        mHideHintTimer = timer;
        // The hide runs 5000 ms after scheduling; a later call cancels this one and restarts the
        // delay.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendMailErrorRelativeLayout.setVisibility(View.GONE);
                    }
                });
            }
        },5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void actionSelectFolder(long mailId) {
        SelectFolderActivity.actionSelectFolder(this, REQUEST_CODE_SELECT_FOLDER, mailId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailSendResult(MailSendResult result) {
        // Only results whose quoted mail id matches the shown mail count, and only failures change
        // the banner. Successes leave it alone.
        if (result.mQuotedMailId == mCurMail.getId()) {
            if (result.mResult == MailSendResult.Result.Fail) {
                mSendMailFail = true;
                updateSendMailErrorHint();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The folder choice reaches the fragment only with RESULT_OK. A missing "selected_folder"
        // extra yields folder id 0.
        if(requestCode == REQUEST_CODE_SELECT_FOLDER) {
            if (mMailDetailFragment != null && resultCode == RESULT_OK) {
                long folderId = data.getLongExtra("selected_folder", 0);
                this.mMailDetailFragment.handleSelectFolderResult(resultCode, folderId);
            }
        }else if(requestCode == MailManager.REQUEST_CODE_OPEN_FILE){
            // A file preview result is only logged.
            Log.i("REQUEST_CODE_OPEN_FILE", "MailDetail 文件预览结束 : " + requestCode + "," + resultCode + "," +data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updateToolbar(String title, String subTitle) {
        // Titles of 16 or more characters keep their first 15 plus "...": a 20-character title
        // shows 15 characters and "...". A 15-character title is shown whole.
        if (title.length() >= 16 ){
            mTitleTextView.setText(title.substring(0,15) + "...");
        }else {
            mTitleTextView.setText(title);
        }
        mSubTitleTextView.setText(subTitle);
    }

    /**
     * Synchronized with setMailViewIndicator, so clearing and setting do not overlap across
     * threads.
     */
    public static synchronized void clearMailViewIndicator(){
        sMailViewIndicator = null;
    }

    public static synchronized void setMailViewIndicator(MailViewIndicator indicator){
        sMailViewIndicator = indicator;
    }
}
