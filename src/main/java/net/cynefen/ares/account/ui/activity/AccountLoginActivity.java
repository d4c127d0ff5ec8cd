/*
 * Abstract login screen for a mail account that collects an address, a password and an optional
 * OTP or SMS code, then hands an Account to the subclass through getRequestToken or login.
 * onCreate inflates the layout and must call initView, initData and setListener in that order,
 * because the later steps use the views that initView looks up. Text watchers rewrite both fields
 * with StringUtils.qj2bj, and the email text is also trimmed. Focus changes, the done key and
 * keyboard callbacks share the keyBoardOpened and netClicked flags to switch the screen between a
 * compact layout (half-size logo, hidden separators) and the full one through zoomView.
 */
package net.cynefen.ares.account.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.R;
import net.cynefen.ares.account.listener.KeyboardChangeListener;
import net.cynefen.ares.account.ui.adapter.AccountAutoCompleteAdapter;
import net.cynefen.ares.account.ui.view.LoginPop;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.util.KeyboardUtils;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.util.Utility;

/**
 * Subclasses supply the network side through getRequestToken and login; this class handles
 * validation, the auth-type choice, the account history popup and the layout changes that follow
 * the keyboard.
 */
public abstract class AccountLoginActivity extends BaseSwipeBackActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {

    protected static int MAIL_LOGIN;

    /**
     * Values for Auth_Type: initView starts at 0, the OTP checkbox sets 1 and the SMS checkbox
     * sets 2.
     */
    public static final int Auth_With_Normal = 0;

    public static final int Auth_With_Otp = 1;

    public static final int Auth_With_Sms = 2;


    private ImageView mCleanEmailImg;
    private ImageView mCleanPasswordImg;
    protected EditText mPasswordView;


    /**
     * Static, so it outlives a single activity instance; onDestroy clears it only while it still
     * refers to this activity's own view.
     */
    protected static AutoCompleteTextView mEmailView;

    protected CheckBox mCheckloginotp;
    protected CheckBox mCheckloginsms;
    private ImageView appLog;
    private LinearLayout mPwdWrapperLinearLayout;
    /**
     * True while the compact layout is shown; zoomView writes it, and the focus handlers set it so
     * the zoom runs only once per keyboard opening.
     */
    private boolean keyBoardOpened;
    /**
     * Posts the delayed soft-keyboard close calls, 20 ms after focus is cleared.
     */
    private Handler mHandler = new Handler();
    private int mDefaultColor;
    private int mFocusColor;
    protected Button mSendsms;
    protected EditText mCodeView;
    protected LinearLayout mChangeCodeLayout;
    protected LinearLayout mLinrememberLogin;
    protected CheckBox mRememberpwd;
    protected AccountManager mAccountManager;
    protected Button mLoginButton;
    private ImageView mHelpIv;
    private ImageView mShowlist;
    private LinearLayout mailLinear;
    /**
     * Length of the trimmed, rewritten email text after each edit, or 0 when the field is empty.
     */
    public static int addresscharts;
    List<String> mailDomains;
    private String mTitleName;
    private TextView mTitleTv;
    protected Toolbar mToolbar;
    private LinearLayout separate1;
    private LinearLayout separate2;
    private LinearLayout separate3;
    private LinearLayout separate4;
    private LinearLayout separate5;
    private LinearLayout separate6;
    protected LinearLayout separate7;
    /**
     * Chosen code type (one of the Auth_With_* values); it decides which toast the login
     * validation shows for an empty code.
     */
    protected int Auth_Type;
    protected LinearLayout mcodewrapperll;
    private CheckBox mShowPasswordCheckBox;
    /**
     * 账户管理中需要显示的账号
     */
    private List<String> list = new ArrayList<>();

    private KeyboardChangeListener mKeyboardChangeListener;
    protected TextView tv_login_qrcode;
    protected TextView tv_login_setting;
    /**
     * Set when the email field loses focus; onKeyboardChange reads it to skip collapsing the
     * password field and then resets it, so it affects only the next keyboard event.
     */
    private boolean netClicked;
    private Account accountemail;
    /**
     * Tracks whether the history arrow was last turned to 180 degrees, so that each rotation
     * alternates direction.
     */
    private boolean isAccountMoreArrowUp;

    private Map<String, String> mapPwd = new HashMap<>();

    /**
     * Must run after setContentView because every field is looked up with findViewById; it also
     * reads mailDomains, which initSelectEmailAutoCompleteTvData later needs.
     */
    public void initView() {
        mPwdWrapperLinearLayout = findViewById(R.id.pwd_wrapper_ll);
        mEmailView = findViewById(R.id.actv_account_email);
        mPasswordView = findViewById(R.id.et_account_password);
        mLoginButton = findViewById(R.id.bt_login);
        mCleanEmailImg = findViewById(R.id.img_email_empty);
        mCleanPasswordImg = findViewById(R.id.img_psw_empty);
        mHelpIv = findViewById(R.id.help_iv);
        mShowPasswordCheckBox = findViewById(R.id.show_password);
        appLog = findViewById(R.id.app_log);
        mShowlist = findViewById(R.id.img_email_list);
        mailLinear = findViewById(R.id.mailLinear);
        separate1 = findViewById(R.id.view_separate_01);
        separate2 = findViewById(R.id.view_separate_02);
        separate3 = findViewById(R.id.view_separate_03);
        separate4 = findViewById(R.id.view_separate_04);
        separate6 = findViewById(R.id.view_separate_06);
        separate5 = findViewById(R.id.view_separate_05);
        separate7 = findViewById(R.id.view_separate_07);

        mLinrememberLogin = findViewById(R.id.lin_login_remember);
        mRememberpwd = findViewById(R.id.remember_pwd);
        // The listener reports keyboard show/hide to onKeyboardChange and is destroyed in
        // onDestroy.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        mcodewrapperll = findViewById(R.id.code_wrapper_ll);

        mCodeView = findViewById(R.id.et_account_code);
        mSendsms = findViewById(R.id.btn_account_sms);
        mSendsms.setOnClickListener(this);
        mChangeCodeLayout = findViewById(R.id.lin_login_changecode);
        mCheckloginotp = findViewById(R.id.cb_login_otp);
        mCheckloginsms = findViewById(R.id.cb_login_sms);

        tv_login_qrcode = findViewById(R.id.tv_login_qrcode);
        // Both text links start hidden; subclasses can reach them through the protected fields.
        tv_login_qrcode.setVisibility(View.GONE);
        tv_login_setting = findViewById(R.id.tv_login_setting);
        tv_login_setting.setVisibility(View.GONE);

        // Starts in normal mode while showing the send-SMS button and the SMS hint, so until a
        // checkbox is clicked the code field looks like SMS mode.
        Auth_Type = Auth_With_Normal;
        mSendsms.setVisibility(View.VISIBLE);
        mCodeView.setHint(getString(R.string.ac_auth_smscode));

        initActionBar();

        initLoginViewHint();
        mailDomains = MailConfigManager.getInstance().getMailSuffix();
    }

    /**
     * Clears the toolbar title so only mTitleTv shows text; mTitleName is assigned only in
     * initTitleView, so the title stays empty until that runs.
     */
    private void initActionBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.toolbar_back_icon_normal);
        mToolbar.setTitle("");
        mTitleTv = findViewById(R.id.toolbar_title);
        mTitleTv.setText(mTitleName);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sets the two colors and gets the shared AccountManager that subclasses use through
     * mAccountManager.
     */
    public void initData() {
        mDefaultColor = Color.parseColor("#888888");
        mFocusColor = Color.parseColor("#4284d9");
        mAccountManager = AccountManager.getInstance(this);
    }

    /**
     * One listener for both fields, dispatching on the view id to emailFocus or passwordFocus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.actv_account_email) {
                emailFocus(hasFocus);
            } else if (id == R.id.et_account_password) {
                passwordFocus(hasFocus);
            }
        }
    };

    /**
     * Dereferences the views found in initView, so it must run after it.
     */
    public void setListener() {
        mEmailView.setOnFocusChangeListener(focusListener);
        mPasswordView.setOnFocusChangeListener(focusListener);
        mCleanEmailImg.setOnClickListener(this);
        mCleanPasswordImg.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mHelpIv.setOnClickListener(this);
        mShowlist.setOnClickListener(this);

        mShowPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword(isChecked);
            }
        });

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the row does not
                // shift as text appears or disappears.
                if (!TextUtils.isEmpty(mEmailView.getText().toString())) {
                    mCleanEmailImg.setVisibility(View.VISIBLE);
                } else {
                    mCleanEmailImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field resets addresscharts to 0 and skips the rewrite.
                if (s == null || s.length() <= 0) {
                    addresscharts = 0;
                    return;
                }
                String orinal = s.toString();
                // The text is replaced only when trimming or qj2bj changed it; for example,
                // leading or trailing spaces make newval differ. The clear and append calls run
                // this watcher again, and the nested pass stops once the stored text already
                // equals its rewritten form.
                String newval = StringUtils.qj2bj(orinal.trim());
                addresscharts = newval.length();
                if (!newval.equals(orinal)) {
                    s.clear();
                    s.append(newval);
                }
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mPasswordView.getText())) {
                    mCleanPasswordImg.setVisibility(View.VISIBLE);
                } else {
                    mCleanPasswordImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the email field, the password is not trimmed here, but the click handlers
                // trim it when they read it.
                if (s == null || s.length() <= 0) {
                    return;
                }
                String orinal = s.toString();
                String newval = StringUtils.qj2bj(orinal);
                if (!newval.equals(orinal)) {
                    s.clear();
                    s.append(newval);
                }
            }
        });

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the done action, clears focus, resets both flags, closes the keyboard after
                // 20 ms and restores the full layout; returning true consumes every editor action,
                // not only done.
                if (actionId == 6) {//actionDone
                    mPasswordView.clearFocus();
                    netClicked = false;
                    keyBoardOpened = false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.closeSoftKeyboard(mPasswordView);
                        }
                    }, 20);
                    zoomView(false);
                }
                return true;
            }
        });

        // onClick ignores the checked state, so clicking the OTP box even to uncheck it still
        // selects OTP, hides the send button and unchecks the SMS box.
        mCheckloginotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Auth_Type = Auth_With_Otp;
                mSendsms.setVisibility(View.GONE);
                mCodeView.setHint(getString(R.string.ac_auth_otpcode));
                mCheckloginsms.setChecked(false); //设置互斥效果
            }
        });
        // Mirror of the OTP handler: selects SMS, shows the send button and unchecks the OTP box.
        mCheckloginsms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Auth_Type = Auth_With_Sms;
                mSendsms.setVisibility(View.VISIBLE);
                mCodeView.setHint(getString(R.string.ac_auth_smscode));
                mCheckloginotp.setChecked(false);//设置互斥效果
            }
        });
    }

    /**
     * Gaining focus zooms in once and shows the email clear icon only if there is text; losing
     * focus marks netClicked for onKeyboardChange.
     */
    private void emailFocus(boolean hasFocus) {
        if (hasFocus) {
            netClicked = false;
            if (!keyBoardOpened) {
                zoomView(true);
                keyBoardOpened = true;
            }
            if (!TextUtils.isEmpty(mEmailView.getText())) {
                mCleanEmailImg.setVisibility(View.VISIBLE);
                mCleanPasswordImg.setVisibility(View.INVISIBLE);
            } else {
                mCleanEmailImg.setVisibility(View.INVISIBLE);
                mCleanPasswordImg.setVisibility(View.INVISIBLE);
            }
        } else {
            netClicked = true;
        }
    }

    /**
     * Handles only gaining focus, so losing focus on the password leaves netClicked as it was.
     */
    private void passwordFocus(boolean hasFocus) {
        if (hasFocus) {
            if (!keyBoardOpened) {
                zoomView(true);
                keyBoardOpened = true;
            }
            if (!TextUtils.isEmpty(mPasswordView.getText()) && mPasswordView.isFocused()) {
                mCleanPasswordImg.setVisibility(View.VISIBLE);
                mCleanEmailImg.setVisibility(View.INVISIBLE);
            } else {
                mCleanEmailImg.setVisibility(View.INVISIBLE);
                mCleanPasswordImg.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Switches between visible and masked text input, then moves the cursor to the end, because
     * changing the input type does not keep the caret there.
     */
    private void showPassword(boolean isChecked) {
        if (isChecked) {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Log.i("showPassword", "login_show_password");
        } else {
            mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        Editable editable = mPasswordView.getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Routes clicks from the clear icons, the send-code button, the login button and the history
     * arrow by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_email_empty) { //清空用户名。
            if (mEmailView.length() != 0) {
                mEmailView.setText("");
            }
        } else if (id == R.id.img_psw_empty) { //清空密码
            if (mPasswordView.length() != 0) {
                mPasswordView.setText("");
            }
        } else if (id == R.id.btn_account_sms) { //发送验证码按钮

            String account = mEmailView.getText().toString().trim();
            String password = mPasswordView.getText().toString().trim();

            String domain = account.substring(account.indexOf("@") + 1, account.length());
            // Checks run in order (address present, password present, address format); the first
            // failure shows a toast and stops.
            if (!Utility.requiredFieldValid(mEmailView)) {
                ToastUtil.showToast(AccountLoginActivity.this, getString(R.string.ac_login_qq_account));
                return;
            }
            if (!Utility.requiredFieldValid(mPasswordView)) {
                ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_login_qq_password);
                return;
            }
            if (!StringUtils.isValidEmailAddress(account)) {
                ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_format_wrong);
                return;
            }
            // Builds a fresh Account from the trimmed address and password and lets the subclass
            // request the code.
            final Account accounttmp = new Account(AccountLoginActivity.this, account);
            accounttmp.setPassword(password);
            getRequestToken(accounttmp);
        } else if (id == R.id.bt_login) {//登录按钮
            // The login path reads all three fields trimmed before any check runs.
            String accountstr = mEmailView.getText().toString().trim();
            String passwordstr = mPasswordView.getText().toString().trim();
            String codesms = mCodeView.getText().toString().trim();
            String domainstr = accountstr.substring(accountstr.indexOf("@") + 1, accountstr.length());
            if (!Utility.requiredFieldValid(mEmailView)) {
                ToastUtil.showToast(AccountLoginActivity.this, getString(R.string.ac_login_qq_account));
                return;
            }
            if (!Utility.requiredFieldValid(mPasswordView)) {
                ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_login_qq_password);
                return;
            }

            // Checked only while the code row is visible; in normal mode (Auth_Type 0) no toast
            // matches, so the click returns without a message.
            if (!Utility.requiredFieldValid(mCodeView) && mChangeCodeLayout.getVisibility() == View.VISIBLE) {
                if (Auth_Type == Auth_With_Otp) {
                    ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_auth_otpcode);
                } else if (Auth_Type == Auth_With_Sms) {
                    ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_auth_smscode);
                }
                return;
            }
            if (!StringUtils.isValidEmailAddress(accountstr)) {
                ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_format_wrong);
                return;
            }
            // This is a second blank check, tied to the visibility of mcodewrapperll rather than
            // mChangeCodeLayout.
            if (org.apache.commons.lang3.StringUtils.isBlank(codesms) && mcodewrapperll.getVisibility() == View.VISIBLE) {
                if (Auth_Type == Auth_With_Otp) {
                    ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_auth_otpcode);
                } else if (Auth_Type == Auth_With_Sms) {
                    ToastUtil.showToast(AccountLoginActivity.this, R.string.ac_auth_smscode);
                }
                return;
            }
            // The code is passed even when empty, which happens when the code rows are hidden.
            final Account accountTemp = new Account(AccountLoginActivity.this, accountstr);
            accountTemp.setPassword(passwordstr);
            login(accountTemp, codesms);
        } else if (id == R.id.img_email_list) {  //邮箱列表

            // Loads saved addresses; with none, the arrow is hidden and a toast is shown instead
            // of the popup.
            list = AccountManager.getDataList(AccountLoginActivity.this);
            if (list == null || list.size() == 0) {
                mShowlist.setVisibility(View.INVISIBLE);
                ToastUtil.showToast(AccountLoginActivity.this, "暂无历史登录帐号记录");
            } else {
                // The popup is as wide as the address row; picking an item fills the address
                // field, and dismissing it rotates the arrow back.
                LoginPop loginPop = new LoginPop(AccountLoginActivity.this, list, mailLinear.getWidth(), 0, new LoginPop.callBack() {
                    @Override
                    public void itemclick(View view, String account) {
                        mEmailView.setText(account);
                    }

                    @Override
                    public void dissclick() {
                        rotateAccountMoreArrow();
                    }
                });
                new XPopup.Builder(AccountLoginActivity.this).atView(mailLinear).asCustom(loginPop)
                        .show();
                // Rotates the arrow on opening; the dismiss callback rotates it again, so the
                // arrow returns to its start orientation.
                rotateAccountMoreArrow();
            }
        }
    }

    /**
     * Attaches an adapter built from an empty list and the configured mail domains; call it after
     * initView so mailDomains is loaded.
     */
    public void initSelectEmailAutoCompleteTvData() {
        ArrayList<String> list = new ArrayList<>();
        AccountAutoCompleteAdapter arrayAdapter = new AccountAutoCompleteAdapter(this, list, mailDomains);
        mEmailView.setAdapter(arrayAdapter);
        mEmailView.setDropDownBackgroundResource(R.drawable.shape_edit_bg_normal_nopadding);
    }

    /**
     * Subclass sends the code request for the given account; called only after the address,
     * password and format checks pass.
     */
    public abstract void getRequestToken(Account account);

    /**
     * Subclass performs the login; code is the trimmed code-field text and may be empty.
     */
    public abstract void login(Account account, String code);

    /**
     * The identity check keeps a newer instance's view in the static field from being cleared by
     * an older activity's destruction.
     */
    @Override
    protected void onDestroy() {

        KeyboardUtils.closeSoftKeyboard(this);
        mKeyboardChangeListener.destroy();
        if (mEmailView != null && mEmailView == findViewById(R.id.actv_account_email)) {
            mEmailView = null;
        }
        super.onDestroy();
    }

    /**
     * The order matters: layout first, then views, data and listeners, each depending on the one
     * before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        setSwipeBack();
        initView();
        initData();
        setListener();
    }


    private void initLoginViewHint() {
        mEmailView.setHint(R.string.ac_email_address);
        mPasswordView.setHint(R.string.ac_password);
    }

    /**
     * Uses mTitleTv, so it must run after initView has called initActionBar.
     */
    protected void initTitleView() {
        mTitleName = getString(R.string.ac_login_add);
        mTitleTv.setText(mTitleName);
    }

    /**
     * When the keyboard hides while the compact layout is on, clears focus from the focused field,
     * closes the keyboard after 20 ms and restores the full layout.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if (keyBoardOpened && mEmailView.isFocused() && !isShow) {
            mEmailView.clearFocus();
            keyBoardOpened = isShow;
            netClicked = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeSoftKeyboard(mEmailView);
                }
            }, 20);
            zoomView(false);
        } else if (keyBoardOpened && mPasswordView.isFocused() & !isShow && !netClicked) {
            mPasswordView.clearFocus();
            keyBoardOpened = isShow;
            netClicked = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeSoftKeyboard(mPasswordView);
                }
            }, 20);
            zoomView(false);
        }
        // netClicked is consumed by any keyboard event, so it lasts for at most one callback.
        if (netClicked) {
            netClicked = false;
        }
    }

    /**
     * The parameter shadows the field; the field is written first so the flag matches the layout
     * state chosen below.
     */
    private void zoomView(boolean keyBoardOpened) {
        this.keyBoardOpened = keyBoardOpened;
        if (keyBoardOpened) {
            // Compact mode scales the logo to half size and removes all seven separators so the
            // fields move up above the keyboard.
            float toZoom = 0.5f;
            scaleView(appLog, toZoom);
            separate1.setVisibility(View.GONE);
            separate2.setVisibility(View.GONE);
            separate3.setVisibility(View.GONE);
            separate4.setVisibility(View.GONE);
            separate5.setVisibility(View.GONE);
            separate6.setVisibility(View.GONE);
            separate7.setVisibility(View.GONE);

        } else {
            scaleView(appLog, 1);
            separate1.setVisibility(View.VISIBLE);
            separate2.setVisibility(View.VISIBLE);
            separate3.setVisibility(View.VISIBLE);
            separate4.setVisibility(View.VISIBLE);
            separate5.setVisibility(View.VISIBLE);
            separate6.setVisibility(View.VISIBLE);
            separate7.setVisibility(View.VISIBLE);
        }
    }

    private void scaleView(View view, float toZoom) {
        // Every call starts from scale 1.0 around the view centre and keeps the end state
        // (fillAfter); restoring with toZoom 1 runs 1.0 to 1.0, so the logo jumps back to full
        // size at once.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, toZoom, 1.0f, toZoom, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(60);
        scaleAnimation.setFillAfter(true);
        view.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }

    /**
     * First call turns the arrow 0 to 180 degrees and the next turns it 180 to 360, which looks
     * like the start, over 100 ms with the end angle kept.
     */
    private void rotateAccountMoreArrow() {
        RotateAnimation rotateAnimation;
        if (isAccountMoreArrowUp) {
            isAccountMoreArrowUp = false;
            rotateAnimation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            isAccountMoreArrowUp = true;
            rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        mShowlist.startAnimation(rotateAnimation);
    }
}
