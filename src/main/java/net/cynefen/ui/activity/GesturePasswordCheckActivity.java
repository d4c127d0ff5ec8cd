/*
 * Checks a drawn lock pattern against the stored gesture password, then acts on the intent action:
 * close clears the password, reset opens the set screen, and check marks the gesture as unlocked.
 * Wrong attempts count down from three in mInputCount, and the count is mirrored into
 * GesturePasswordManager so onStart can restore it. There, 0 means a fresh count and -1 means the
 * attempts ran out. When they run out, pattern input is disabled and a dialog asks for the
 * account's mail password; a match clears the gesture password and closes the screen.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.lockview.LockPatternView;
import net.cynefen.gesture.GesturePasswordManager;

public class GesturePasswordCheckActivity extends AppCompatActivity {

    /**
     * The three action strings are passed through actionGesturePasswordCheckActivity, and each one
     * chooses what a successful check does in onPatternDetected.
     */
    public static final String ACTION_CHECK_GESTURE_PASSWORD = "ACTION_CHECK_GESTURE_PASSWORD";
    public final static String ACTION_RESET_GESTURE_PASSWORD = "ACTION_RESET_GESTURE_PASSWORD";
    public final static String ACTION_CLOSE_GESTURE_PASSWORD = "ACTION_CLOSE_GESTURE_PASSWORD";
    // 密码最大输入次数
    private final int MAX_INPUT_TIMES = 3;
    /**
     * Attempts left. It is set to 0 after a success and to -1 once exhausted, and each change is
     * copied into GesturePasswordManager.
     */
    private int mInputCount = MAX_INPUT_TIMES;
    private Toolbar mToolbar;
    private TextView mGesturePromptTv;
    private LockPatternView mLockPatternView;
    private TextView mForgetPasswordTv;
    private GesturePasswordManager mGesturePasswordManager;
    private String mIntentAction;

    public static void actionGesturePasswordCheckActivity(Context context, String action) {
        Intent i = new Intent(context, GesturePasswordCheckActivity.class);
        i.setAction(action);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below. When gesture unlock is not
        // set, the window is made fullscreen with no title.
        if (!GlobalPreferences.isGestureUnlock()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_gesture_password);
        // initView must come first because initData uses mLockPatternView and mToolbar, and
        // setListener uses both views.
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has found the views, so the remaining attempts shown
        // match the count kept by the manager.
        initCount2Set();
    }

    private void initView() {
        mGesturePromptTv = findViewById(R.id.tv_gesture_prompt);
        mLockPatternView = findViewById(R.id.view_lock);
        mForgetPasswordTv = findViewById(R.id.tv_forget_password);
        // setListener later hides this view again, so it ends up gone.
        mForgetPasswordTv.setVisibility(View.VISIBLE);
        mGesturePromptTv.setText(getResources().getText(R.string.text_check_password));
        initActionBar();
    }

    private void initActionBar() {
        // The toolbar, its title and its icon come from the resources of a different R class than
        // the screen layout.
        mToolbar = findViewById(com.pelvora.push.R.id.toolbar);
        mToolbar.setNavigationIcon(com.pelvora.push.R.mipmap.toolbar_back_icon_normal);
        mToolbar.setTitle("");
        TextView mActionBarTitle = findViewById(com.pelvora.push.R.id.toolbar_title);
        mActionBarTitle.setText(R.string.text_check_password);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        mGesturePasswordManager = GesturePasswordManager.getInstance(this);
        mIntentAction = getIntent().getAction();
        mLockPatternView.setDiameterFactor(0.1f);
        mLockPatternView.setTactileFeedbackEnabled(true);
        // Same condition as the fullscreen branch in onCreate: the toolbar is hidden and the logo
        // is shown instead.
        if (!GlobalPreferences.isGestureUnlock()) {
            mToolbar.setVisibility(View.GONE);
            findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
        }
    }

    private LockPatternView.OnPatternListener setListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Patterns whose string form has fewer than four characters only show a toast with the
            // value 4. They do not use up an attempt.
            int mskLength = LockPatternView.patternToString(pattern).length();
            String inputMsk = LockPatternView.patternToString(pattern);
            mLockPatternView.clearPattern();
            if (mskLength >= 4) {
                if (mGesturePasswordManager.verifyGesturePassword(inputMsk)) {
                    // Resetting to 0 makes initCount2Set start from the full three attempts the
                    // next time the screen starts.
                    mInputCount = 0;
                    mGesturePasswordManager.setmCheckedGesturePasswordCount(mInputCount);
                    if (ACTION_CLOSE_GESTURE_PASSWORD.equals(mIntentAction)) {
                        ToastUtil.showToast(GesturePasswordCheckActivity.this,
                                R.string.text_close_success);
                        // The close action stores an empty gesture password through
                        // GlobalPreferences.
                        GlobalPreferences.setGesturePassword("");
                    } else if (ACTION_RESET_GESTURE_PASSWORD.equals(mIntentAction)) {
                        GesturePasswordSetActivity.actionGesturePasswordSetActivity(GesturePasswordCheckActivity.this);
                    } else if (ACTION_CHECK_GESTURE_PASSWORD.equals(mIntentAction)) {
                        mGesturePasswordManager.setGesturePasswordUnlock(true);
                    }
                    // Every successful match closes the screen, including when the action matches
                    // none of the three constants.
                    finish();
                } else {
                    checkPasswordError(mIntentAction);
                }
            } else {
                ToastUtil.showToast(GesturePasswordCheckActivity.this, String.format(getResources().getString(R.string.text_resume_load), 4));
            }
        }
    };

    private void setListener() {
        mLockPatternView.setOnPatternListener(setListener);
        mForgetPasswordTv.setVisibility(View.GONE); //隐藏输错忘记按钮
        mForgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetGPasswordDialog();
            }
        });
    }

    /**
     * Uses up one attempt. With three allowed, the first miss goes 3 to 2 and shows 2 in red. The
     * third miss goes 1 to 0: it shows 0, stores -1 and opens the password dialog. For the check
     * action, the prompt is replaced with the too-many-failures text.
     */
    private void checkPasswordError(String action) {
        mInputCount = mInputCount - 1;
        if (mInputCount > 0) {
            mGesturePasswordManager.setmCheckedGesturePasswordCount(mInputCount);
            mGesturePromptTv.setText(String.format(getString(R.string.text_wrong_password), mInputCount));
            mGesturePromptTv.setTextColor(getResources().getColor(R.color.gesture_red));
        } else {
            mGesturePromptTv.setText(String.format(getString(R.string.text_wrong_password), mInputCount));
            // -1 marks the attempts as exhausted, so a later onStart reopens the dialog instead of
            // granting three new tries.
            mInputCount = -1;
            mGesturePasswordManager.setmCheckedGesturePasswordCount(mInputCount);
            mGesturePromptTv.setTextColor(getResources().getColor(R.color.gesture_red));
            if (GesturePasswordCheckActivity.ACTION_CHECK_GESTURE_PASSWORD.equals(action)) {
                mGesturePromptTv.setText(String.format(getString(R.string.hint_toomuch_gesture_password_fail), MAX_INPUT_TIMES, getString(R.string.text_forget_gestures_password)));
            }
            forgetGPasswordDialog();
        }
    }

    /**
     * Reads the stored count. A value of 0 becomes three fresh attempts, and -1 shows the failure
     * text and the dialog. Any other value, for example 2, is kept as the number of tries left,
     * with the normal prompt in black.
     */
    private void initCount2Set() {
        mInputCount = mGesturePasswordManager.getmCheckedGesturePasswordCount();
        if (0 == mInputCount) {
            mInputCount = MAX_INPUT_TIMES;
            mGesturePromptTv.setText(R.string.text_check_password);
            mGesturePromptTv.setTextColor(getResources().getColor(com.pelvora.push.R.color.black));
        } else if (-1 == mInputCount) {
            mGesturePromptTv.setTextColor(getResources().getColor(R.color.gesture_red));
            mGesturePromptTv.setText(String.format(getString(R.string.hint_toomuch_gesture_password_fail), MAX_INPUT_TIMES, getString(R.string.text_forget_gestures_password)));
            forgetGPasswordDialog();
        } else {
            mGesturePromptTv.setText(R.string.text_check_password);
            mGesturePromptTv.setTextColor(getResources().getColor(com.pelvora.push.R.color.black));
        }
    }

    /**
     * Pattern input is disabled only once attempts are exhausted (count below zero). Otherwise the
     * dialog opens with the pattern still usable.
     */
    private void forgetGPasswordDialog() {
        if (mInputCount < 0) {
            mLockPatternView.disableInput();
        }
        // The default account supplies both the email shown in the message and the password the
        // input is checked against.
        Account currentAccount = AccountManager.getInstance(this).getDefaultAccount();
        DialogHelper.getInstance().showInputDialog(this, false,
                getString(R.string.forgot_email_password_notice),
                String.format(getString(R.string.check_email_password_message), currentAccount.getEmail()),
                getString(com.pelvora.push.R.string.sure),
                getString(com.pelvora.push.R.string.dialog_cancel),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                getString(R.string.check_email_password_dialog_hint), "",
                new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        if (StringUtils.isEmpty(charSequence)) {
                            ToastUtil.showToast(GesturePasswordCheckActivity.this, R.string.account_safe_setting_empty_password);
                        } else {
                            // The input is trimmed before it is compared with the stored account
                            // password, so leading and trailing spaces are ignored.
                            if (charSequence.toString().trim().equals(currentAccount.getPassword())) {
                                // A correct mail password clears the gesture password, marks it
                                // unlocked and resets the count to 0, the same state as a correct
                                // pattern.
                                mGesturePasswordManager.saveGesturePassword("");
                                mGesturePasswordManager.setGesturePasswordUnlock(true);
                                mInputCount = 0;
                                mGesturePasswordManager.setmCheckedGesturePasswordCount(mInputCount);

                                // Only the reset action goes on to the set screen; every other
                                // action just closes this screen.
                                if (ACTION_RESET_GESTURE_PASSWORD.equals(mIntentAction)) {
                                    GesturePasswordSetActivity.actionGesturePasswordSetActivity(GesturePasswordCheckActivity.this);
                                }
                                finish();
                            } else {
                                ToastUtil.showToast(GesturePasswordCheckActivity.this, R.string.amend_password_title);
                            }
                        }

                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    // The last callback only dismisses the dialog, and the attempt count stays as
                    // it is.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 获取返回键的动作
        // Back-key presses are consumed here and routed to back(); other keys fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { // 捕捉返回键
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For the check action, the whole task moves to the background and this screen stays in place,
     * so Back cannot leave it unverified. Other actions simply close the screen.
     */
    private void back() {
        if (ACTION_CHECK_GESTURE_PASSWORD.equals(mIntentAction)) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }
}
