/*
 * Shows and edits the chat and mail notification switches of one account, chosen by UUID from the
 * fragment arguments. decodeArguments resolves the Account. initData then copies its two flags
 * into the check boxes and puts its e-mail address in the host toolbar. Each click writes the
 * box's state straight back to the Account. Leaving with back sets RESULT_OK so the caller can
 * redraw its account list.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ui.activity.DispalyFragmentActivity;

public class NotifyAccountSettingFragment extends BaseFragment {
    /**
     * Argument key for the account UUID; NotifySettingFragment puts the UUID under this key when
     * it opens this screen.
     */
    public static String EXTRA_ACCOUNT_UUID = "account_uuid";
    Unbinder unbinder;
    @BindView(R.id.layout_setting_is_account_new_msg_notify)
    protected RelativeLayout mLayoutSettingIsAccountShowNewMsgNotify;
    @BindView(R.id.cb_is_account_new_msg_notify)
    protected CheckBox mCheckBoxIsAccountShowNewMsgNotify;
    @BindView(R.id.layout_setting_is_account_new_mail_notify)
    protected RelativeLayout mLayoutSettingIsAccountShowNewMailNotify;
    @BindView(R.id.cb_is_account_show_mail_notify)
    protected CheckBox mCheckBoxIsAccountShowNewMailNotify;

    private Account mAccount;

    @Override
    public void setListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_account_setting;
    }

    @Override
    public void initView(View view) {
    }

    @Override
    public void decodeArguments() {
        // initData reads mAccount, so arguments carrying the UUID are a precondition of this
        // screen.
        if (getArguments() != null) {
            String uuid = getArguments().getString(EXTRA_ACCOUNT_UUID);
            mAccount = AccountManager.getInstance(getActivity()).getAccount(uuid);
        }
    }

    /**
     * Needs decodeArguments to have run first, and the host must be a DispalyFragmentActivity,
     * because getActivity() is cast to set the title.
     */
    @Override
    public void initData() {
        ((DispalyFragmentActivity) getActivity()).setToolBarTitle(mAccount.getEmail());
        mCheckBoxIsAccountShowNewMsgNotify.setChecked(mAccount.isChatNotify());
        mCheckBoxIsAccountShowNewMailNotify.setChecked(mAccount.isMailNotify());
    }

    @OnClick({R.id.layout_setting_is_account_new_msg_notify, R.id.cb_is_account_new_msg_notify,
            R.id.layout_setting_is_account_new_mail_notify, R.id.cb_is_account_show_mail_notify})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the row flips the box itself and then falls through, with no break, into
            // the box's case. Row taps and box taps therefore both end by saving the box's current
            // state.
            case R.id.layout_setting_is_account_new_msg_notify:
                mCheckBoxIsAccountShowNewMsgNotify.setChecked(!mCheckBoxIsAccountShowNewMsgNotify.isChecked());
            case R.id.cb_is_account_new_msg_notify:
                mAccount.setChatNotify(mCheckBoxIsAccountShowNewMsgNotify.isChecked());
                break;
            // The mail switch uses the same fall-through: the row toggles the box, then the shared
            // case saves the box's state.
            case R.id.layout_setting_is_account_new_mail_notify:
                mCheckBoxIsAccountShowNewMailNotify.setChecked(!mCheckBoxIsAccountShowNewMailNotify.isChecked());
            case R.id.cb_is_account_show_mail_notify:
                mAccount.setMailNotify(mCheckBoxIsAccountShowNewMailNotify.isChecked());
                break;
        }
    }

    /**
     * RESULT_OK is set on every back press, whether or not a flag changed; the caller only redraws
     * its list in response.
     */
    @Override
    public boolean onBackPressed() {
        //通知账户信息已修改
        getActivity().setResult(Activity.RESULT_OK);
        return super.onBackPressed();
    }
}
