/*
 * Lists the stored mail accounts in a swipe-to-delete list and lets the user switch to another
 * account, delete one or add a new one. The current account comes from the arguments in
 * decodeArguments, and initData builds the list from it. The handlers set in setListener then read
 * the same account list, manager and current-account fields. Switching to an account flagged by
 * getIstoken first runs a token-extension request. Its success calls setData to make that account
 * the default, while its failure shows either a toast or a re-login offer. Deleting hands the list
 * and account to LoginOut, whose success callback also ends in setData.
 */
package net.cynefen.ui.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvora.push.Push;
import com.pelvora.push.modle.TagInfo;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;

import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.MessageDialog;
import net.cynefen.ares.framework.view.SlideDeleteListView;
import net.cynefen.ui.activity.LoginActivity;
import net.cynefen.ui.adapter.ChangeAccountAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class ChangeAccountFragment extends BaseFragment {
  /**
   * The string read under this key is resolved with getAccountByEmail, so callers must store the
   * account's email under it.
   */
  public static String EXTRA_ACCOUNT_UUID = "account_uuid";
  @BindView(R.id.liv_userlist)
  SlideDeleteListView liv_userlist;

  @BindView(R.id.btn_addaccount)
  LinearLayout btn_addaccount;

  /**
   * Rebuilt from the builder on every initDialog call, and shown while a token request runs.
   */
  private MaterialDialog mMaterialProgressDialog;

  private MaterialDialog.Builder mMaterialProgressDialogBuilder;

  private List<Account> mAccounts;

  private ChangeAccountAdapter adapter;

  private AccountManager mAccountManager;

  /**
   * The account treated as current. It decides which row cannot be deleted or switched to, and
   * whose push tag is removed on a switch. setData replaces it with the manager's new default.
   */
  private Account mAccount;

  private String mDefaultAccountUuid;

  @Override
  public void decodeArguments() {
    // With no arguments, mAccount stays null and initData stops before building the list.
    if (getArguments() != null) {
      String mAccountUuid = getArguments().getString(EXTRA_ACCOUNT_UUID);
      mAccount = AccountManager.getInstance(getActivity()).getAccountByEmail(mAccountUuid);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_change_account;
  }

  @Override
  public void initView(View view) {

  }

  private void initDialog() {
    // The builder is created once and reused; the dialog itself is built fresh on each call.
    if (mMaterialProgressDialogBuilder == null) {
      mMaterialProgressDialogBuilder =
              DialogHelper.getMaterialProgressDialogBuilder(getActivity(), "加载中...", true);
    }
    mMaterialProgressDialog = mMaterialProgressDialogBuilder.build();
    // Not cancelable, so the user cannot back out while a token request is pending; both outcomes
    // of pingToken dismiss it.
    mMaterialProgressDialog.setCancelable(false);
  }

  @Override
  public void initData() {
    initDialog();
    // With no current account, the list gets no adapter and mAccountManager stays unset.
    if (mAccount == null) {
      return;
    }

    mAccountManager = AccountManager.getInstance(getActivity());
    mAccounts = mAccountManager.getAllAccounts();
    if (mAccount == null || mAccounts.size() == 0) {
      mAccounts = mAccountManager.getAllAccounts();
    }
    mDefaultAccountUuid = mAccountManager.getDefaultAccount().getEmail();
    // The adapter gets the same mAccounts instance that the click handlers index by position, so
    // row positions and list indexes match.
    adapter = new ChangeAccountAdapter(getActivity(), mAccounts, mAccount.getEmail());
    liv_userlist.setAdapter(adapter);
  }

  @Override
  public void setListener() {

    btn_addaccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens login to add another account with an empty last argument; showDilog passes a
        // domain in that slot instead.
        LoginActivity.actionLogin(getActivity(), false, true, "");
      }
    });
    liv_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Tapping the current account's own row does nothing; accounts are compared by email.
        if (!mAccount.getEmail().equals(mAccounts.get(position).getEmail())) {
          new MessageDialog.Builder(getActivity())
                  .setTitle("操作确认")
                  .setMessage("是否切换帐号至：\n" + mAccounts.get(position).getEmail() + "  ?")
                  .setConfirm("确定")
                  .setCancel("取消")
                  .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                      //先注销当前用户的推送
                      TagInfo taginfo = new TagInfo();
                      // The tag is built from the account being left, before any switch replaces
                      // mAccount.
                      taginfo.setTagName(mAccount.getEmail());


                      //获取要切换到的帐号
                      Account mchangeAccount = mAccountManager.getAccountByEmail(mAccounts.get(position).getEmail());
                      Log.i("changeAccount", "开始切换" + mAccounts.get(position).getEmail());
                      // Accounts flagged by getIstoken have their token extended first and switch
                      // only if that succeeds; pingToken then deletes the tag itself. Any other
                      // account switches immediately after the old push tag is deleted.
                      if (mAccountManager.getAccountByEmail(mAccounts.get(position).getEmail()).getIstoken()) {
                        Log.i("changeAccount", "开始ping" + mchangeAccount.getEmail());
                        pingToken(mchangeAccount);
                      } else {
                        /**直接切换**/
                        Push.deleteTags(taginfo);
                        setData(mchangeAccount);
                      }

                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                      dialog.dismiss();
                    }
                  }).show();
        }
      }
    });
    liv_userlist.setBtnDelClickListener(new SlideDeleteListView.BtnDeleteListern() {
      @Override
      public void deleteOnCliclListern(final int position) {
        // The current account's row is refused with a toast; any other row is removed.
        if (mAccounts.get(position).getEmail().equals(mAccount.getEmail())) {
          ToastUtil.showToast(getActivity(), "暂不支持删除当前登录帐号");
        } else {
          //删除的帐号信息
          final Account delAccount = mAccounts.get(position);

          if (mAccounts.get(position).getIstoken() && StringUtils.isNotBlank(mAccount.getConfig().getPushApi())) {
            mAccount.getIsReceiveNewNotify();
          }

          TagInfo taginfo = new TagInfo();
          taginfo.setTagName(delAccount.getEmail());
          // The deleted account's push tag is removed before logout is attempted, whether or not
          // logout then succeeds.
          Push.deleteTags(taginfo);
          // LoginOut receives the shared list and manager. On success, setData makes the reported
          // account the default and refreshes the adapter. On failure nothing happens, and the
          // push tag stays deleted.
          LoginOut.getInstance().loginOut(mAccounts, mAccountManager, delAccount, new LoginOut.LoginoutAction() {
            @Override
            public void changeSuc(Account account) {
              setData(account);
            }

            @Override
            public void changeFail() {

            }
          });
        }
      }
    });
  }

  private void setData(Account mchangeAccount) {
    Log.i("changeAccount", "给默认" + mchangeAccount.getEmail());
    // Stores the new default and then reads it back, so mAccount holds what the manager returns
    // rather than just the argument.
    mAccountManager.setDefaultAccount(mchangeAccount);
    mAccount = mAccountManager.getDefaultAccount();
    // Refreshes the adapter with whatever mAccounts now holds and the new current email.
    adapter.notifyData(getActivity(), mAccounts, mAccount.getEmail());
  }

  /**
   * 延长帐号的token，成功后切换到该帐号
   */
  private void pingToken(final Account mchangeAccount) {
    mMaterialProgressDialog.show();
    // The request goes to the target account's own server URL, not the current account's.
    Protocol.getInstance(getActivity()).extendTokenByUrl(mchangeAccount.getmServerUrl(), mchangeAccount, new VmailCallBack() {
      @Override
      public Object parseNetworkResponse(Response response, int id)
              throws Exception {
        // The body is read only to be logged as UTF-8 text. Returning null means onResponse
        // receives null, and reaching it counts as success.
        String str = new String(response.body().bytes(), "utf-8");
        Log.v("result", "token延时" + str);
        return null;
      }

      @Override
      public void onError(Call call, Exception e, int id) {
        super.onError(call, e, id);
        mMaterialProgressDialog.dismiss();

        // Only an error whose message contains "407" leads to the re-login offer. A null message
        // or any other text shows the failure toast and leaves the current account unchanged.
        if (e.getMessage() != null && e.getMessage().contains("407")) {
          showDilog(mchangeAccount);
        } else {
          ToastUtil.showToast(getActivity(), getString(R.string.change_account_fail));
        }

      }

      @Override
      public void onResponse(Object response, int id) {
        mMaterialProgressDialog.dismiss();
        Log.i("changeAccount", "ping通" + mchangeAccount.getEmail());
        TagInfo taginfo = new TagInfo();
        // mAccount is still the old account here because setData runs afterwards; swapping these
        // steps would delete the new account's tag instead.
        taginfo.setTagName(mAccount.getEmail());
        Push.deleteTags(taginfo);
        setData(mchangeAccount);
      }
    });
  }

  /**
   * 是否重新登录
   *
   * @param delAccount
   */
  private void showDilog(final Account delAccount) {

    String cancelStr = getString(com.pelvora.push.R.string.dialog_cancel);
    // The positive button logs the account with the failed token out and then reopens login; the
    // negative button only closes the dialog.
    DialogHelper.getInstance().showDialog(getActivity(), "是否重新登录", "您的token已过期，是否删除信息去重新添加？", "重新添加", cancelStr, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {

        if (delAccount.getIstoken() && delAccount.getConfig().getPushApi() != null) {
          delAccount.getIsReceiveNewNotify();
        }

        LoginOut.getInstance().loginOut(mAccounts, mAccountManager, delAccount, new LoginOut.LoginoutAction() {
          @Override
          public void changeSuc(Account account) {
            // setData runs first, so mAccount.getDomain() below is the new default's domain, which
            // is passed to the login screen.
            setData(account);
            LoginActivity.actionLogin(getActivity(), false, true, mAccount.getDomain());
          }

          @Override
          public void changeFail() {

          }
        });
      }
    }, new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
      }
    });

  }
}
