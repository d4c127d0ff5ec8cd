/*
 * Editor for the mail signature of the default account. initData loads that account's signature,
 * falls back to the global signature when it is empty, and inflates one editor row into the
 * container that initView found, so initView must run first. Each edit is copied into
 * mMailSignatures. Both save methods write a signature to the account's MailAccount and also to
 * the global signature preference.
 */
package net.cynefen.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cnpc.com.cn.umail.R;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.KeyboardUtils;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;

public class MailSignAccountSettingFragment extends BaseFragment {

    private LayoutInflater mInflater;
    private LinearLayout mParentView;
    private AccountManager mAccountManager;
    private Account mAccount;
    private List<Account> mAccountList;
    private MailManager mMailManager;
    /**
     * Working copy of the signature: it holds the text shown in the editor and is what the
     * no-argument save writes.
     */
    private String mMailSignatures;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_item_mail_sign_account;
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void initView(View view) {
        mParentView = view.findViewById(R.id.layout_account_mail_sign);
    }

    @Override
    public void initData() {
        mInflater = LayoutInflater.from(getActivity());
        mAccountManager = AccountManager.getInstance(getActivity());
        // The default account is read only once, here, so both save methods write to this account
        // even if the default changes later.
        mAccount = mAccountManager.getDefaultAccount();
        mAccountList = mAccountManager.getAllAccounts();
        mMailManager = MailManager.getInstance(getActivity());
        mMailSignatures = mAccount.getmSignature();
        // Null and empty are treated alike, so an account whose signature is "" shows the global
        // signature instead.
        if(mMailSignatures == null || mMailSignatures.length() == 0){
            mMailSignatures = GlobalPreferences.getMailGlobalSign();
        }
        initAddAllView();
    }

    private void initAddAllView(){
        // Inflated without a parent, so the row takes its width and height from the params passed
        // to addView below.
        View inflaterView = mInflater.inflate(R.layout.layout_item_mail_sign_global, null);
        final EditText editText = inflaterView.findViewById(R.id.et_global_mail_sign);
        editText.setText(mMailSignatures);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; after a change both hold the same edited content.
                mMailSignatures = editText.getText().toString();
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mParentView.addView(inflaterView, params);
        // Tapping either the surrounding row or the field itself opens the soft keyboard on the
        // field.
        inflaterView.findViewById(R.id.layout_mail_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.openSoftKeyboard(editText);
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.openSoftKeyboard(editText);
            }
        });

    }
    @Override
    public void setListener() {

    }
    /**
     * Writes the working copy to the default account's MailAccount and also makes it the global
     * signature.
     */
    public void saveAccountMailSignSet(){
        final  MailAccount mailAccount =  mMailManager.getAccount(mAccount);
        mailAccount.setSignature(mMailSignatures);
        mailAccount.save();
        GlobalPreferences.setMailGlobalSign(mMailSignatures);

    }
    /**
     * Performs the same two writes with caller-supplied text. The parameter shadows the field, so
     * mMailSignatures and the editor keep their old values.
     */
    public void saveAccountMailSignSet(String mMailSignatures){
        final  MailAccount mailAccount =  mMailManager.getAccount(mAccount);
        mailAccount.setSignature(mMailSignatures);
        mailAccount.save();
        GlobalPreferences.setMailGlobalSign(mMailSignatures);

    }
}
