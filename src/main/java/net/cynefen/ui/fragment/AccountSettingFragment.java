/*
 * Shows the settings of one mail account and writes its toggles back. Toggles are sending a blind
 * copy to self and a global flag that keeps accounts on top, and the screen also handles removing
 * the account. decodeArguments looks up the account from the fragment argument, initData fills the
 * views and registers a listener, and the listener swaps in the updated Account and redraws,
 * always on the UI thread. The avatar path runs camera or picker, then the system crop activity,
 * then a progress dialog that the avatar success and fail callbacks close. Removal confirms with a
 * dialog and then either switches to the first cached account and extends its token, or resets
 * secrets and returns to login.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.RomUtils;
import com.pelvora.push.Push;
import com.pelvora.push.R;
import com.pelvora.push.modle.TagInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.file.MediaManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.TimeUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.ui.activity.ServerSettingActivity;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;
import net.cynefen.ui.activity.LoginActivity;

import okhttp3.Call;
import okhttp3.Response;

public class AccountSettingFragment extends BaseFragment {
    @BindView(cnpc.com.cn.umail.R.id.layout_setting_mailinfo_acctop_self)
    protected RelativeLayout mLayoutAccTopShow;

    @BindView(cnpc.com.cn.umail.R.id.layout_setting_user_avatar)
    protected RelativeLayout mLayoutUserAvatar;

    @BindView(cnpc.com.cn.umail.R.id.layout_setting_user_name)
    protected RelativeLayout mLayoutUserName;

    @BindView(cnpc.com.cn.umail.R.id.img_account_avatar)
    protected CircleImageView mUserAvatar;

    @BindView(net.cynefen.lcaldav.R.id.tv_account_name)
    protected TextView mUserName;


    @BindView(cnpc.com.cn.umail.R.id.cb_send_mail_to_self)
    protected CheckBox mCheckBoxSendMailToSelf;

    @BindView(cnpc.com.cn.umail.R.id.layout_setting_send_mail_to_self)
    protected RelativeLayout mLayoutSendMailToSelf;

    @BindView(cnpc.com.cn.umail.R.id.cb_mailinfo_mailinfo_acctop_self)
    protected CheckBox mCbAccTopShow;
    @BindView(cnpc.com.cn.umail.R.id.tv_account_del)
    protected TextView mdel;

    @BindView(cnpc.com.cn.umail.R.id.layout_setting_server_setting)
    protected RelativeLayout mLayoutServerSetting;

    @BindView(cnpc.com.cn.umail.R.id.layout_setting_pin_setting)
    protected RelativeLayout mLayoutSettingPin;

    @BindView(cnpc.com.cn.umail.R.id.tv_pin_setting)
    protected TextView mTvPinSetting;

    @BindView(cnpc.com.cn.umail.R.id.layout_setting_server_settingnotification)
    protected RelativeLayout mPushSound;

    /**
     * Argument key read by decodeArguments, which passes its value to getAccountByEmail, so
     * callers must store the account email under it.
     */
    public static String EXTRA_ACCOUNT_UUID = "account_uuid";


    private MailManager mMailManager;
    /**
     * Stays null when arguments are missing or the lookup finds nothing, and initData then returns
     * early, leaving both managers unset.
     */
    private Account mAccount;


    /**
     * Request code for taking an avatar photo with the camera
     */
    private static final int ACCOUNT_SET_PHOTO_RESULT_CODE = 0;

    /**
     * Request code for selecting avatar image
     */
    private static final int ACCOUNT_SET_IMG_RESULT_CODE = 1;

    /**
     * Request code for cropping account photo
     */
    private static final int CROP_FROM_PHOTO = 2;


    /**
     * Target file of the camera capture
     */
    private static File cameraTargetFile;
    /**
     * Absolute path of the crop output file, recorded as a side effect each time getUploadTempFile
     * builds the crop output Uri.
     */
    private String updateHeadImage;

    private MaterialDialog.Builder mUpdateAccountAvatarBuilder;
    private MaterialDialog mUpdateAccountAvatarDialog;

    private AccountManager mAccountManager;
    /**
     * Every callback first compares emails, so events for other accounts are ignored, and it runs
     * view and dialog work through runOnUiThread.
     */
    private AccountManagerListener mAccountManagerListener = new AccountManagerListener() {

        @Override
        public void syncUserInfoSuccess(final Account account) {
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccount = account;
                        setAccountInfo2View();
                    }
                });
            }
        }

        @Override
        public void updateUserInfoSuccess(final Account account) {
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccount = account;
                        setAccountInfo2View();
                    }
                });
            }
        }

        @Override
        public void updateUserAvatarSuccess(final Account account) {
            // On success the progress dialog opened after cropping is dismissed and the fresh
            // Account is redrawn before the toast.
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAccount = account;
                        setAccountInfo2View();
                        hideUpdateAccountAvatarDialog();
                        ToastUtil.showToast(getActivity(), getActivity().getString(R.string.save_success));
                    }
                });
            }
        }

        @Override
        public void updateUserAvatarFail(final Account account) {
            // On failure only the dialog and a toast are handled, so mAccount and the views keep
            // their previous values.
            if (mAccount.getEmail().equals(account.getEmail())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideUpdateAccountAvatarDialog();
                        ToastUtil.showToast(getActivity(), getActivity().getString(R.string.save_fail));
                    }
                });
            }
        }

    };
    Unbinder unbinder;
    private List<Account> mAccounts;
    private String mDefaultAccountemail;
    /**
     * Host activity captured when removal is confirmed, used by the logout and token callbacks
     * that may arrive after the fragment is detached.
     */
    private Activity mLogoutActivity;

    /**
     * Unregistering keeps the manager from calling back into a fragment whose views are gone; the
     * null check covers the early return in initData.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAccountManager != null) {
            mAccountManager.removeCallback(mAccountManagerListener);
        }
    }

    @Override
    public void decodeArguments() {
        if (getArguments() != null) {
            String accountUuid = getArguments().getString(EXTRA_ACCOUNT_UUID);
            mAccount = AccountManager.getInstance(getActivity()).getAccountByEmail(accountUuid);
        }
    }

    @Override
    public void initView(View view) {
        //隐藏服务器设置和PIN设置
        mLayoutServerSetting.setVisibility(View.GONE);
        // The rows are hidden here, so their onClick cases can only run if visibility is restored
        // elsewhere.
        mLayoutSettingPin.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        if (mAccount == null) {
            return;
        }
        // mMailManager must be assigned before setAccountInfo2View, which reads the blind-copy
        // flag through it.
        mMailManager = MailManager.getInstance(getActivity());
        setAccountInfo2View();
        mAccountManager = AccountManager.getInstance(getActivity());
        mAccountManager.addCallback(mAccountManagerListener);
        // This list is a snapshot taken once here, and the removal flow later reads its first
        // entry as the fallback account.
        mAccounts = mAccountManager.getAllAccounts();
        mDefaultAccountemail = mAccountManager.getDefaultAccount().getEmail();
    }

    private void setAccountInfo2View() {
        // The avatar is a drawable generated from email and nickname rather than a loaded image.
        mUserAvatar.setImageDrawable(CircleImageView.createTextDrawable(mAccount.getEmail(),mAccount.getNickName()));
        mUserName.setText(mAccount.getNickName());
        mCheckBoxSendMailToSelf.setChecked(mMailManager.getAccount(mAccount).isBccSelf());

        // This flag comes from GlobalPreferences, not from the account, so it is shared by every
        // account.
        mCbAccTopShow.setChecked(GlobalPreferences.isIsMailinfoaccTop());
    }

    @Override
    @OnClick({2131297323, 2131297324, 2131297319, 2131296564, 2131297320, 2131297167, 2131298192, 2131297316,
            2131297312, 2131296561, 2131297321})
    public void onClick(View view) {
        // The row cases have no break: a row tap flips its checkbox and then falls into the
        // checkbox case, which saves the new state; a direct checkbox tap saves the state the
        // widget already has.
        switch (view.getId()) {
            case cnpc.com.cn.umail.R.id.layout_setting_mailinfo_acctop_self:
                mCbAccTopShow.setChecked(!mCbAccTopShow.isChecked());
            case cnpc.com.cn.umail.R.id.cb_mailinfo_mailinfo_acctop_self:
                GlobalPreferences.setIsMailinfoaccTop(mCbAccTopShow.isChecked());
                break;

            case cnpc.com.cn.umail.R.id.layout_setting_send_mail_to_self:
                mCheckBoxSendMailToSelf.setChecked(!mCheckBoxSendMailToSelf.isChecked());
            case cnpc.com.cn.umail.R.id.cb_send_mail_to_self:
                // The MailAccount is fetched fresh, changed and saved, so the setting persists per
                // account.
                MailAccount mailAccount = mMailManager.getAccount(mAccount);
                mailAccount.setBccSelf(mCheckBoxSendMailToSelf.isChecked());
                mailAccount.save();
                break;

            case cnpc.com.cn.umail.R.id.layout_setting_server_setting:
                ServerSettingActivity.actionServerSetting(getActivity(), mAccount.getEmail(), true);
                break;

            case cnpc.com.cn.umail.R.id.layout_setting_server_settingnotification:
                // Only the identifier passed to the notification sound settings differs between
                // Xiaomi ROMs and all others.
                if (RomUtils.isXiaomi()) {
                    net.cynefen.NotificationManager.goToNotificationSoundSettings(getActivity(), "high_custom_1");
                } else {
                    net.cynefen.NotificationManager.goToNotificationSoundSettings(getActivity(), "emailReceived");
                }
                break;
            case cnpc.com.cn.umail.R.id.tv_account_del:
                showDeleteAccountDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Show the dialog of avatar selection
     */
    private void showSelectAvatarDialog() {
        CharSequence[] items = new CharSequence[]{
                getString(R.string.account_setting_avatar_photo),
                getString(R.string.account_setting_avatar_img)};
        DialogHelper.getInstance().showListMenuDialog(getActivity(), items, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                // The choice is matched by label text, not by the index in which, so both branches
                // depend on the same string resources used to build items.
                if (text.equals(getString(R.string.account_setting_avatar_photo))) {
                    // Take photo
                    actionTakePhoto(AccountSettingFragment.this);
                } else if (text.equals(getString(R.string.account_setting_avatar_img))) {
                    // Import image
                    MediaManager.getInstance().selectMedia(AccountSettingFragment.this, ACCOUNT_SET_IMG_RESULT_CODE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped, so a cancelled crop never shows the progress
        // dialog.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // A finished crop opens the non-cancelable progress dialog, which only the avatar
            // update callbacks dismiss.
            case CROP_FROM_PHOTO:
                shouUpdateAccountAvatarDialog();
                break;
            case ACCOUNT_SET_PHOTO_RESULT_CODE:
                startActionCrop(mAccount, cameraTargetFile);
                // Cleared after handing the file to the crop step so a later result cannot reuse a
                // stale capture.
                cameraTargetFile = null;
                break;
            case PictureConfig.CHOOSE_REQUEST://图片选择回调,只裁剪第一张
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is cropped; the break ends the loop after one pass.
                if (list != null && list.size() > 0) {
                    for (LocalMedia media : list) {
                        File file = new File(media.getRealPath());
                        startActionCrop(mAccount, file);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Static so any fragment can start the capture, and the target file is kept in the static
     * field for onActivityResult to find.
     */
    public static void actionTakePhoto(Fragment fragment) {
        cameraTargetFile = new File(PathUtil.getInstance().getAccountAvatarPhotoDir(fragment.getActivity()), takePhotoFileName());
        Uri sendImageUri;
        // Below Android N a file Uri is passed directly; from N on a FileProvider content Uri is
        // required, since exposing file Uris to other apps throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sendImageUri = Uri.fromFile(cameraTargetFile);
        } else {
            sendImageUri = FileProvider.getUriForFile(fragment.getActivity(), PathUtil.getInstance().getFileProvider(), cameraTargetFile);
        }
        // The read and write grants let the camera app write the photo into the provider Uri given
        // as EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Grant URI read and write permissions
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sendImageUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        fragment.startActivityForResult(intent, ACCOUNT_SET_PHOTO_RESULT_CODE);
    }

    private static String takePhotoFileName() {
        // Name is the current epoch milliseconds plus ".jpg", unique as long as two captures do
        // not start in the same millisecond.
        return System.currentTimeMillis() + ".jpg";
    }

    private void shouUpdateAccountAvatarDialog() {
        mUpdateAccountAvatarBuilder = DialogHelper.getMaterialProgressDialogBuilder(getActivity(), getString(cnpc.com.cn.umail.R.string.modify_avatar), true);
        mUpdateAccountAvatarDialog = mUpdateAccountAvatarBuilder.show();
        // Non-cancelable so the user cannot dismiss it before the avatar callback reports success
        // or failure.
        mUpdateAccountAvatarDialog.setCancelable(false);
    }

    private void hideUpdateAccountAvatarDialog() {
        mUpdateAccountAvatarDialog.dismiss();
    }

    protected void startActionCrop(Account account, File destinationFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The source image is passed as a content Uri built from the file, with both URI grants so
        // the crop app can read it.
        intent.setDataAndType(PathUtil.getImageContentUri(mContext, destinationFile), "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(account));
        intent.putExtra("crop", "true");
        // A 1:1 aspect with a 240 by 240 output, scaled up if smaller, yields a square JPEG
        // avatar.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The result comes back to onActivityResult as CROP_FROM_PHOTO.
        startActivityForResult(intent, CROP_FROM_PHOTO);
    }

    private Uri getUploadTempFile(Account account) {

        // The output lands in the account's avatar directory, named with the current time so each
        // crop gets a new file.
        String dir = PathUtil.getInstance().getAccountAvatarFileDir(mContext, account.getEmail());
        String filename = "mailchat_crop_" + TimeUtils.DateFormatYYMMDDHHMMSS.format(new Date()) + ".jpeg";
        File file = new File(dir, filename);
        updateHeadImage = file.getAbsolutePath();
        // A file Uri is returned regardless of API level, unlike the camera path.
        return Uri.fromFile(file);
    }


    /**
     * delete account
     */
    private void showDeleteAccountDialog() {
        String title = getString(cnpc.com.cn.umail.R.string.mc_logout_title);
        String content = getString(cnpc.com.cn.umail.R.string.mc_logout_notice);
        String confirmText = getString(cnpc.com.cn.umail.R.string.mc_logout_confirm);
        String cancelText = getString(R.string.dialog_cancel);

        DialogHelper.getInstance().showDialog(getActivity(), title, content,
                confirmText, cancelText, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The push tag named by the account email is removed before anything else
                        // in the removal.
                        TagInfo tagInfo = new TagInfo();
                        tagInfo.setTagName(mAccount.getEmail());
                        Push.deleteTags(tagInfo);
                        // Private key deletion runs only when Sm9Login.isCnooc() holds; its
                        // outcome is only logged and removal continues without waiting for it.
                        if (Sm9Login.isCnooc()) {
                            Sm9Login.getInstance().deletePrivate(mAccount.getEmail(), new SecurityCallBack() {
                                @Override
                                public void success() {
                                    Log.i("deletePrivate", "删除密钥成功");
                                }

                                @Override
                                public void fail(String s) {
                                    Log.i("deletePrivate", s);
                                }

                                @Override
                                public void noAction() {

                                }
                            });
                        }
                        dialog.dismiss();
                        // Captured before finish() below, because the logout and token callbacks
                        // run after the host is closing.
                        mLogoutActivity = getActivity();
                        //退出状态切换
                        LoginOut.getInstance().loginOut(mAccounts, mAccountManager, mAccount, new LoginOut.LoginoutAction() {
                            @Override
                            public void changeSuc(Account account) {
                                // A non-null account means another account remains: the first
                                // entry of the cached list becomes default and its token is
                                // extended.
                                if (account != null) {
                                    mAccountManager.setDefaultAccount(mAccounts.get(0));
                                    pingToken(mAccounts.get(0));
                                } else {
                                    //没有其他账号,清理密钥和账号目录后返回登录
                                    Secret.getInstance().reset(false);
                                    if (new File(PathUtil.getInstance().getHomeDir()).exists()) {
                                        OpenFileTypeUtil.delete(PathUtil.getInstance().getAccountDir(), mLogoutActivity);
                                    }
                                    LoginActivity.actionLogin(mLogoutActivity, true, false, mAccount.getDomain());

                                }
                            }

                            @Override
                            public void changeFail() {

                            }

                        });

                        // The host is finished right after starting logout, without waiting for
                        // changeSuc or changeFail.
                        getActivity().finish();

                    }
                }, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Runs after a successful token extension, reloading the new default account and telling the
     * user the active account changed.
     */
    private void setData() {
        mAccount = mAccountManager.getDefaultAccount();
        ToastUtil.showToast(mLogoutActivity, mLogoutActivity.getString(cnpc.com.cn.umail.R.string.change_setting_account));
    }

    /**
     * The parameter shadows the field, so everything inside refers to the account whose token is
     * extended.
     */
    private void pingToken(final Account mAccount) {
        Protocol.getInstance(mLogoutActivity).extendToken(mAccount, new ContactCallBack(mLogoutActivity) {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is read and logged as UTF-8 and null is returned, so onResponse
                // receives no parsed object.
                Log.v("result", "token延时" + new String(response.body().bytes(), "utf-8"));
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                mLogoutActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the extension fails, all data of that account is deleted and the user
                        // is sent to login on the UI thread.
                        mAccountManager.deleteAccountAll(mAccount);
                        LoginActivity.actionLogin(mLogoutActivity, true, false, mAccount.getDomain());
                    }
                });


            }

            @Override
            public void onResponse(Object response, int id) {
                // Success needs no response content; it only switches the field to the default
                // account and shows the toast.
                setData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return cnpc.com.cn.umail.R.layout.fragment_account_setting;
    }

    @Override
    public void setListener() {

    }
}
