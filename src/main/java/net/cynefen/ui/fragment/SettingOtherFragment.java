/*
 * Settings screen with two toggles (mail-list avatars and uploading sent mail) and rows that open
 * the mail-signature, secret-protection and language pages. initData copies both flags from
 * GlobalPreferences into the checkboxes and shows the stored language as a label. onClick writes a
 * checkbox state back to GlobalPreferences when its row or the box itself is tapped, and asks
 * DispalyFragmentActivity to show the page for a navigation row. The bound view fields are filled
 * by SettingOtherFragment_ViewBinding and must be set before initView or initData touch them.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ui.activity.DispalyFragmentActivity;
import net.cynefen.ui.activity.DisplayFragmentEnum;

public class SettingOtherFragment extends BaseFragment {

    Unbinder unbinder;
    @BindView(R.id.layout_setting_upload_sent_mail)
    protected RelativeLayout mLayoutSettingBetaUploadSentMail;
    @BindView(R.id.layout_setting_mail_sign)
    protected RelativeLayout mLayoutSettingmailSign;
    @BindView(R.id.layout_setting_secret_protected)
    protected RelativeLayout mLayoutSettingSecretProtected;
    @BindView(R.id.layout_setting_mail_list_avatar)
    protected RelativeLayout mLayoutSettingMailListAvatar;

    @BindView(R.id.layout_setting_languages)
    protected RelativeLayout mLanguageLayout;
    @BindView(R.id.tv_languages)
    protected TextView mLanguageTextView;

    @BindView(R.id.cb_mail_list_avatar)
    protected CheckBox mCheckBoxMailListAvatar;
    @BindView(R.id.cb_upload_sent_mail)
    protected CheckBox mCheckBoxBetaUploadSentMail;
    private AccountManager mAccountManager;
    private Account mAccount;
    private MailManager mMailManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_other;
    }

    @Override
    public void decodeArguments() {
    }

    @Override
    public void initView(View view) {
        // Hides the language row; initData still fills in its label text.
        mLanguageLayout.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        mMailManager = MailManager.getInstance(mContext);
        mAccountManager = AccountManager.getInstance(mContext);
        mAccount = mAccountManager.getDefaultAccount();
        mLanguageTextView.setText(getLanguage());
        // The checkboxes are set from preferences only here, and their state is saved again only
        // from onClick.
        mCheckBoxMailListAvatar.setChecked(GlobalPreferences.isMailListAvatar());
        mCheckBoxBetaUploadSentMail.setChecked(GlobalPreferences.isUploadSentMail());
        if(GlobalPreferences.isUploadSentMail()){
            mCheckBoxBetaUploadSentMail.setChecked(true);
        } else {
            mCheckBoxBetaUploadSentMail.setChecked(false);
        }
    }


    @Override
    public void setListener() {

    }


    @Override
    @OnClick({R.id.layout_setting_mail_sign, R.id.layout_setting_secret_protected, R.id.layout_setting_mail_list_avatar, R.id.cb_mail_list_avatar, R.id.layout_setting_upload_sent_mail, R.id.cb_upload_sent_mail, R.id.layout_setting_languages})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_setting_mail_list_avatar:
                // Clicking the row toggles the checkbox, then falls through to save it
                mCheckBoxMailListAvatar.setChecked(!mCheckBoxMailListAvatar.isChecked());
            // A CheckBox has already toggled its own state before its click listener runs, so
            // tapping the box only saves the current state here. The row case toggles the box by
            // hand and falls through, so either tap gives the same result.
            case R.id.cb_mail_list_avatar:
                GlobalPreferences.setMailListAvatar(mCheckBoxMailListAvatar.isChecked());
                mCheckBoxMailListAvatar.isChecked();
                break;
            case R.id.layout_setting_upload_sent_mail:
                // Clicking the row toggles the checkbox, then falls through to save it
                mCheckBoxBetaUploadSentMail.setChecked(!mCheckBoxBetaUploadSentMail.isChecked());
            // Same pattern as the avatar toggle: for example, an unchecked box tapped through its
            // row becomes checked, and true is passed to GlobalPreferences.setUploadSentMail.
            case R.id.cb_upload_sent_mail:
                GlobalPreferences.setUploadSentMail(mCheckBoxBetaUploadSentMail.isChecked());
                mCheckBoxBetaUploadSentMail.isChecked();
                break;
            // The navigation rows only open another page, and the DisplayFragmentEnum value picks
            // which one DispalyFragmentActivity shows.
            case R.id.layout_setting_languages:
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_LANGUAGE);
                break;
            case R.id.layout_setting_mail_sign:
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_MAIL_SIGN);
                break;
            case R.id.layout_setting_secret_protected:
                DispalyFragmentActivity.showSimpleBack(getActivity(), DisplayFragmentEnum.SETTING_SECRET_PROTECT);
                break;
        }
    }

    /**
     * Parses the stored language preference into LanguageSettingFragment.Language and maps it to a
     * display string; AUTO and any Language constant other than ENGLISH or CHINESE show the
     * automatic label.
     */
    private String getLanguage() {
        LanguageSettingFragment.Language language = LanguageSettingFragment.Language.parse(GlobalPreferences.getLanguage());
        switch (language) {
            case AUTO:
                return getString(R.string.setting_language_auto);
            case ENGLISH:
                return getString(R.string.setting_language_english);
            case CHINESE:
                return getString(R.string.setting_language_chinese);

            default:
                return getString(R.string.setting_language_auto);
        }
    }
}
