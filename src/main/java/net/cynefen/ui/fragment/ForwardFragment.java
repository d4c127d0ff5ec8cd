/*
 * Shows a list of forward targets with a header row for forwarding a mail attachment by mail, and
 * can ask to download that attachment before acting. decodeArguments reads the forward type and
 * takes the attachment argument from MailAttachmentForwardHelper, clearing it there. initView adds
 * the inflated header to the list, initData attaches a ForwardAdapter for the default account, and
 * setListener wires the clicks, each relying on fields set by the earlier steps. needDowloadFile
 * decides whether a tap first offers the download, whose callbacks post to the UI thread before
 * they touch the dialog, and confirming the final dialog finishes the host activity.
 */
package net.cynefen.ui.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.cynefen.MailAttachmentForwardHelper;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.NumberProgressBar;
import net.cynefen.ares.framework.view.PinnedSectionListView;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.core.MailProgressCallback;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ui.adapter.ForwardAdapter;

public class ForwardFragment extends BaseFragment {
    private static String TAG = "ForwardFragment";
    public enum ForwardType {Mail_Attachment;}
    public static final String EXTRA_FORWARD_TYPE = "forward_type";
    public static final String EXTRA_FORWARD_CHAT_MESSAGE = "forward_chat_message";
    /**
     * Callback that runs once the attachment download has succeeded, to continue the action that
     * needed the file.
     */
    public interface SureAction {
        void doOnSure();
    }

    private PinnedSectionListView mPinnedSectionListView;
    private View mHeadView = null;
    private ForwardAdapter mAdapter;

    private LayoutInflater mLayoutInflater;

    private RelativeLayout mForwordMailLayout;//转发给邮箱联系人
    private NumberProgressBar mProgressBar;
    private MailAttachmentForwardHelper.MailAttachmentForwardArg mailAttachmentForwardArg;
    private Activity mActivity;

    private ForwardType forwardType;

    private Account mAccount;

    @Override
    public void decodeArguments() {
        // initData and initHeadView use mActivity, so this method has to run before them.
        mActivity = getActivity();
        AccountManager accountManager = AccountManager.getInstance(mActivity);
        mAccount = accountManager.getDefaultAccount();

        if(getArguments() != null){
            forwardType = (ForwardType) getArguments().getSerializable(EXTRA_FORWARD_TYPE);
            if(forwardType == ForwardType.Mail_Attachment){
                // The argument is read and then cleared in the helper, so it is used only once; a
                // later fragment reading it gets null.
                mailAttachmentForwardArg = MailAttachmentForwardHelper.getForwardArg();
                MailAttachmentForwardHelper.clearForwardArg();
                if (mailAttachmentForwardArg != null) {
                    boolean isDowned = mailAttachmentForwardArg.mailAttachment.isDownloaded();
                }
            }
        }
    }

    @Override
    public void initView(View view) {
        initHeadView();

        mPinnedSectionListView = view.findViewById(R.id.pinnedSectionListView);
        // The header goes in here, before initData calls setAdapter, since older ListView versions
        // reject addHeaderView after an adapter is set.
        mPinnedSectionListView.addHeaderView(mHeadView);
    }

    @Override
    public void initData() {
        mMaterialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(mActivity, getString(com.pelvora.push.R.string.forward_chatting), true);

        mAdapter = new ForwardAdapter(mActivity, mAccount);

        mPinnedSectionListView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        initHeadViewListener();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward;
    }

    private MaterialDialog mMaterialProgressDialog; // 生成会话对话框
    private MaterialDialog.Builder mMaterialProgressDialogBuilder;

    private void initHeadView() {
        mLayoutInflater = LayoutInflater.from(mActivity);
        // With a null parent, layout parameters on the header's root view are ignored.
        mHeadView = mLayoutInflater.inflate(R.layout.layout_forword_head, null);

        mForwordMailLayout = mHeadView.findViewById(R.id.rl_forword_mail);

    }
    private void initHeadViewListener() {
        // needDowloadFile returns false, so a list item tap does nothing; even when a download
        // runs, its continuation here is empty.
        mPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(needDowloadFile()){
                    if(forwardType == ForwardType.Mail_Attachment) {
                        showDownloadFileDialog(new SureAction() {
                            @Override
                            public void doOnSure() {

                            }
                        });
                    }
                }
            }
        });

        mForwordMailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because needDowloadFile returns false, a tap goes straight to the confirm dialog
                // without offering a download.
                if(!needDowloadFile()){
                    showFowordEmailDialog();
                }else{
                    showDownloadFileDialog(new SureAction() {
                        @Override
                        public void doOnSure() {
                            showFowordEmailDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * On confirm, without an active network only a toast appears and the dialog stays open;
     * otherwise the download starts and the dialog closes.
     */
    private void showDownloadFileDialog(SureAction sureAction){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String title = getActivity().getString(com.pelvora.push.R.string.dialog_tips);
                String content = getActivity().getString(R.string.dialog_file_nofound_and_nodownload);
                String ok = getActivity().getString(R.string.dialog_label_download);
                String cancel = getActivity().getString(com.pelvora.push.R.string.dialog_cancel);
                DialogHelper.getInstance().showDialog(getActivity(), title, content, ok, cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (!NetUtil.isActive(getActivity())) {
                            ToastUtil.showToast(getActivity(), getString(com.pelvora.push.R.string.item_net_err_title));
                        } else {
                            downloadAttachment(sureAction);
                            dialog.dismiss();
                        }
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private MaterialDialog.Builder mMaterialDownloadProgressDialogBuilder;
    private MaterialDialog mMaterialDownloadProgressDialog;
    /**
     * Shows a download dialog with a progress bar and loads the attachment described by the
     * forward argument; sureAction runs only on success.
     */
    private void downloadAttachment(SureAction sureAction){
        String downloading = getActivity().getString(R.string.dialog_downloading);
        mMaterialDownloadProgressDialogBuilder = DialogHelper.getCustomViewDIalog(getActivity(), R.layout.dialog_dowanload_contentview, downloading);
        mMaterialDownloadProgressDialog = mMaterialDownloadProgressDialogBuilder.show();
        View contentView = mMaterialDownloadProgressDialog.getCustomView();
        if(contentView != null){
            // mProgressBar is set only when the dialog has a custom view; onProgress uses it
            // whenever progress is below 100.
            mProgressBar = contentView.findViewById(R.id.progress);
        }

        if(forwardType == ForwardType.Mail_Attachment){
            MailManager manager = MailManager.getInstance(MailChatApplication.getInstance());
            manager.loadAttachment(mailAttachmentForwardArg.mailAccount, mailAttachmentForwardArg.mailFolder, mailAttachmentForwardArg.mail, mailAttachmentForwardArg.mailAttachment,
            new MailProgressCallback<MailAttachment>() {
                @Override
                public void onProgress(int progress) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A value of 100 or more closes the dialog rather than updating the
                            // bar, for example 100 dismisses and 99 sets the bar to 99.
                            if(progress >= 100) {
                                if( mMaterialDownloadProgressDialog != null)
                                    mMaterialDownloadProgressDialog.dismiss();
                            }else
                                mProgressBar.setProgress(progress);
                        }
                    });
                }

                @Override
                public void onSuccess(MailAttachment attachment) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if( mMaterialDownloadProgressDialog != null)
                                mMaterialDownloadProgressDialog.dismiss();
                            // The dialog is closed before the continuation runs, so that action
                            // can open its own dialog.
                            sureAction.doOnSure();
                        }
                    });
                }

                @Override
                public void onFailure(String code, String message) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if( mMaterialDownloadProgressDialog != null)
                                mMaterialDownloadProgressDialog.dismiss();
                            // A failed download only closes the dialog and shows a toast;
                            // sureAction does not run.
                            ToastUtil.showToast(getActivity(), R.string.dialog_download_failed);
                        }
                    });
                }
            });
        }
    }

    /**
     * When the fragment has no activity, the runnable is dropped, so callbacks arriving after
     * detachment do nothing.
     */
    private void runOnUIThread(Runnable r) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(r);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Confirming finishes the host activity; cancelling only closes the dialog.
     */
    private void showFowordEmailDialog() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String title = getActivity().getString(com.pelvora.push.R.string.dialog_tips);
                String content = getActivity().getString(R.string.dialog_sure_to_new_email_fword);
                String ok = getActivity().getString(com.pelvora.push.R.string.sure);
                String cancel = getActivity().getString(com.pelvora.push.R.string.dialog_cancel);
                DialogHelper.getInstance().showDialog(getActivity(),
                        title, content, ok, cancel, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getActivity().finish();

                            }
                        }, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Always false, so no path in this fragment offers the download.
     */
    private boolean needDowloadFile() {
        return false;
    }
}
