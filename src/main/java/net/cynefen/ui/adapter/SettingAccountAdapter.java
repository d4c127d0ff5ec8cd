/*
 * Lists every account from AccountManager with a text avatar and its email, and marks the default
 * account with a check image. The constructor reads the accounts and the default account's email
 * once. setAccounts replaces the list and redraws. setDefaultAccountUuid only stores the new
 * email, so the mark moves on the next redraw.
 */
package net.cynefen.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.view.CircleImageView;

public class SettingAccountAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Holder of the row bound last. It is shared across getView calls and stays meaningful only
	 * within one call.
	 */
	private HoldView mHoldView;
    private AccountManager mAccountManager;
	private List<Account> mAccounts;
	/**
	 * Holds an email, which each row's email is compared to with equals.
	 */
	private String mDefaultAccountUuid;
	private Activity mContext;

	public SettingAccountAdapter(Activity context) {
		this.mContext = context;
		mAccounts = new ArrayList<Account>();
        mLayoutInflater = LayoutInflater.from(context);
        mAccountManager = AccountManager.getInstance(context);
        mAccounts = mAccountManager.getAllAccounts();
        // Precondition: a default account exists, since the result of getDefaultAccount is
        // dereferenced at once.
        mDefaultAccountUuid = mAccountManager.getDefaultAccount().getEmail();    // 默认的账户
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHoldView = new HoldView();
			convertView = mLayoutInflater.inflate(R.layout.layout_item_setting_account, null);
			mHoldView.selectedImg = convertView.findViewById(R.id.img_setting_account_selected);
			mHoldView.headImg = convertView.findViewById(R.id.img_setting_account_head);
			mHoldView.nameTv = convertView.findViewById(R.id.tv_setting_account_name);
			mHoldView.oaNameTv = convertView.findViewById(R.id.tv_setting_account_oa_name);
			convertView.setTag(mHoldView);
		} else {
			mHoldView = (HoldView) convertView.getTag();
		}

		Account account = mAccounts.get(position);
		mHoldView.nameTv.setText(account.getEmail());
		// The second name line is hidden on every row.
		mHoldView.oaNameTv.setVisibility(View.GONE);
		// 表明是默认状态
		if (mDefaultAccountUuid.equals(account.getEmail())) {
			mHoldView.selectedImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the check image's space in the layout on unmarked
			// rows too.
			mHoldView.selectedImg.setVisibility(View.INVISIBLE);
		}
		mHoldView.headImg.setImageDrawable(CircleImageView.createTextDrawable(account.getEmail(), account.getNickName()));
		return convertView;
	}


	public List<Account> getAccounts() {
		return mAccounts;
	}

	/**
	 * Stores the given list without copying it and redraws.
	 */
	public void setAccounts(List<Account> mAccounts) {
		this.mAccounts = mAccounts;
		notifyDataSetChanged();
	}

	/**
	 * The mark only moves after a later redraw, for example through setAccounts or
	 * notifyDataSetChanged.
	 */
	public void setDefaultAccountUuid(String defaultAccountUuid) {
		this.mDefaultAccountUuid = defaultAccountUuid;
	}

	class HoldView {
		ImageView selectedImg;
		CircleImageView headImg;
		TextView nameTv;
		TextView oaNameTv;
	}
}
