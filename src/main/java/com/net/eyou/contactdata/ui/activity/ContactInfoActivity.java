/*
 * Shows one contact's details (name, email, avatar, important flag) above two pager tabs: contact
 * info and mails exchanged with the contact. onCreate reads the intent extras, then initView
 * builds the views and fragments, initData loads the managers and the default account, and the
 * activity registers for contact changes and EventBus events. Every onResume, and every
 * contact-change callback, runs refresh, which reloads the contact and redraws the header. A
 * mail-send failure to this address shows a banner that a Timer hides later. The cloud-edit screen
 * returns an updated record through onActivityResult.
 */
package com.net.eyou.contactdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.adapter.ContactInfoFragmentAdapter;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.business.listener.ContactInfoListener;
import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.cloudcontact.ui.CreateAndEditUserActivity;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.model.UserEntity;
import com.net.eyou.contactdata.ui.fragment.ContactInfoFragment;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.action.BaseActionManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.mail.BaseMailManager;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.pagerslide.PagerSlidingTabStrip;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.SimpleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener, ContactInfoListener {

    /**
     * CONTACT_EMAIL and EXTRA_CONTACT_EMAIL hold the same key, so a caller can use either one;
     * onCreate reads the address through CONTACT_EMAIL.
     */
    public static final String CONTACT_EMAIL = "contact_email";
    public final static String EXTRA_CONTACT_EMAIL = "contact_email";
    public final static String EXTRA_CONTACT_NAME = "contact_name";
    /**
     * Optional serialized UserEntity; when present it supplies the recipient name for new mail and
     * is handed to the info fragment and the cloud edit screen.
     */
    public static final String EXTRA_CONTACT_BEAN = "userBean";
    /**
     * A type of "Cloud" reveals the edit-info button; "list" or no value keeps it hidden. The path
     * is appended to the WebDAV base URL when that editor opens.
     */
    public static final String EXTRA_CONTACT_TYPE = "type";
    public static final String EXTRA_CONTACT_PATH = "path";
    private ContactManager mContactManager;
    /**
     * Reassigned on every refresh, either to the stored contact or to a temporary one built from
     * the address.
     */
    private ContactInfoWrapper mContact;

    private String mContactEmail;
    private TextView mNameTextView;
    private TextView mEmailTextView;
    private TextView mSendEmailTextView;
    private CheckBox mFavCheckBox;
    private ViewPager mViewPager;
    private RelativeLayout mMailRelativelayout;
    private Toolbar toolbar;
    private TextView mTitleTextView;
    private TextView goEditTextView;
    private TextView mTabInfoTextView;
    private TextView mTabMailsTextView;
    private LinearLayout mBottomLinearLayout;
    private TextView tv_edit_info;
    private UserEntity userBean;
    ContactInfoFragment contactInfoFragment;

    private Account mAccount;

    private BaseMailManager mMailManager;
    List<Fragment> mFragments;
    private ContactInfoFragmentAdapter mTabFragmentAdapter;
    Fragment contactMailsFragment;
    private String[] titles;

    private CircleImageView mAvatarImageView;

    private String mc_contact_info;
    private String mc_contact_contact_mails;
    private PagerSlidingTabStrip tabs;
    /**
     * Set before the editor opens or when a DELETE change arrives, so a refresh that finds the
     * contact deleted closes the screen without the "contact does not exist" toast.
     */
    private boolean mNotShowEmptyHint;

    private RelativeLayout mSendMailErrorRelativeLayout;
    private ImageView mCancelSendErrorImageView;
    /**
     * Becomes true once a failed send to this address is reported; nothing here sets it back to
     * false.
     */
    private boolean mSendMailFail = false;
    /**
     * Name from the intent; refreshView prefers it over the contact's own name, and a cloud edit
     * that returns a name replaces it.
     */
    private String showName;
    private AccountManager mAccountManager;
    private SimpleIndicator mSimpleIndicator;
    /**
     * Created on first use and cancelled in onDestroy, so pending hides do not run against a
     * destroyed activity.
     */
    private Timer mHideHintTimer;
    protected String type;
    protected String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        setSwipeBack();
        mc_contact_info = getString(R.string.mc_contact_info);
        mc_contact_contact_mails = getString(R.string.mc_contact_contact_mails);
        mContactEmail = getIntent().getStringExtra(CONTACT_EMAIL);
        showName = getIntent().getStringExtra(EXTRA_CONTACT_NAME);
        userBean = (UserEntity) getIntent().getSerializableExtra(EXTRA_CONTACT_BEAN);
        // The address is converted before initView runs, so the fragment arguments and every later
        // lookup use the converted form.
        mContactEmail = StringUtils.replaceChinaChannelto35cn(mContactEmail);
        type = getIntent().getStringExtra(EXTRA_CONTACT_TYPE);
        path = getIntent().getStringExtra(EXTRA_CONTACT_PATH);
        // initView must come first, because initData changes the visibility of views it finds.
        // initData sets mContactManager, which the next call needs.
        initView();
        initData();
        // 本界面希望实时显示联系人的信息，因此要注册新增联系人、删除联系人的侦听器。
        mContactManager.registContactInfoListener(this);
        SystemTool.hideKeyBoard(this);
        // Enables onMailSendResult; onDestroy unregisters it, together with the contact listener.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除联系人信息变化的侦听器。
        mContactManager.removeContactInfoListener(this);
        EventBus.getDefault().unregister(this);
        if (mHideHintTimer != null) {
            mHideHintTimer.cancel();
            mHideHintTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so changes made in the editor show as soon as it
        // closes.
        refresh();
    }

    /**
     * Shows the banner and schedules its hide when a failure was recorded; otherwise hides it.
     */
    public void updateSendMailErrorHint() {
        if (mSendMailFail) {
            mSendMailErrorRelativeLayout.setVisibility(View.VISIBLE);
            scheduleHideTopHint();
        } else {
            mSendMailErrorRelativeLayout.setVisibility(View.GONE);
        }

    }

    private void scheduleHideTopHint() {
        // Each call schedules a hide on one shared Timer, so repeated failures each schedule a hide, and the
        // earliest one hides the hint 5000 ms after it was shown. The task runs on the timer
        // thread, so the view change is posted back with runOnUiThread.
        if (mHideHintTimer == null) {
            mHideHintTimer = new Timer();
        }
        mHideHintTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendMailErrorRelativeLayout.setVisibility(View.GONE);
                    }
                });
            }
        }, 5000L);
    }

    /**
     * 刷新界面
     *
     */
    private void refreshView() {
        // Name precedence: an intent or edited name, then the contact's display name. The email
        // below follows the same rule with mContactEmail.
        if (showName != null) {
            mNameTextView.setText(showName);
        } else {
            mNameTextView.setText(mContact.getShowName());
        }
        // The avatar is a text drawable built from the contact's email and name, not loaded from
        // its avatar URL.
        mAvatarImageView.setImageDrawable(CircleImageView.createTextDrawable(mContact.getEmail(), mContact.getShowName()));
        if (mContactEmail != null) {
            mEmailTextView.setText(mContactEmail);
        } else {
            mEmailTextView.setText(mContact.contactInfo.getEmail());
        }

        // If this changes the checked state, the listener from initView also fires and writes the
        // same importance value back through setContactImportant.
        if (mContact.isImportant()) {
            mFavCheckBox.setText(R.string.cancel_important);
            mFavCheckBox.setChecked(true);
        } else {
            mFavCheckBox.setText(R.string.set_important);
            mFavCheckBox.setChecked(false);
        }
        mTabFragmentAdapter.refreshFragments();
    }

    private void initData() {
        mMailManager = BaseMailManager.getInstance();
        mContactManager = ContactManager.getInstance();
        mAccountManager = AccountManager.getInstance(this);
        mAccount = mAccountManager.getDefaultAccount();
        // An intent without an email leaves mContactEmail null. equals then returns false, and the
        // edit link stays visible.
        if (mAccount.getEmail().equals(mContactEmail)) {// 联系人是自己，不能编辑
            goEditTextView.setVisibility(View.GONE);
        }
        // Hidden by default. It becomes visible only when type is "Cloud" and the channel is not
        // "cnooc"; for example, type "Cloud" in the "cnooc" channel ends up hidden.
        tv_edit_info.setVisibility(View.GONE);
        if (type != null) {
            if (type.equals("Cloud")) {
                tv_edit_info.setVisibility(View.VISIBLE);
            } else if (type.equals("list")) {
                tv_edit_info.setVisibility(View.GONE);
            }
        } else {
            tv_edit_info.setVisibility(View.GONE);
        }
        if (SystemTool.getChannel(ContactInfoActivity.this).equals("cnooc")) {
            tv_edit_info.setVisibility(View.GONE);
        }
        // The bottom action bar appears only when the default account is authenticated.
        mBottomLinearLayout.setVisibility(mAccount.getIsAuthenticated() ? View.VISIBLE : View.GONE);
        tv_edit_info.setOnClickListener(ContactInfoActivity.this);
    }

    private void refresh() {
        mContact = mContactManager.getContact(mContactEmail, true, mAccount);

        if (mContact == null) { // 找不到联系人时，使用临时联系人显示
            // An unknown address still gets a screen: a temporary contact is shown, and the
            // address is recorded for the current account.
            mContact = (ContactInfoWrapper) mContactManager.buildTempContact(mContactEmail);
            mContactManager.addContactIfNotExist(mContactEmail, mAccount.getEmail());
        } else if (mContact.isEisContact() == false && mContact.isDeleted()) { // 本地联系人已删除，直接关闭界面
            if (!mNotShowEmptyHint) {
                ToastUtil.showToast(this, R.string.mc_contact_contact_not_exist);
            }
            finish();
            return;
        }
        // runOnUiThread runs the redraw at once on the UI thread and posts it otherwise, so
        // refresh can be called from any thread. Exceptions are logged so a failed redraw does not
        // crash the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshView();
                } catch (Exception e) {
                    Log.e("refresh", e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        mAvatarImageView = findViewById(R.id.avatar_view);
        mNameTextView = findViewById(R.id.textview_name);
        mEmailTextView = findViewById(R.id.textview_email);
        mSendEmailTextView = findViewById(R.id.textview_send_email);
        mFavCheckBox = findViewById(R.id.fav_cb);
        tabs = findViewById(R.id.tabs);
        mMailRelativelayout = findViewById(R.id.rl_mail);
        // Each toggle updates the label and stores the importance for this address and account
        // right away.
        mFavCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mFavCheckBox.setText(R.string.cancel_important);
                } else {
                    mFavCheckBox.setText(R.string.set_important);
                }
                mContactManager.setContactImportant(mContactEmail, isChecked, mAccount);
            }
        });
        tv_edit_info = findViewById(R.id.tv_edit_info);
        toolbar = findViewById(R.id.toolbar);
        goEditTextView = findViewById(R.id.go_edit_tv);
        mTitleTextView = findViewById(R.id.title_tv);
        mBottomLinearLayout = findViewById(R.id.bottom_action_bar_ll);
        mTabInfoTextView = findViewById(R.id.tab_info_tv);
        mTabMailsTextView = findViewById(R.id.tab_mails_tv);
        // Tab clicks recolour the labels and move the pager; position 0 is info and 1 is mails.
        mTabInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIndicator(0);
                mViewPager.setCurrentItem(0);
            }
        });
        mTabMailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateIndicator(1);
                mViewPager.setCurrentItem(1);
            }
        });
        mSimpleIndicator = findViewById(R.id.indicator_wrapper);

        mViewPager = findViewById(R.id.vp);

        // Outside the "cnooc" channel the list is [info, mails]; in that channel it holds only the
        // mails fragment.
        mFragments = new ArrayList<Fragment>();
        Bundle bundle =new Bundle();
        if (!SystemTool.getChannel(this).equals("cnooc"))
        {
            bundle.putString("contact_email",mContactEmail);
            bundle.putSerializable("userBean",userBean);
            contactInfoFragment=new ContactInfoFragment();
            contactInfoFragment.setArguments(bundle);
            mFragments.add(contactInfoFragment);
        }
       // The mails fragment is obtained from ARouter by route path and cast to Fragment; it
       // receives the same contact address as its argument.
       Fragment contactMailsFragment = (Fragment) ARouter.getInstance().build("/mail/CONTACTMAIL").navigation();
        Bundle bundle1 = new Bundle();
        bundle1.putString(CONTACT_EMAIL, mContactEmail);
        contactMailsFragment.setArguments(bundle1);
        mFragments.add(contactMailsFragment);

        // The titles array must match the fragment count: two titles for two pages, otherwise only
        // the mails title.
        if (mFragments.size() > 1) {
            titles = new String[] { mc_contact_info, mc_contact_contact_mails};
        } else {
            titles = new String[] {mc_contact_contact_mails};
        }
        mTabFragmentAdapter = new ContactInfoFragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        mViewPager.setAdapter(mTabFragmentAdapter);
        tabs.setViewPager(mViewPager);
        // Keeps the tab colours in step when the user swipes between pages instead of tapping a
        // tab.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mTitleTextView.setText(R.string.mc_contact_title_contact_info);
        }

        mAvatarImageView.setOnClickListener(this);
        mMailRelativelayout.setOnClickListener(this);
        goEditTextView.setOnClickListener(this);
        // Tapping the banner switches the mail view to the outbox, selects the mail tab on the
        // main page, opens the main screen with CLEAR_TOP and closes this one.
        mSendMailErrorRelativeLayout = findViewById(R.id.send_mail_error_hint_rl);
        mSendMailErrorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSendMailErrorRelativeLayout.setVisibility(View.GONE);
                mMailManager.switchToOutbox();
                BaseContactManager.getInstance().mainPageShowMailTab();
                BaseActionManager.getInstance().actionMain(ContactInfoActivity.this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
            }
        });
        mCancelSendErrorImageView = findViewById(R.id.send_mail_error_cancel);
        // The cancel icon is hidden, so the banner goes away only when tapped or when the timer
        // fires.
        mCancelSendErrorImageView.setVisibility(View.GONE);
    }

    /**
     * Resets both labels to grey, then highlights the selected one; any position other than 0 or 1
     * leaves both grey.
     */
    private void updateIndicator(int position) {
        mTabInfoTextView.setTextColor(getResources().getColor(R.color.text_grey));
        mTabMailsTextView.setTextColor(getResources().getColor(R.color.text_grey));

        switch (position) {
            case 0:
                mTabInfoTextView.setTextColor(getResources().getColor(R.color.ac_base_blue));
                break;
            case 1:
                mTabMailsTextView.setTextColor(getResources().getColor(R.color.ac_base_blue));
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Several views share this handler. The mail row is matched by id and the others by
        // reference, and each branch is checked independently.
        if (v.getId() == R.id.rl_mail) {
            if (userBean != null) {
                // The recipient name is the record's rn with semicolons removed; if rn is null,
                // the contact's display name is used.
                BaseActionManager.getInstance().actionMailTo(this, new String[]{userBean.getEmail()}, new
                        String[]{(userBean.getRn() != null ? userBean.getRn().replace(";", "") : mContact.getShowName())}, null, null, null, null, null, null);
            } else {
                BaseActionManager.getInstance().actionMailTo(this, new String[]{mContact.getEmail()}, new
                        String[]{(mContact.getShowName())}, null, null, null, null, null, null);
            }
        }

        if (v == goEditTextView) {
            // Set before leaving, so that if the edit deletes the contact, the refresh on return
            // closes this screen without a toast.
            mNotShowEmptyHint = true;
            CreateOrEditContactActivity.actionModifyContact(this, mContact.contactInfo.getEmail());
        }
        if (v == mAvatarImageView) {
            AvatarViewActivity.actionViewAvatar(this, mContact.getAvatarUrl_S(), mContact.getAvatarUrl(), mContact.getDisplayName(),
                    mContact.getEmail());
        }
        if (v == tv_edit_info) {
            // The editor receives the current record and a URL built from the account's WebDAV
            // base URL plus the path extra.
            CreateAndEditUserActivity.actionEditact(ContactInfoActivity.this, userBean, ProtocolWebDAV.getBaseUrl(mAccount) +
                    path);
        }
    }

    /**
     * Delivered on the main thread, so the banner view can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailSendResult(MailSendResult messageEvent) {
        if (MailSendResult.Result.Fail == messageEvent.mResult) {
            if (messageEvent.mTo == null) {
                return;
            }
            // Every recipient equal to this contact's address triggers updateSendMailErrorHint. An
            // address listed twice therefore schedules two hides.
            for (String address : messageEvent.mTo) {
                if (mContactEmail.equals(address)) {
                    mSendMailFail = true;
                    updateSendMailErrorHint();
                }
            }
        }
    }

    @Override
    public void onContactInfoChanged(String strContactEmail, ContactInfoChangeMode changeMode) {
        // A deletion suppresses the toast that refresh would otherwise show when it finds the
        // contact deleted.
        if (changeMode == ContactInfoChangeMode.DELETE) {
            mNotShowEmptyHint = true;
        }
        refresh();
    }

    @Override
    public void onNeedReloadContactsInfo() {
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update is applied only when both resultCode and requestCode equal
        // CreateAndEditUserActivity.REQUEST; any other result is ignored.
        switch (resultCode) {
            case CreateAndEditUserActivity.REQUEST:
                if (requestCode == CreateAndEditUserActivity.REQUEST)
                {
                    // userBean is replaced by the returned record even when that record is null.
                    // The view updates below run only for a non-null record.
                    UserEntity bean = (UserEntity) data.getSerializableExtra("data");
                    userBean=bean;
                    if (bean != null) {
                        if (bean.getRn() != null) {
                            showName=bean.getRn();
                            mNameTextView.setText(bean.getRn());
                        } else {
                            mNameTextView.setText(mContact.getShowName());
                        }
                        // A returned email replaces mContactEmail, so later refreshes, the
                        // importance toggle and failure matching use the new address.
                        if (bean.getEmail() != null) {
                            mContactEmail=bean.getEmail();
                            mEmailTextView.setText(bean.getEmail());
                        }

                        // New arguments carry the updated address and record to the info fragment.
                        Bundle bundle =new Bundle();
                        bundle.putString("contact_email",mContactEmail);
                        bundle.putSerializable("userBean",userBean);
                        contactInfoFragment.setArguments(bundle);
                    }
                }
                break;
            default:
                break;
        }
    }
}
