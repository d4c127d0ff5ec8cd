/*
 * Runs the global notification settings screen: four switches backed by GlobalPreferences, a
 * notification-tone picker, and a list showing each account's own chat and mail notify state.
 * initData loads the preferences and accounts and fills the list. Click handling ties the chat
 * switch to sound and vibrate, writes every change to GlobalPreferences at once, and logs
 * analytics events for the chat and mail toggles. The tone picker lists a default entry followed
 * by the system notification tones and plays each pick; it stores the index and title only on the
 * positive button. Tapping an account opens its own screen for a result, and RESULT_OK redraws the
 * list.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ui.activity.DispalyFragmentActivity;
import net.cynefen.ui.activity.DisplayFragmentEnum;

public class NotifySettingFragment extends BaseFragment {
    @BindView(R.id.cb_is_new_msg_notify)
    protected CheckBox mCheckBoxIsNewMsgNotify;
    @BindView(R.id.cb_is_show_mail_notify)
    protected CheckBox mCheckBoxIsShowNewMailNotify;
    @BindView(R.id.cb_is_new_notify_sound)
    protected CheckBox mCheckBoxIsSoundNotify;
    @BindView(R.id.cb_is_new_notify_vibrate)
    protected CheckBox mCheckBoxIsVibrateNotify;
    @BindView(R.id.lv_setting_account_notify)
    protected ListView mListViewSettingAccountNotify;
    @BindView(R.id.tv_select_notify_sound)
    protected TextView mTextViewSelectNotifySound;
    Unbinder unbinder;

    /**
     * Request code for the per-account screen; onActivityResult matches it to know that the list
     * needs redrawing.
     */
    private static final int REQUESTCODE_ACCOUNT_NOTIFY_SET = 0;
    private LayoutInflater mInflater;
    private List<Account> mAccountList;//账户列表
    private AccountSettingNotifyAdapter mAdapter;
    /**
     * Index into ringList, where 0 is the default entry. It is read once at creation, reloaded
     * whenever the dialog opens, and changed on each selection before being saved.
     */
    private int setlectRingWhich = GlobalPreferences.getSelectNotifyRingtone();


    @Override
    public void initView(View view) {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void decodeArguments() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notify_setting;
    }

    @Override
    public void initData() {
        // getCount and getView read the inflater and account list, so both are set here before the
        // adapter is created and attached.
        mInflater = getActivity().getLayoutInflater();
        mAccountList = AccountManager.getInstance(getActivity()).getAllAccounts();
        mCheckBoxIsNewMsgNotify.setChecked(GlobalPreferences.isChatNotify());
        mCheckBoxIsShowNewMailNotify.setChecked(GlobalPreferences.isMailNotify());
        mCheckBoxIsSoundNotify.setChecked(GlobalPreferences.isNotifySound());
        mCheckBoxIsVibrateNotify.setChecked(GlobalPreferences.isNotifyVibrate());
        updateSelectNotifySoundName();
        mAdapter = new AccountSettingNotifyAdapter();
        mListViewSettingAccountNotify.setAdapter(mAdapter);
    }

    @OnClick({R.id.layout_setting_select_notify_sound, R.id.cb_is_new_msg_notify,
            R.id.cb_is_new_notify_sound, R.id.cb_is_new_notify_vibrate, R.id.cb_is_show_mail_notify})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_setting_select_notify_sound:
                showSelectNotifySoundDailog();
                break;
            // The box has already toggled itself when this runs, so isChecked returns the new
            // value.
            case R.id.cb_is_new_msg_notify:
                //设置聊天信息提醒
                GlobalPreferences.setChatNotify(mCheckBoxIsNewMsgNotify.isChecked());
                // Turning chat on only re-enables sound and vibrate without checking them, so both
                // may stay off until the user picks one.
                if (mCheckBoxIsNewMsgNotify.isChecked()) {
                    MobclickAgent.onEvent(getActivity(), "global_open_chat_notify");
                    //如果开启聊天消息提醒，需要依赖声音向下提醒或者震动
                    mCheckBoxIsSoundNotify.setEnabled(true);
                    mCheckBoxIsVibrateNotify.setEnabled(true);
                } else {
                    // Turning chat off unticks and disables sound and vibrate and saves both as
                    // false, so the stored preferences match the disabled boxes.
                    MobclickAgent.onEvent(getActivity(), "global_close_chat_notify");
                    //如果关闭聊天消息提醒，需要关闭声音向下提醒或者震动
                    mCheckBoxIsSoundNotify.setChecked(false);
                    mCheckBoxIsVibrateNotify.setChecked(false);
                    mCheckBoxIsSoundNotify.setEnabled(false);
                    mCheckBoxIsVibrateNotify.setEnabled(false);
                    GlobalPreferences.setNotifySound(false);
                    GlobalPreferences.setNotifyVibrate(false);
                }
                break;
            case R.id.cb_is_new_notify_sound:
                GlobalPreferences.setNotifySound(mCheckBoxIsSoundNotify.isChecked());
                // The chat switch follows sound and vibrate. For example, sound off with vibrate
                // on keeps chat on, and both off turns chat off. Only the chat flag is forced;
                // sound and vibrate stay as the user set them.
                if (!(mCheckBoxIsSoundNotify.isChecked() || mCheckBoxIsVibrateNotify.isChecked())) {
                    //如果声音和震动都没有开启，自动关闭聊天消息提醒
                    mCheckBoxIsNewMsgNotify.setChecked(false);
                    GlobalPreferences.setChatNotify(false);
                } else {
                    //如果声音和震动有一个开启，自动开启聊天消息提醒
                    mCheckBoxIsNewMsgNotify.setChecked(true);
                    GlobalPreferences.setChatNotify(true);
                }
                break;
            case R.id.cb_is_new_notify_vibrate:
                GlobalPreferences.setNotifyVibrate(mCheckBoxIsVibrateNotify.isChecked());
                // Same rule as the sound case, checked after the new vibrate value is saved.
                if (!(mCheckBoxIsSoundNotify.isChecked() || mCheckBoxIsVibrateNotify.isChecked())) {
                    //如果声音和震动都没有开启，自动关闭聊天消息提醒
                    mCheckBoxIsNewMsgNotify.setChecked(false);
                    GlobalPreferences.setChatNotify(false);
                } else {
                    //如果声音和震动有一个开启，自动开启聊天消息提醒
                    mCheckBoxIsNewMsgNotify.setChecked(true);
                    GlobalPreferences.setChatNotify(true);
                }
                break;
            // Mail notification is independent of sound and vibrate; only its preference and an
            // analytics event change.
            case R.id.cb_is_show_mail_notify:
                //设置邮件提醒
                GlobalPreferences.setMailNotify(mCheckBoxIsShowNewMailNotify.isChecked());
                if (mCheckBoxIsShowNewMailNotify.isChecked()) {
                    MobclickAgent.onEvent(getActivity(), "global_open_mail_notify");
                } else {
                    MobclickAgent.onEvent(getActivity(), "global_close_mail_notify");
                }
                break;
        }
    }


    private void showSelectNotifySoundDailog() {
        // Reloading the stored index drops any selection left over from a dialog that was closed
        // without confirming.
        setlectRingWhich = GlobalPreferences.getSelectNotifyRingtone();
        // getRingName runs while the arguments are built, before the dialog is shown, so ringList
        // is rebuilt before the positive-button callback reads it.
        DialogHelper.getSingleChoiceListDialogs(getActivity(), setlectRingWhich, getRingName(), getActivity().getString(R.string.tone),
                getActivity().getString(eyou.net.push.R.string.dialog_cancel), getActivity().getString(eyou.net.push.R.string.sure),
                new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Each tap previews the tone and updates the pending index; returning true
                        // lets the selection be accepted.
                        setlectRingWhich = position;
                        startPlaySelectRing(position);
                        return true;
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The positive button commits the choice. Index 0 stores an empty name,
                        // which updateSelectNotifySoundName shows as the default label. Any other
                        // index stores that tone's title; for example, index 3 stores
                        // ringList.get(3), the third system tone.
                        GlobalPreferences.setSelectNotifyRingtone(setlectRingWhich);
                        GlobalPreferences.setSelectNotifyRingtoneName(setlectRingWhich == 0 ? "" : ringList.get(setlectRingWhich));
                        updateSelectNotifySoundName();
                    }
                });
    }

    /**
     * Titles shown in the picker. Entry 0 is the default label and entries 1..n are system
     * notification tones in cursor order, so list index i maps to cursor row i-1.
     */
    List<String> ringList;

    private CharSequence[] getRingName() {
        ringList = new ArrayList<>();
        ringList.add(mContext.getString(R.string.setting_is_select_notify_sound_default));
        RingtoneManager ringtoneManager = new RingtoneManager(mContext);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        // moveToFirst returns false for an empty cursor, which leaves only the default entry.
        if (cursor.moveToFirst()) {
            do {
                ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            } while (cursor.moveToNext());
        }

        // The dialog takes an array, so the list is copied in the same order and the indices stay
        // aligned with ringList.
        CharSequence[] ringNames = new CharSequence[ringList.size()];
        for (int i = 0; i < ringList.size(); i++) {
            ringNames[i] = ringList.get(i);
        }
        return ringNames;
    }

    /**
     * 播放选中的通知铃声
     *
     * @param position 0 默认，
     */
    private void startPlaySelectRing(int position) {
        // Any failure while building or playing a tone is printed and not rethrown, so a preview
        // error does not reach the dialog callback.
        try {
            // The picker index minus one gives the cursor row, because ringList's entry 0 is the
            // default label. For example, position 1 plays row 0. getCursor is called so the
            // manager has a tone list to index into.
            if (position != 0) {
                RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
                ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                ringtoneManager.getCursor();
                Ringtone ringtone = ringtoneManager.getRingtone(position - 1);
                ringtone.play();
            }
            if (position == 0) {
                // The default entry plays a sound resource bundled in this app's package,
                // addressed by an android.resource URI.
                Uri notificationSound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131755009");
                if (notificationSound == null) {
                    RingtoneManager ringtoneManager = new RingtoneManager(mContext);
                    ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                    ringtoneManager.getCursor();
                    notificationSound = ringtoneManager.getRingtoneUri(0);
                }
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), notificationSound);
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty stored name, which the default choice saves, is shown as the default label.
     */
    private void updateSelectNotifySoundName() {
        mTextViewSelectNotifySound.setText(StringUtils.isEmpty(GlobalPreferences.getSelectNotifyRingtoneName())
                ? getString(R.string.setting_is_select_notify_sound_default) : GlobalPreferences.getSelectNotifyRingtoneName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the per-account screen causes a redraw, which re-reads each
        // Account's flags from mAccountList.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_ACCOUNT_NOTIFY_SET:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Adapter over mAccountList; rows have no item object or id, only views built from the account
     * at each position.
     */
    class AccountSettingNotifyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAccountList.size();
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
            ViewHolder holder;
            View view;
            // A recycled row reuses the ViewHolder kept in its tag, so the child views are looked
            // up only once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.layout_item_account_setting_notify, null);
                holder.emailTv = view.findViewById(eyou.net.push.R.id.tv_email);
                holder.accountNotifyShowTv = view.findViewById(R.id.tv_account_notify_show);
                holder.lineView = view.findViewById(R.id.account_notify_setting_line);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final Account account = mAccountList.get(position);
            holder.emailTv.setText(account.getEmail());
            // The summary picks one of four labels from the two flags: both on, chat only, mail
            // only, or neither.
            if (account.isChatNotify() && account.isMailNotify()) {
                holder.accountNotifyShowTv.setText(getString(R.string.allow_reminder_mail_message));
            } else if (account.isChatNotify() && !account.isMailNotify()) {
                holder.accountNotifyShowTv.setText(getString(R.string.allow_reminder_message));
            } else if (!account.isChatNotify() && account.isMailNotify()) {
                holder.accountNotifyShowTv.setText(getString(R.string.allow_reminder_mail));
            } else {
                holder.accountNotifyShowTv.setText(getString(R.string.allow_reminder_close));
            }

            // The divider is hidden on the last row only. It is set both ways because a recycled
            // view may carry the other state.
            if (position == mAccountList.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so that it captures this row's account. The
            // UUID goes into the bundle under the key NotifyAccountSettingFragment reads.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(NotifyAccountSettingFragment.EXTRA_ACCOUNT_UUID, account.getUuid());
                    // Opened for a result with this fragment as caller, so the reply arrives in
                    // onActivityResult with REQUESTCODE_ACCOUNT_NOTIFY_SET.
                    DispalyFragmentActivity.showSimpleBackForResult(NotifySettingFragment.this, REQUESTCODE_ACCOUNT_NOTIFY_SET,
                            DisplayFragmentEnum.SETTING_ACCOUNT_NOTIFY, bundle);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView emailTv;
            TextView accountNotifyShowTv;
            View lineView;
        }
    }

}
