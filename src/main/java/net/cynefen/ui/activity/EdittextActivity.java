/*
 * Edits one text value on its own screen; ACCOUNT_NAME, saved through setNickName, is the only
 * kind. forwardContentEditActivity packs the kind, the starting text and an account key into the
 * Intent. initData registers with the shared AccountManager, looks the account up, fills the field
 * and sets the toolbar. A textView_sure click with non-empty trimmed text shows a blocking
 * progress dialog and calls setNickName, and the AccountManager callbacks later dismiss the dialog
 * and report the outcome. The callback is removed in onDestroy, so the manager stops calling into
 * a finished activity.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvora.push.R;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.ToastUtil;

public class EdittextActivity extends BaseActivity  {
	
	private EditText mEditText;
	public enum ViewType{
		ACCOUNT_NAME
	}
	private static final String TYPE = "type";
	private static final String DEFAULT_VALUE = "defauleValue";
	private static final String ACCOUNT_UUID = "account_uuid";
	private Account mAccount;
	private AccountManager mAccountManager;
	private String mDefaultValue;
	
	private ViewType mType;
	private MaterialDialog mMaterialProgressDialog;
	private MaterialDialog.Builder mMaterialProgressDialogBuilder;
	
	
	
	/**
	 * Callbacks fire for every account, so the email comparison ignores updates to other accounts.
	 * runOnUiThread moves the dialog and toast work onto the main thread when the call arrives
	 * from another thread.
	 */
	private AccountManagerListener mAccountManagerListener = new AccountManagerListener() {

		@Override
		public void updateUserInfoFail(Account account) {
			if (mAccount.getEmail().equals(account.getEmail())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideUpdateAccountAvatarDialog();
						ToastUtil.showToast(EdittextActivity.this, getString(R.string.save_fail));
					}
				});
				
			}
		}

		@Override
		public void updateUserInfoSuccess(Account account) {
			if (mAccount.getEmail().equals(account.getEmail())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideUpdateAccountAvatarDialog();
						ToastUtil.showToast(EdittextActivity.this, getString(R.string.save_success));
					}
				});
			}
		}
	};
	
	/**
	 * The account key travels under ACCOUNT_UUID, but initData passes it to getAccountByEmail, so
	 * callers must supply the value that lookup expects.
	 */
	public static void forwardContentEditActivity(Context context,String accountUUID, String defaultValue,ViewType viewType) {
		Bundle bundle = new Bundle();

		bundle.putSerializable(TYPE, viewType);
		bundle.putString(DEFAULT_VALUE, defaultValue);
		bundle.putString(ACCOUNT_UUID, accountUUID);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, EdittextActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void initView() {
		mEditText = findViewById(net.cynefen.lcaldav.R.id.editText);
	}

	@Override
	public void initData() {
		mAccountManager = AccountManager.getInstance(this);
		mAccountManager.addCallback(mAccountManagerListener);
		
		Bundle mBundle = getIntent().getExtras();
		mAccount = mAccountManager.getAccountByEmail(mBundle.getString(ACCOUNT_UUID));
		
		// A missing default gives an empty field.
		mDefaultValue=mBundle.getString(DEFAULT_VALUE,"");
		mType = (ViewType) mBundle.getSerializable(TYPE);
		if(mType==ViewType.ACCOUNT_NAME) {
			setToolBarTitle(getString(cnpc.com.cn.umail.R.string.setting_user_name),getString(R.string.sure));
		}
		mEditText.setText(mDefaultValue);
		// Puts the cursor after the last character, for example at position 3 for the text abc.
		mEditText.setSelection(mEditText.getText().toString().length());
		mEditText.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.pelvora.push.R.id.textView_sure) {
			if(mType==ViewType.ACCOUNT_NAME) {
				// Whitespace-only input trims to empty and is refused with a toast instead of
				// being saved.
				String editString = mEditText.getText().toString().trim();
				if(editString != null && editString.length() != 0) {
					shouUpdateAccountAvatarDialog(getString(cnpc.com.cn.umail.R.string.saving));
					mAccount.setNickName(mEditText.getText().toString().trim());
				}else {
					ToastUtil.showToast(EdittextActivity.this, getString(cnpc.com.cn.umail.R.string.nickname_can_not_be_empty));
				}
			}
		}
		
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    mAccountManager.removeCallback(mAccountManagerListener);
	}
	
	private void shouUpdateAccountAvatarDialog(String messageString) {
		mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(this, messageString, true);
		mMaterialProgressDialog = mMaterialProgressDialogBuilder.show();
		// Non-cancelable, so the user waits for the save callback, which is the only code that
		// dismisses it.
		mMaterialProgressDialog.setCancelable(false);
	}
	private void hideUpdateAccountAvatarDialog() {
		// Expects shouUpdateAccountAvatarDialog to have created mMaterialProgressDialog first.
		mMaterialProgressDialog.dismiss();
	}
	@Override
	public void setListener() {
	}
	@Override
	protected int getContentViewLayoutId(Bundle savedInstanceState) {
		return cnpc.com.cn.umail.R.layout.activity_set_edittext;
	}
	@Override
	protected boolean hasBackButton() {
		return true;
	}
}
