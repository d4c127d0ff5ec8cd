/*
 * Shows the mails of the current account and folder in a pull-to-refresh list that has three
 * modes: normal browsing, multi-select editing and search. Mail lists come from MailManager
 * callbacks. mailsToListItems turns each list into adapter items, adding sender and recipient
 * contact data, and the result is stored in mData and handed to MailListAdapter. Almost every
 * asynchronous result is posted to the UI thread and applied only if the account email and folder
 * path it was started with still match the current ones, so results for a folder the user has left
 * are dropped. An inner MailListener keeps mData in step with switch, update, move and delete
 * events from MailManager. Edit-mode actions work on the adapter's selected mails and return the
 * list to NORMAL mode when they finish. The host activity must implement DeleteEmail and is also
 * cast to MainActivityAbilityForMail for folder picking and edit-bar updates.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelvora.push.Push;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.LoginOut;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.listener.AccountManagerListener;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.layout.SwipeLayout;
import net.cynefen.ares.framework.mail.MailUnreadCountNotifier;
import net.cynefen.ares.framework.mail.MainActivityAbilityForMail;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.swipemenu.SwipeRecyclerView;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.BaseMailListener;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.http.mailwithdraw.Protocol;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailRecallActivity;
import net.cynefen.ares.mail.ui.activity.NoMailGuideActivity;
import net.cynefen.ares.mail.ui.adapter.MailListAdapter;
import net.cynefen.ares.mail.ui.dialog.DialogApi;
import net.cynefen.ares.mail.ui.view.MailListPopupMessage;
import net.cynefen.ares.mail.util.DeleteEmail;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MailListFragment extends Fragment {

    private final static String TAG = "MailListFragment";

    /**
     * Static handle to the fragment whose view was created most recently; it is only assigned in
     * onCreateView, so it can outlive that view.
     */
    public static MailListFragment sInstance;

    /**
     * Immutable empty list used to build an empty item list. mailsToListItems can accept it
     * because removeNullItem returns before trying any removal on an empty list, which an
     * immutable list would reject.
     */
    private static final List<Mail> EMPTY_MAIL_LIST = Collections.emptyList();

    /**
     * Bundle key under which onSaveInstanceState stores the current Mode.
     */
    private static final String SaveInstanceStateKeyMode = "SaveInstanceStateKeyMode";

    private static final int DEFAULT_INDEX = -1;

    /**
     * Pull-to-refresh container. Its refreshing flag also acts as the busy marker that stops the
     * scroll listener from paging while a refresh or page load is running.
     */
    private SwipeLayout mSwipeLayout;

    private SwipeRecyclerView mRecyclerView;

    private TextView mEmptyHintTextView;

    private View mEmptyHintImageView_1;

    private View mEmptyHintImageView_2;

    private TextView mGotoNoMailGuideTextView;

    private RelativeLayout mNoDataHintRelativeLayout;

    /**
     * Banner shown while at least one outbox mail has a failed send; updateSendMailErrorHint sets
     * its visibility and a tap on it jumps to the outbox.
     */
    private RelativeLayout mSendMailErrorHint;

    private ImageView mCancelSendErrorHint;

    private LinearLayout mEditBottomBar;

    private TextView mDeleteTextView;

    private TextView mMarkReadTextView;

    private TextView mMarkFlaggedTextView;

    private TextView mMoveTextView;

    /**
     * Anchor view for the delete-undo and load-success popups shown by XPopup.
     */
    private Button btn_showpop;

    private DialogApi mDialogApi;

    /**
     * Non-null only while the authentication-failure dialog from authFailedAlert is open, which
     * keeps a second copy from being built; both dialog buttons set it back to null.
     */
    private MaterialDialog mAuthFailedDialog;

    private LinearLayoutManager mLayoutManager;

    /**
     * Current account and folder. Async calls copy them into final locals first and compare
     * against these fields when results arrive, so a result for a folder that is no longer shown
     * is ignored.
     */
    private MailAccount mMailAccount;
    private MailFolder mMailFolder;

    /**
     * Range and remote flag of the latest search. pull-to-refresh and the broadcast receiver reuse
     * them to repeat that search, and mSearchIsRemote decides whether the "search on server" hint
     * and the no-data hint appear.
     */
    private Mail.SearchRange mSearchRange;
    private boolean mSearchIsRemote;

    /**
     * NORMAL, EDIT or SEARCH. It drives the adapter's display mode, the bottom edit bar, whether
     * pull-to-refresh repeats a search, and whether paging reads from mSearchResults or from the
     * server.
     */
    private Mode mMode = Mode.NORMAL;
    private Filter mFilter = Filter.ALL;
    /**
     * Holds the trimmed keyword of the latest search; an empty string means no search is active.
     */
    private String mSearchKeyword = "";

    private BaseContactManager mContactManager;
    private MailListAdapter mAdapter;
    /**
     * Items currently shown, passed to the adapter through setData. Refreshes replace this list
     * wholesale, while listener callbacks, deleteMails and the move handler change it in place,
     * always on the UI thread. In SEARCH mode it holds a window over mSearchResults.
     */
    private List<MailListAdapter.MailListItem> mData;
    /**
     * Every mail found by the latest search. Paging shows a growing prefix of this list instead of
     * asking MailManager again.
     */
    private List<Mail> mSearchResults;

    private MailManager mMailManager;
    private MailListener mMailListener;

    /**
     * When true, the next onResume skips its interval-based auto refresh. moveSelectedMails sets
     * it before opening the folder picker, and onResume clears it again.
     */
    private boolean mIsSkipAutoRefresh = false;

    /**
     * Copy of the selection taken when the delete button is pressed, so later selection changes in
     * the adapter do not change what is being deleted.
     */
    private List<Mail> selecteddelMails;

    /**
     * Host activity as DeleteEmail. It is told when a delete with undo starts and when the delete
     * is either carried out or rolled back.
     */
    private DeleteEmail mListener;
    /**
     * Default account of the app. The account-change callback updates it, and mfaAuth uses it to
     * extend the token.
     */
    private Account mAccount;
    private AccountManagerListener mAccountManagerListener = new AccountManagerListener() {
        @Override
        public void changeAccount(Account newDefaultAccount) {
            super.changeAccount(newDefaultAccount);
            // The callback can arrive on another thread, so the assignment is posted to the UI
            // thread where mAccount is read. Nothing is posted once the fragment is detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> mAccount = newDefaultAccount);
            }
        }

    };
    /**
     * Registered in onCreateView with the permission "net.cynefen.disksend", so the platform delivers
     * only broadcasts from senders holding that permission.
     */
    BroadcastReceiver broadcastReceiver = new LoadmailBroadcastReceiver();

    /**
     * On ACTION_LOADMAIL it does the same as a pull-to-refresh: in SEARCH mode it repeats the
     * current search remotely, otherwise it shows the spinner and refreshes with the success
     * popup.
     */
    public class LoadmailBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_LOADMAIL".equals(intent.getAction())) {
                if (mMode == Mode.SEARCH) {
                    search(mSearchRange, mSearchKeyword, true);
                } else {
                    mSwipeLayout.setRefreshing(true);
                    refresh(true);
                }
            }
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement DeleteEmail, because the
     * delete-with-undo flow calls mListener without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DeleteEmail) {
            mListener = (DeleteEmail) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Registers this fragment with EventBus here so MailSendResult events can reach
     * onMailSendResult; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selecteddelMails = new ArrayList<>();
        // selecteddelMails is created first so it is never null.
        AccountManager.getInstance(MailChatApplication.getInstance()).addCallback(mAccountManagerListener);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Publishes this fragment through sInstance and reads the default account before any view
        // wiring, because the MailAccount set up further down is bound to mAccount.
        sInstance = this;
        mAccount = AccountManager.getInstance(getActivity()).getDefaultAccount();

        View view = inflater.inflate(R.layout.fragment_mail_list, container, false);
        mContactManager = BaseContactManager.getInstance();
        btn_showpop=view.findViewById(R.id.btn_showpop);
        mNoDataHintRelativeLayout = view.findViewById(R.id.no_data_hint_rl);
        mEmptyHintTextView = view.findViewById(R.id.empty_hint_tv);
        mEmptyHintImageView_1 = view.findViewById(R.id.empty_hint_tv_1);
        mEmptyHintImageView_2 = view.findViewById(R.id.empty_hint_tv_2);
        mGotoNoMailGuideTextView = view.findViewById(R.id.goto_no_mail_setting_tv);
        mGotoNoMailGuideTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NoMailGuideActivity.class));
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler_mail_list);
        // Fixed size lets RecyclerView skip re-measuring itself when only the item contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Loads the next page once the user stops scrolling at the last item after a downward or
        // zero scroll, so a list that ends on screen can page by a fling in either direction only
        // if the last delta was not upward.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            // Vertical delta of the latest onScrolled call. A negative value, such as dy = -12
            // after an upward swipe, blocks paging when the scroll settles.
            int lastDirection;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean isRefreshing = mSwipeLayout.isRefreshing();
                // Nothing happens while the swipe spinner is showing. more() turns the spinner on,
                // so this also blocks a second page request while one is pending.
                if (isRefreshing) {
                }
                else if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mData.size() > 0
                        && !mAdapter.isLoadingMore()
                        && lastDirection >= 0
                        && mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 1){
                    // Paging needs the list to be idle, non-empty and not already loading more,
                    // and the last visible position must be the last item. For example, with 40
                    // items and last visible position 39, the request goes out.
                    more();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDirection = dy;
            }
        });

        // The adapter gets an empty list at first so it always has data to bind before the first
        // load finishes.
        mData = mailsToListItems(EMPTY_MAIL_LIST);
        mAdapter = new MailListAdapter(getActivity(), mData, this,mRecyclerView);
        mAdapter.switchMode(mMode);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeLayout = view.findViewById(R.id.swipe_mail_list);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mMode == Mode.SEARCH) {
                    search(mSearchRange, mSearchKeyword, true);
                } else {
                    mSwipeLayout.setRefreshing(true);
                    refresh(true);
                }
            }
        });
        // In SEARCH mode pull-to-refresh is turned off. The listener above would repeat the search
        // anyway, but a search is normally started through search().
        if (mMode == Mode.SEARCH) {
            mSwipeLayout.setEnabled(false);
        }

        mMailListener = new MailListener();
        mDialogApi = DialogApi.getInstance(getActivity());

        mMailManager = MailManager.getInstance(getActivity());
        // The listener stays registered until onDestroy removes it, so MailManager events keep
        // reaching mData for the whole fragment lifetime.
        mMailManager.addMailListener(mMailListener);
        mMailAccount = mMailManager.getCurrentAccount();
        // Binds the mail account to the app's default account before the folder is read and the
        // empty-mail cleanup runs against it.
        mMailAccount.setCurrentAccount(mAccount);

        mMailFolder = mMailManager.getCurrentFolder();

        // Asks MailManager to remove mails that have neither title nor content for this account
        // before anything is listed.
        mMailManager.deleteMailWithNoTitleAndContent(mMailAccount);
        mEditBottomBar = view.findViewById(R.id.mail_list_edit_bottom_bar);
        mMarkReadTextView = view.findViewById(R.id.mark_readed_tv);
        // The tag holds the action the button will perform. updateEditBottomBar switches it
        // between MARK_READ and MARK_UNREAD to match the current selection, and the click handler
        // reads it back.
        mMarkReadTextView.setTag(MarkReadAction.MARK_READ);
        mMarkReadTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Mail> selectedUids = mAdapter.getSelectedMails();
                setMailUnreadFlag(selectedUids, (MarkReadAction) mMarkReadTextView.getTag());
            }
        });
        mMarkFlaggedTextView = view.findViewById(R.id.fav_tv);
        // Same tag scheme as the read button: MARK_FLAGGED or MARK_UNFLAGGED, set by
        // updateEditBottomBar from whether every selected mail is already flagged.
        mMarkFlaggedTextView.setTag(MarkFlaggedAction.MARK_FLAGGED);
        mMarkFlaggedTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Mail> selectedUids = mAdapter.getSelectedMails();
                setMailFavFlag(selectedUids, (MarkFlaggedAction) mMarkFlaggedTextView.getTag());
            }
        });
        mMoveTextView = view.findViewById(R.id.move_tv);
        mMoveTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveSelectedMails();
            }
        });

        mDeleteTextView = view.findViewById(R.id.delete_tv);
        mDeleteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Takes a new copy of the selection before deleting, because deleteMails leaves
                // edit mode, which clears the adapter's selection.
                selecteddelMails = new ArrayList<>(mAdapter.getSelectedMails());
                deleteMails(selecteddelMails);
            }
        });
        mSendMailErrorHint = view.findViewById(R.id.send_mail_error_hint_rl);
        // Hides the banner and switches to the outbox found by FolderListFragment with a forced
        // refresh. Nothing happens if that fragment or its outbox folder is not available.
        mSendMailErrorHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSendMailErrorHint.setVisibility(View.GONE);
                FolderListFragment folderListFragment = FolderListFragment.sInstance;
                if (folderListFragment != null) {
                    MailFolder outboxFolder = folderListFragment
                            .getFolderByType(MailFolder.Type.OUTBOX);
                    if (outboxFolder != null) {
                        mMailManager.onSwitch(mMailAccount, outboxFolder, true);
                    }
                }
            }
        });
        mCancelSendErrorHint = view.findViewById(R.id.send_mail_error_cancel);
        mCancelSendErrorHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSendMailErrorHint.setVisibility(View.GONE);

            }
        });

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOADMAIL");
        // The receiver lives until onDestroy, so broadcasts can trigger refreshes even while the
        // fragment is paused or hidden.
        getActivity().registerReceiver(broadcastReceiver, filter,
                "net.cynefen.disksend", null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Refreshes automatically when more time has passed since the folder's last refresh than the
     * account's interval, compared as a plain millisecond difference. For example, last refresh
     * 600000 ms ago with an interval of 300000 goes through onSwitch and reloads. Otherwise the
     * skip flag is cleared and the list and unread count are only redrawn. SEARCH mode never
     * auto-refreshes here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSendMailErrorHint();
        if (mMailAccount != null && mMailFolder != null && mMode != Mode.SEARCH)
        {
            if (!mIsSkipAutoRefresh &&
                    (System.currentTimeMillis() - mMailFolder.getLastRrefreshTime() > mMailAccount.getAutoRefreshInterval()))
            {
                // Going through onSwitch with the unchanged account and folder keeps the list,
                // resets the filter to ALL, updates the send-error banner and calls refresh(true).
                mMailListener.onSwitch(mMailAccount, mMailFolder, false);
            } else
            {
                setSkipAutoRefresh(false);
                mAdapter.notifyDataSetChanged();
                refreshFolderUnreadCount();
            }
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and getActivity may already be null
     * here, so any exception from that step is dropped. The mail listener is removed only if
     * onCreateView got far enough to create the manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister receiver
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception ignore){

        }
        EventBus.getDefault().unregister(this);
        if (mMailManager != null) {
            mMailManager.removeMailListener(mMailListener);
        }
    }

    /**
     * Called whenever a send result is posted on EventBus. It re-checks the outbox so the
     * failed-send banner matches the new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMailSendResult(MailSendResult result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSendMailErrorHint();
                }
            });
        }
    }

    /**
     * Reloads the list without the success popup each time the fragment becomes visible again.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh(false);
        }
    }

    /**
     * Chooses between the list and the no-data hint, always on the UI thread. In SEARCH mode a
     * blank keyword hides both, and an empty remote result shows only the hint. Outside search an
     * empty mData shows only the hint. A non-empty mData with no adapter rows shows both, which
     * covers a filter that leaves nothing visible.
     */
    public void switchContentOrHint() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMode == Mode.SEARCH) {
                        mEmptyHintTextView.setVisibility(View.VISIBLE);
                        mEmptyHintImageView_1.setVisibility(View.GONE);
                        mEmptyHintImageView_2.setVisibility(View.GONE);
                    } else {
                        mEmptyHintTextView.setVisibility(View.GONE);
                        mEmptyHintImageView_1.setVisibility(View.GONE);
                        mEmptyHintImageView_2.setVisibility(View.GONE);
                    }

                    if (mMode == Mode.SEARCH) {
                        mEmptyHintTextView.setVisibility(View.VISIBLE);
                        if (StringUtils.isBlank(mSearchKeyword)) {
                            // no search
                            mRecyclerView.setVisibility(View.GONE);
                            mNoDataHintRelativeLayout.setVisibility(View.GONE);
                        } else {
                            if ((mAdapter.mMailInfos.size() == 0) && mSearchIsRemote) {
                                mRecyclerView.setVisibility(View.GONE);
                                mNoDataHintRelativeLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mNoDataHintRelativeLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (mData.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mNoDataHintRelativeLayout.setVisibility(View.VISIBLE);

                        } else if (mAdapter.mMailInfos.size() == 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mNoDataHintRelativeLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataHintRelativeLayout.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);

                        }
                    }
                }
            });
        }

    }

    /**
     * Hides the list while the adapter has no rows, so an empty list is not drawn during a
     * refresh; the hint visibility is left to the load callbacks.
     */
    private void showLoadingView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("xxx","showLoadingView");
                    if (mAdapter.mMailInfos.size() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                    } else {

                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Removes the mails from the list at once and keeps a snapshot of the previous list in
     * mCurrentData so the undo popup can restore it. The server delete only runs later from the
     * popup's delete action. The inner loop steps back after each removal, so every row whose id
     * matches is removed, including duplicates next to each other.
     */
    public void deleteMails(List<Mail> mails) {
        // Resets the undo marker for this delete, so an undo from an earlier popup cannot block
        // this delete.
        isdelmail = false;
        if (mCurrentData != null) {
            mCurrentData.clear();
        } else {
            mCurrentData = new ArrayList<>();
        }
        mCurrentData.addAll(mData);
        for (Mail mail : mails) {
            for (int i = 0; i < mData.size(); i++) {

                if (mData.get(i).mMail.getId() == mail.getId()) {
                    mData.remove(i);
                    i--;
                }
            }
        }
        setMode(Mode.NORMAL);
        refreshFolderUnreadCount();
        loadOrDeleteMailMessage(mails);

    }

    /**
     * Deletes on a worker thread behind a progress dialog. The boolean passed to deleteMailsSync
     * is true for trash, outbox and draft folders and for the folder whose path is "Notice", the
     * same folders where the bottom bar says "absolute delete". On success only a filtered view
     * reloads, because the rows were already removed by deleteMails.
     */
    private void delmail(final List<Mail> mails) {
        final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_deleting);

        progressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    mMailManager.deleteMailsSync(mMailAccount, mMailFolder, mails,
                            mMailFolder.getType() == MailFolder.Type.TRASH ||
                                    mMailFolder.getType() == MailFolder.Type.OUTBOX ||
                                    mMailFolder.getType() == MailFolder.Type.DRAFT ||
                                    "Notice".equals(mMailFolder.getPath()),
                            new MailActionCallback<Void>() {

                                @Override
                                public void onSuccess(Void data) {
                                    if (getFilter() != Filter.ALL) {
                                        refresh(false);
                                    }
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFailure(final String type, final String message) {
                                    progressDialog.dismiss();
                                    ToastUtil.showToast(getActivity(), getAppString(R.string.mc_error_delete_mail_failed) + message);
                                }

                            });

                } catch (MailChatException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getActivity(), getAppString(R.string.mc_error_delete_mail_failed) + e.getLocalizedMessage());
                } finally {
                    // Runs after both the callback and the exception path, so the dialog is
                    // dismissed even if a callback never calls dismiss.
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Sets the skip flag first, because opening the folder picker pauses this fragment and its
     * onResume would otherwise reload and clear the selection. The picker's choice comes back
     * through handleSelectFolderResult.
     */
    public void moveSelectedMails() {
        setSkipAutoRefresh(true);
        ((MainActivityAbilityForMail) getActivity()).selectFolder();
    }

    /**
     * Sets or clears the FLAGGED flag on the given mails behind a progress dialog. The two
     * branches differ only in the dialog text and the flag value. Success returns to NORMAL mode
     * on the UI thread; failure shows a toast. Any other action value does nothing.
     */
    public void setMailFavFlag(final List<Mail> mails, final MarkFlaggedAction markFlaggedAction) {
        if (markFlaggedAction == MarkFlaggedAction.MARK_FLAGGED) {
            final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_marking_flag);
            progressDialog.show();
            mMailManager.setMailsFlag(mMailAccount, mMailFolder, mails,
                    Mail.Flag.FLAGGED, true, new MailActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        setMode(Mode.NORMAL);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(String errno, String errmsg) {
                            progressDialog.dismiss();
                            ToastUtil.showToast(getActivity(), R.string.mc_error_flag_mail_failed);
                        }
                    });
        } else if (markFlaggedAction == MarkFlaggedAction.MARK_UNFLAGGED) {
            final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_marking_unflag);
            progressDialog.show();
            mMailManager.setMailsFlag(mMailAccount, mMailFolder, mails,
                    Mail.Flag.FLAGGED, false, new MailActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        setMode(Mode.NORMAL);
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(String errno, String errmsg) {
                            progressDialog.dismiss();
                            ToastUtil.showToast(getActivity(), R.string.mc_error_flag_mail_failed);
                        }
                    });
        }

    }

    /**
     * Opens the recall screen with the uid and the To, Cc and Bcc lists in a bundle under
     * "Message". The loop keeps only the last mail's values, so with several mails only the last
     * is used. A uid of "-1" shows a toast and leaves edit mode instead. With an empty list uid
     * stays empty and the recall screen still opens.
     */
    public void Withdrawmail(List<Mail> mails){
        String uid = "";
        List<MailAddress> list = new ArrayList<>();
        List<MailAddress> listcc=new ArrayList<>();
        List<MailAddress> listbcc=new ArrayList<>();
        for(Mail mailInfo:mails){
            uid= ""+mailInfo.getUid();
            list=mailInfo.getTo();
            listcc=mailInfo.getCc();
            listbcc=mailInfo.getBcc();
        }
        if(!uid.equals("-1")){
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), MailRecallActivity.class);
            bundle.putString("uid", uid);
            // The address lists are cast to Serializable because Bundle.putSerializable needs that
            // type.
            bundle.putSerializable("list", (Serializable) list);
            bundle.putSerializable("listcc", (Serializable) listcc);
            bundle.putSerializable("listbcc", (Serializable) listbcc);
            intent.putExtra("Message", bundle);
            startActivity(intent);
        }else{
            ToastUtil.showToast(getActivity(),"不可撤回此邮件");
            setMode(Mode.NORMAL);
            refreshFolderUnreadCount();
        }
    }

    /**
     * Sets the UNREAD flag to false for MARK_READ and to true for MARK_UNREAD, behind a progress
     * dialog. Unlike the flag method, both success and failure republish the folder unread count,
     * because the adapter's unread total may already have changed.
     */
    public void setMailUnreadFlag(final List<Mail> mails, final MarkReadAction markReadAction) {
        if (markReadAction == MarkReadAction.MARK_READ) {
            final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_marking_read);
            progressDialog.show();
            mMailManager.setMailsFlag(mMailAccount, mMailFolder, mails,
                    Mail.Flag.UNREAD, false, new MailActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        setMode(Mode.NORMAL);
                                        refreshFolderUnreadCount();
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(String errno, String errmsg) {
                            progressDialog.dismiss();
                            refreshFolderUnreadCount();
                            ToastUtil.showToast(getActivity(), R.string.mc_error_flag_mail_failed);
                        }
                    });
        } else if (markReadAction == MarkReadAction.MARK_UNREAD) {
            final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_marking_unread);
            progressDialog.show();
            mMailManager.setMailsFlag(mMailAccount, mMailFolder, mails,
                    Mail.Flag.UNREAD, true, new MailActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        setMode(Mode.NORMAL);
                                        refreshFolderUnreadCount();
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFailure(String errno, String errmsg) {
                            progressDialog.dismiss();
                            refreshFolderUnreadCount();
                            ToastUtil.showToast(getActivity(), R.string.mc_error_flag_mail_failed);
                        }
                    });
        }

    }

    /**
     * Handles the folder picker started by moveSelectedMails. Any result other than RESULT_OK
     * leaves edit mode. RESULT_OK with a null folder does nothing, so edit mode and the selection
     * stay. Otherwise the selection is moved on a worker thread, and on success the moved mails
     * are removed from mData before returning to NORMAL mode.
     */
    public void handleSelectFolderResult(final int resultCode, final MailFolder targetFolder) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (targetFolder != null) {
                // move mails to the selected folder
                final List<Mail> selectedMails = mAdapter.getSelectedMails();

                final MaterialDialog progressDialog = mDialogApi.getProgressDialog(R.string.mc_mail_moving);
                progressDialog.show();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mMailManager.moveMailsSync(mMailAccount, mMailFolder, selectedMails, targetFolder,
                                    new MailActionCallback<Void>() {

                                        @Override
                                        public void onSuccess(Void data) {
                                            Activity activity = getActivity();
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // Removes every row whose id matches a moved mail;
                                                        // the index steps back after each removal so the
                                                        // next row is not skipped.
                                                        for (Mail mail : selectedMails) {
                                                            for (int i = 0; i < mData.size(); i++) {
                                                                if (mData.get(i).mMail.getId() == mail.getId()) {
                                                                    mData.remove(i);
                                                                    i--;
                                                                }
                                                            }
                                                        }
                                                        progressDialog.dismiss();
                                                        setMode(Mode.NORMAL);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailure(String type, String message) {
                                            progressDialog.dismiss();
                                            ToastUtil.showToast(getActivity(), R.string.mc_error_move_mail_failed);
                                        }

                                    });
                        } catch (MailChatException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            ToastUtil.showToast(getActivity(), R.string.mc_error_move_mail_failed);
                        }
                    }
                }).start();
            }
        } else {
            // A cancelled picker ends edit mode, which also clears the selection kept for the
            // move.
            setMode(Mode.NORMAL);
        }
    }

    /**
     * Marks as read only the mails the adapter reports as unread; with none, no dialog is shown
     * and nothing is sent.
     */
    public void setAllMailRead() {
        List<Mail> unreadMails = mAdapter.getUnreadMails();
        if (unreadMails != null && unreadMails.size() > 0) {
            setMailUnreadFlag(unreadMails, MarkReadAction.MARK_READ);
        }
    }

    /**
     * Shows the failed-send banner only when the current folder is not the outbox and some outbox
     * mail reports a send progress of -1. It loads the outbox with a window of 1 and counts
     * failures in what comes back. Every missing piece (no current folder, no FolderListFragment,
     * no banner view, no outbox folder) hides the banner. A failed outbox load leaves the banner
     * as it was.
     */
    public void updateSendMailErrorHint() {
        if (mMailManager.getCurrentFolder() != null
                && mMailManager.getCurrentFolder().getType() != MailFolder.Type.OUTBOX) {
            FolderListFragment folderListFragment = FolderListFragment.sInstance;
            if (folderListFragment != null && mSendMailErrorHint != null) {
                MailFolder outboxFolder = folderListFragment
                        .getFolderByType(MailFolder.Type.OUTBOX);
                if (outboxFolder != null) {
                    mMailManager.loadMails(mMailAccount, outboxFolder, 1, new MailUpdateCallback<List<Mail>>() {
                        @Override
                        public void onRefresh(List<Mail> data) {

                        }

                        @Override
                        public void onUpdate(int index) {

                        }

                        @Override
                        public void onSuccess(final List<Mail> data) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (data != null && data.size() >= 1) {
                                            int errorCount = 0;
                                            for (Mail mail : data) {
                                                // -1 marks a failed send
                                                if (mMailManager
                                                        .getSendMailProgress(mail.getId()) == -1) {
                                                    errorCount++;
                                                }
                                            }

                                            if (errorCount > 0) {
                                                mSendMailErrorHint.setVisibility(View.VISIBLE);
                                            } else {
                                                mSendMailErrorHint.setVisibility(View.GONE);
                                            }
                                        } else {
                                            mSendMailErrorHint.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String exception, String message) {
                        }

                    });
                } else {
                    mSendMailErrorHint.setVisibility(View.GONE);
                }
            } else {
                mSendMailErrorHint.setVisibility(View.GONE);
            }
        } else {
            mSendMailErrorHint.setVisibility(View.GONE);
        }
    }

    /**
     * Current list mode. EDIT enables selection and the bottom bar, SEARCH changes refresh and
     * paging behaviour.
     */
    public Mode getMode() {
        return mMode;
    }

    /**
     * Stores the mode even before the view exists, and only then updates the UI. Every switch
     * clears the selection. NORMAL hides the bottom bar and tells the activity to leave edit mode.
     * EDIT shows the bar and offers "select all". SEARCH changes only the adapter.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        if (mAdapter == null) {
            return;
        }
        unSelectAll();
        mAdapter.switchMode(mMode);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivityAbilityForMail) {
            if (mMode == Mode.NORMAL) {
                mEditBottomBar.setVisibility(View.GONE);
                ((MainActivityAbilityForMail) activity).updateViewForCancelMailListEdit();
            } else if (mMode == Mode.EDIT) {
                mEditBottomBar.setVisibility(View.VISIBLE);
                ((MainActivityAbilityForMail) activity)
                        .updateViewForMailListEdit(MainActivityAbilityForMail.SelectAction.Select_All);
            }
        }
    }

    /**
     * Saves only the mode. Lists, keyword and selection are not kept across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SaveInstanceStateKeyMode, mMode);
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Hands the same mData back to the adapter so it rebuilds its visible rows for the new filter,
     * then republishes the unread count for that filtered view.
     */
    public void setFilter(Filter filter) {
        mFilter = filter;
        // re-build mailItems
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
        refreshFolderUnreadCount();
    }

    /**
     * Lets the host keep the next onResume from auto-refreshing; onResume sets it back to false
     * after it has been honoured once.
     */
    public void setSkipAutoRefresh(boolean skip) {
        mIsSkipAutoRefresh = skip;
    }

    /**
     * Publishes the adapter's current unread count under the current folder id; mMailFolder and
     * mAdapter must both be set before this is called.
     */
    private void refreshFolderUnreadCount() {
        MailUnreadCountNotifier.notifyFolderUnreadCount(mMailFolder.getId(), mAdapter
                .getCurrentUnreadMailCount());
    }

    /**
     * Returns 0 before the adapter exists, so callers may ask before the view has been created.
     */
    public int getCurFolderUnreadCount() {
        if (mAdapter != null) {
            return mAdapter.getCurrentUnreadMailCount();
        }
        return 0;
    }

    /**
     * Computes the next window of search results on the calling thread. The window is the current
     * row count plus the account's "more" size, capped at the result count, always starting from
     * index 0. For example, 20 rows, a window size of 20 and 35 results give end 40, capped to 35.
     * Reaching the end of a local search turns on the hint offering a server search.
     */
    private List<Mail> getMoreSearchResults() throws MailChatException {
        mAdapter.setShowSearchRemoteHint(false);
        int end = mData.size() + mMailAccount.getMoreWindowSize();
        if (end > mSearchResults.size()) {
            end = mSearchResults.size();
            if (!mSearchIsRemote) {
                mAdapter.setShowSearchRemoteHint(true);
            }
        }
        // subList is a view backed by mSearchResults, so the returned list changes if
        // mSearchResults is changed in place.
        List<Mail> results = mSearchResults.subList(0, end);
        mMailManager.getMails(mMailAccount, mMailFolder, results);
        return results;
    }

    /**
     * Same windowing as getMoreSearchResults, but getMails runs on a new thread and the result
     * goes to the callback from that thread. A MailChatException is passed on as failure code
     * "500".
     */
    private void loadMoreSearchResults(
            final MailActionCallback<List<Mail>> callback) {
        mAdapter.setShowSearchRemoteHint(false);
        int end = mData.size() + mMailAccount.getMoreWindowSize();
        if (end > mSearchResults.size()) {
            end = mSearchResults.size();
            if (!mSearchIsRemote) {
                mAdapter.setShowSearchRemoteHint(true);
            }
        }
        final List<Mail> results = mSearchResults.subList(0, end);
        new Thread() {
            @Override
            public void run() {
                try {
                    mMailManager.getMails(mMailAccount, mMailFolder, results);
                    if (callback != null)
                        callback.onSuccess(results);
                } catch (MailChatException e) {
                    if (callback != null)
                        callback.onFailure("500", "invoke failed");
                }
            }
        }.start();
    }

    /**
     * Repeats the current keyword and range as a server search; used by the search-remote hint.
     */
    public void searchRemote() {
        search(mSearchRange, mSearchKeyword, true);
    }

    /**
     * Runs a search and shows the first window of results. A null or blank keyword clears the list
     * and turns off remote mode without calling MailManager. Account, folder and trimmed keyword
     * are copied before the call, and a result is dropped unless all three still match when it
     * arrives, so typing a new keyword discards older answers.
     */
    public void search(Mail.SearchRange searchRange, final String keyword,
                       final boolean isRemote) {
        if (keyword == null) {
            mSearchKeyword = "";
        } else {
            mSearchKeyword = keyword.trim();
        }
        // The blank check uses the untrimmed argument; a keyword of only spaces counts as blank
        // and clears the list.
        if (StringUtils.isBlank(keyword)) {
            mSearchIsRemote = false;
            mAdapter.setData(mailsToListItems(EMPTY_MAIL_LIST));
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Without a view there is no spinner and no list to update, so a search requested before
        // onCreateView is dropped after the keyword is stored.
        if (mSwipeLayout == null) {
            return;
        }
        mSwipeLayout.setRefreshing(true);
        mSearchRange = searchRange;
        mSearchIsRemote = isRemote;
        final MailAccount mailAccount = mMailAccount;
        final MailFolder mailFolder = mMailFolder;
        final String searchKeyword = mSearchKeyword;
        mMailManager.searchMails(mailAccount, mailFolder, searchRange, searchKeyword,
                isRemote, new MailActionCallback<List<Mail>>() {

                    @Override
                    public void onSuccess(final List<Mail> data) {
                        if (mailAccount.getEmail()
                                .equals(mMailAccount.getEmail())
                                && mailFolder.getPath().equals(
                                mMailFolder.getPath())
                                && searchKeyword.equals(mSearchKeyword)) {
                            // getString below needs an attached fragment, so results that arrive
                            // after detach are dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (mSearchIsRemote) {
                                ToastUtil.showToast(getActivity(),
                                        getString(
                                                R.string.mc_mail_search_result,
                                                data.size()));
                            }
                            // Keeps every hit and starts mData empty so a failing getMails leaves
                            // an empty list instead of old rows.
                            mSearchResults = data;
                            mData = mailsToListItems(EMPTY_MAIL_LIST);
                            try {
                                mData = mailsToListItems(getMoreSearchResults());
                            } catch (MailChatException e) {
                                ToastUtil.showToast(getActivity(),
                                        R.string.mc_error_search_mails_failed);
                            }
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mData != null || mData.size() > 0) {

                                            mAdapter.setData(mData);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        mRecyclerView
                                                .smoothScrollToPosition(0);
                                        mSwipeLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onFailure(final String type,
                                          final String message) {
                        if (mailAccount.getEmail()
                                .equals(mMailAccount.getEmail())
                                && mailFolder.getPath().equals(
                                mMailFolder.getPath())
                                && searchKeyword.equals(mSearchKeyword)) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(getActivity(),
                                                R.string.mc_error_search_mails_failed);
                                        mSwipeLayout.setRefreshing(false);
                                        // After a failed remote search the hint is returned to its
                                        // initial state so it can be offered again.
                                        if (isRemote
                                                && mAdapter
                                                .getShowSearchRemoteHint()) {
                                            mAdapter.initShowSearchRemoteHint();
                                        }
                                    }
                                });
                            }
                        }
                    }

                });
    }

    /**
     * Reloads the current folder with the account's refresh window. MailManager may call onRefresh
     * with interim data, onUpdate for single rows, then onSuccess or onFailure. Each handler posts
     * to the UI thread and acts only if the account email and folder path still match. isShowpop
     * decides whether a successful load shows the success popup.
     */
    public void refresh(boolean isShowpop){
        showLoadingView();
        final MailAccount mailAccount = mMailAccount;
        final MailFolder mailFolder = mMailFolder;
        mMailManager.loadMails(mailAccount, mailFolder,
                mailAccount.getRefreshWindowSize(), new MailUpdateCallback<List<Mail>>() {
                    // A "401" error opens the re-login dialog through IMAPAuthFailed; any other
                    // error is only logged. Either way the spinner stops and the no-data hint is
                    // hidden.
                    @Override
                    public void onFailure(final String type, final String message) {
                        Log.d(TAG,"onRefresh----------------------------");
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                            && mailFolder.getPath().equals(mMailFolder.getPath())) {
                                        if ("401".equals(type)) {
                                            IMAPAuthFailed(mailAccount, activity, message);
                                        } else {
                                            Log.e("loadMails", type + ":" + message);
                                        }
                                        mSwipeLayout.setRefreshing(false);
                                        mNoDataHintRelativeLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                    // Items are built before posting, on the thread that delivers the callback, so
                    // the contact lookup in mailsToListItems is not run on the UI thread by this
                    // path. The no-data hint follows whether the result is empty.
                    @Override
                    public void onSuccess(List<Mail> data) {

                        Log.d(TAG,"onSuccess----------------------------");
                        Activity activity = getActivity();
                        if (activity != null) {
                            List<MailListAdapter.MailListItem> listData = mailsToListItems(data);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                            && mailFolder.getPath().equals(mMailFolder.getPath())) {

                                        if (listData != null || listData.size() > 0) {
                                            mData = listData;
                                            mAdapter.setData(mData);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        refreshFolderUnreadCount();
                                        mSwipeLayout.setRefreshing(false);
                                        if (isShowpop)
                                            loadMailSuccessMessage();
                                        if (listData == null || listData.size() == 0) {
                                            mNoDataHintRelativeLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            mNoDataHintRelativeLayout.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            });
                        }
                    }

                    // Redraws only when the changed position is on screen. For example, with
                    // visible positions 3 to 10 an update at index 12 is ignored until the next
                    // full redraw.
                    @Override
                    public void onUpdate(int index) {

                        Log.d(TAG,"onUpdate----------------------------");
                        Activity activity = getActivity();
                        if (activity != null) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                            && mailFolder.getPath().equals(mMailFolder.getPath())
                                            && index >= mLayoutManager.findFirstVisibleItemPosition()
                                            && index <= mLayoutManager.findLastVisibleItemPosition()) {
                                        mAdapter.notifyDataSetChanged();
                                        refreshFolderUnreadCount();

                                    }

                                }
                            });
                        }

                    }

                    // Interim results replace the list but leave the spinner running, because
                    // onSuccess or onFailure still follows.
                    @Override
                    public void onRefresh(List<Mail> data) {

                        Log.d(TAG,"onRefresh----------------------------");
                        Activity activity = getActivity();
                        if (activity != null) {
                            List<MailListAdapter.MailListItem> listData = mailsToListItems(data);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                            && mailFolder.getPath().equals(mMailFolder.getPath())) {

                                        if (listData != null || listData.size() > 0) {
                                            mData = listData;
                                            mAdapter.setData(mData);
                                            mAdapter.notifyDataSetChanged();
                                            showLoadingView();
                                            refreshFolderUnreadCount();
                                        }

                                    }
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Loads the next page. The spinner and the adapter's loading flag are set first so the scroll
     * listener cannot start a second request. In SEARCH mode the page comes from mSearchResults;
     * otherwise loadMails is asked for the current row count plus the "more" window, for example
     * 30 + 20 = 50 mails, and the answer replaces the whole list.
     */
    private void more(){
        mSwipeLayout.setRefreshing(true);
        mAdapter.setIsLoadingMore(true);

        final MailAccount mailAccount = mMailAccount;
        final MailFolder mailFolder = mMailFolder;
        if (mMode == Mode.SEARCH) {
            loadMoreSearchResults(new MailActionCallback<List<Mail>>() {
                @Override
                public void onSuccess(final List<Mail> data) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                        && mailFolder.getPath().equals(mMailFolder.getPath())) {
                                    // The search window always starts at index 0, so replacing
                                    // mData with it keeps rows already shown and adds the new ones
                                    // at the end.
                                    mData = mailsToListItems(data);

                                    mAdapter.setData(mData);
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.setIsLoadingMore(false);
                                    mSwipeLayout.setRefreshing(false);
                                }
                            }
                        });
                    }// end if activity
                }

                @Override
                public void onFailure(final String type, final String message) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                        && mailFolder.getPath().equals(mMailFolder.getPath())) {
                                    ToastUtil.showToast(getActivity(),
                                            R.string.mc_error_load_mails_failed);
                                    mAdapter.setIsLoadingMore(false);
                                    mAdapter.setShowSearchRemoteHint(false);
                                    mSwipeLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            mMailManager.loadMails(mailAccount, mailFolder, mData.size()
                            + mailAccount.getMoreWindowSize(),
                    new MailUpdateCallback<List<Mail>>() {
                        @Override
                        public void onFailure(final String type, final String message) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                                && mailFolder.getPath().equals(mMailFolder.getPath())) {
                                            // Same error handling as refresh, but the loading flag
                                            // must also be cleared or paging would stay blocked.
                                            if ("401".equals(type)) {
                                                IMAPAuthFailed(mailAccount, activity, message);
                                            } else {
                                                Log.e("loadMails", type + ":" + message);
                                            }
                                            mAdapter.setIsLoadingMore(false);
                                            mSwipeLayout.setRefreshing(false);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(List<Mail> data) {

                            Activity activity = getActivity();
                            if (activity != null) {
                                List<MailListAdapter.MailListItem> listData = mailsToListItems(data);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                                && mailFolder.getPath()
                                                .equals(mMailFolder.getPath())) {
                                            mData = listData;
                                            mAdapter.setData(mData);


                                            mAdapter.notifyDataSetChanged();
                                            mAdapter.setIsLoadingMore(false);
                                            refreshFolderUnreadCount();
                                            mSwipeLayout.setRefreshing(false);
                                            mNoDataHintRelativeLayout.setVisibility(View.GONE);
                                            // Paging always shows the success popup, unlike
                                            // refresh, which shows it only when asked.
                                            loadMailSuccessMessage();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUpdate(int index) {

                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                                && mailFolder.getPath()
                                                .equals(mMailFolder.getPath())
                                                && index >= mLayoutManager.findFirstVisibleItemPosition()
                                                && index <= mLayoutManager.findLastVisibleItemPosition()) {
                                            mAdapter.notifyDataSetChanged();
                                            refreshFolderUnreadCount();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRefresh(List<Mail> data) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                List<MailListAdapter.MailListItem> listData = mailsToListItems(data);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mailAccount.getEmail().equals(mMailAccount.getEmail())
                                                && mailFolder.getPath()
                                                .equals(mMailFolder.getPath())) {
                                            mData = listData;
                                            mAdapter.setData(mData);
                                            mAdapter.notifyDataSetChanged();
                                            refreshFolderUnreadCount();
                                        }

                                    }
                                });
                            }
                        }

                    });
        }
    }

    /**
     * In EDIT mode, offers "unselect all" when every row is selected and "select all" otherwise;
     * other modes leave the top bar alone.
     */
    public void updateEditTopBar(boolean allSelected) {
        if (getActivity() instanceof MainActivityAbilityForMail) {
            MainActivityAbilityForMail activity = (MainActivityAbilityForMail) getActivity();
            if (mMode == Mode.EDIT) {
                if (allSelected) {
                    activity.updateViewForMailListEdit(MainActivityAbilityForMail.SelectAction.UnSelect_All);
                } else {
                    activity.updateViewForMailListEdit(MainActivityAbilityForMail.SelectAction.Select_All);
                }
            }
        }
    }

    /**
     * Sets the bottom-bar labels and action tags from the selection. If every selected mail is
     * read, the read button offers "mark unread"; one unread mail is enough to offer "mark read".
     * Flags follow the same rule. With no selection the labels are reset and all buttons are
     * disabled; the tags keep their last values.
     */
    public void updateEditBottomBar() {
        if (mAdapter.getSelectedMails().size() > 0) {
            List<Mail> selectedMails = mAdapter.getSelectedMails();
            if (isAllRead(selectedMails)) {
                mMarkReadTextView.setText(R.string.mc_mail_set_unread);
                mMarkReadTextView.setTag(MarkReadAction.MARK_UNREAD);
            } else {
                mMarkReadTextView.setText(R.string.mc_mail_set_readed);
                mMarkReadTextView.setTag(MarkReadAction.MARK_READ);

            }

            if (isAllFlagged(selectedMails)) {
                mMarkFlaggedTextView.setText(R.string.mc_mail_cancel_flaged);
                mMarkFlaggedTextView.setTag(MarkFlaggedAction.MARK_UNFLAGGED);
            } else {
                mMarkFlaggedTextView.setText(R.string.mc_mail_set_flaged);
                mMarkFlaggedTextView.setTag(MarkFlaggedAction.MARK_FLAGGED);
            }
            setEditButtonsEnable();
        } else {
            mMarkReadTextView.setText(R.string.mc_mail_set_readed);
            mMarkFlaggedTextView.setText(R.string.mc_mail_set_flaged);

            setEditButtonsDisable();
        }
    }

    /**
     * Returns true for an empty list; updateEditBottomBar only calls it when something is
     * selected.
     */
    private boolean isAllRead(List<Mail> selectedMails) {
        for (Mail mail : selectedMails) {
            if (mail.isUnread()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false on the first unflagged mail, so one unflagged mail makes the button offer
     * "flag".
     */
    private boolean isAllFlagged(List<Mail> selectedMails) {
        for (Mail mail : selectedMails) {
            if (!mail.isFlagged()) {
                return false;
            }
        }
        return true;
    }

    public enum Mode {
        NORMAL, EDIT, SEARCH
    }

    public enum Filter {
        ALL, UNREAD, FLAGGED
    }

    public enum MarkReadAction {
        MARK_READ, MARK_UNREAD
    }

    public enum MarkFlaggedAction {
        MARK_FLAGGED, MARK_UNFLAGGED
    }

    /**
     * Enables actions by current folder type. Draft and outbox allow only a permanent delete.
     * Trash allows move and permanent delete. The "Notice" path allows read and flag marks and a
     * permanent delete, but no move. Other folders allow everything with a normal delete. Folder
     * type is checked before the path, so a draft folder with that path follows the draft rules.
     */
    private void setEditButtonsEnable() {

        if (mMailManager.getCurrentFolder().getType() == MailFolder.Type.DRAFT
                || mMailManager.getCurrentFolder().getType() == MailFolder.Type.OUTBOX) {
            mMarkReadTextView.setEnabled(false);
            mMarkFlaggedTextView.setEnabled(false);
            mMoveTextView.setEnabled(false);
            mDeleteTextView.setText(R.string.mc_mail_bottom_btn_absolute_delete);
            mDeleteTextView.setEnabled(true);
        } else if (mMailManager.getCurrentFolder().getType() == MailFolder.Type.TRASH) {
            mMarkReadTextView.setEnabled(false);
            mMarkFlaggedTextView.setEnabled(false);
            mMoveTextView.setEnabled(true);
            mDeleteTextView.setText(R.string.mc_mail_bottom_btn_absolute_delete);
            mDeleteTextView.setEnabled(true);
        } else if (mMailManager.getCurrentFolder().getPath().equals("Notice")) {
            mMarkReadTextView.setEnabled(true);
            mMarkFlaggedTextView.setEnabled(true);
            mMoveTextView.setEnabled(false);
            mDeleteTextView.setText(R.string.mc_mail_bottom_btn_absolute_delete);
            mDeleteTextView.setEnabled(true);
        } else {
            mMarkReadTextView.setEnabled(true);
            mMarkFlaggedTextView.setEnabled(true);
            mMoveTextView.setEnabled(true);
            mDeleteTextView.setText(R.string.mc_mail_bottom_btn_delete);
            mDeleteTextView.setEnabled(true);
        }
    }

    /**
     * With nothing selected, every action is disabled; only the delete label still reflects
     * whether the folder is trash.
     */
    private void setEditButtonsDisable() {
        if (mMailManager.getCurrentFolder().getType() == MailFolder.Type.TRASH) {
            mDeleteTextView.setText(R.string.mc_mail_bottom_btn_absolute_delete);
        } else {
            mDeleteTextView.setText(R.string.mc_mail_bottom_btn_delete);
        }
        mMarkReadTextView.setEnabled(false);
        mMarkFlaggedTextView.setEnabled(false);
        mMoveTextView.setEnabled(false);
        mDeleteTextView.setEnabled(false);
    }

    /**
     * Both select helpers do nothing before the adapter exists, so setMode can call unSelectAll
     * safely during early setup.
     */
    public void selectAll() {
        if (mAdapter != null) {
            mAdapter.selectAll();
        }
    }

    public void unSelectAll() {
        if (mAdapter != null) {
            mAdapter.unSelectAll();
        }

    }

    /**
     * Builds one adapter item per mail using a single contact lookup for the whole list. Null
     * entries are removed from the caller's list in place first. The sender, the first To
     * recipient and all To recipients of every mail are collected and looked up in one call, then
     * indexed by contact email. A null or empty input gives an empty list.
     */
    public List<MailListAdapter.MailListItem> mailsToListItems(List<Mail> mails) {
        removeNullItem(mails);
        List<MailListAdapter.MailListItem> data = new ArrayList<MailListAdapter.MailListItem>();
        if (mails != null && mails.size() > 0) {
            // build emailList
            List<String> emailList = new ArrayList<String>();
            for (Mail mail : mails) {
                emailList.addAll(getFromContactMails(mail));
                emailList.addAll(getFirstRecipientMail(mail));
                emailList.addAll(getRecipientMails(mail));
            }
            // get paser for display contact info
            List<BaseContact> contacts = mContactManager.getContacts(emailList,
                    mMailManager.getCurrentAccount().getEmail());
            // If two contacts share an email, the one listed later wins in the map.
            HashMap<String, BaseContact> constacts = new HashMap<String, BaseContact>();
            for (BaseContact contact : contacts) {
                constacts.put(contact.getEmail(), contact);
            }
            // change to listItem data
            for (Mail mail : mails) {
                MailListAdapter.MailListItem item = new MailListAdapter.MailListItem();
                item.mMail = mail;
                item.mFromContact = getFromContact(mail, constacts);
                item.mFirstRecipient = getFirstRecipient(mail, constacts);
                item.mRecipientInfos = getDisplayRecipientInfos(mail, constacts);
                data.add(item);
            }
        }

        return data;
    }

    /**
     * Removes null entries in place. The index steps back after each removal so the entry that
     * moved into the freed slot is checked as well. For example, [a, null, null, b] becomes [a,
     * b].
     */
    private void removeNullItem(List<Mail> mails) {
        if (mails == null || mails.size() <= 0)
            return;

        for (int i = 0; i < mails.size(); i++) {
            if (mails.get(i) == null) {
                mails.remove(i);
                --i;
            }
        }
    }

    /**
     * Single-mail form of mailsToListItems used by the update listener; it does its own contact
     * lookup for this mail and returns null for a null mail.
     */
    private MailListAdapter.MailListItem mailToListItem(Mail mail) {
        if (mail == null) {
            return null;
        }
        MailListAdapter.MailListItem item = new MailListAdapter.MailListItem();
        item.mMail = mail;
        // build emailList
        List<String> emailList = new ArrayList<String>();
        emailList.addAll(getFromContactMails(mail));
        emailList.addAll(getFirstRecipientMail(mail));
        emailList.addAll(getRecipientMails(mail));
        // get paser for display contact info
        List<BaseContact> contacts = mContactManager.getContacts(emailList,
                mMailManager.getCurrentAccount().getEmail());
        HashMap<String, BaseContact> constacts = new HashMap<String, BaseContact>();
        for (BaseContact contact : contacts) {
            constacts.put(contact.getEmail(), contact);
        }
        item.mFromContact = getFromContact(mail, constacts);
        item.mFirstRecipient = getFirstRecipient(mail, constacts);
        item.mRecipientInfos = getDisplayRecipientInfos(mail, constacts);
        return item;

    }

    /**
     * Gives at most one address, the first sender, and an empty list for a null mail or a mail
     * without senders.
     */
    private List<String> getFromContactMails(Mail mail) {
        List<String> emailList = new ArrayList<String>();
        if (mail == null) {
            return emailList;
        }

        MailAddress fromMailAdd = null;
        List<MailAddress> fromMailAdds = mail.getFrom();
        if (fromMailAdds != null && fromMailAdds.size() > 0) {
            fromMailAdd = fromMailAdds.get(0);
        }
        if (fromMailAdd != null) {
            emailList.add(fromMailAdd.getAddress());
        }
        return emailList;
    }

    /**
     * Looks up the first sender by its mapped address and falls back to a temporary contact built
     * from the raw address. Returns null only when the mail has no sender.
     */
    private BaseContact getFromContact(Mail mail, HashMap<String, BaseContact> constacts) {

        BaseContact fromContact = null;
        MailAddress fromMailAdd = null;
        List<MailAddress> fromMailAdds = mail.getFrom();
        if (fromMailAdds != null && fromMailAdds.size() > 0) {
            fromMailAdd = fromMailAdds.get(0);
        }
        if (fromMailAdd != null) {
            fromContact = constacts.get(filterEmailString(fromMailAdd.getAddress()));
            if (fromContact == null) {
                fromContact = mContactManager.buildTempContact(fromMailAdd.getAddress());
            }
        }
        return fromContact;
    }

    /**
     * Collects every To address; Cc and Bcc are not included in the lookup or the display.
     */
    private List<String> getRecipientMails(Mail mail) {
        List<String> emailList = new ArrayList<String>();
        List<MailAddress> toMailAdds = mail.getTo();
        if (toMailAdds != null && toMailAdds.size() > 0) {
            for (MailAddress mailAdd : toMailAdds) {
                emailList.add(mailAdd.getAddress());
            }
        }
        return emailList;
    }

    /**
     * Reads strings from the application's resources, so it still works while the fragment is
     * detached, for example in callbacks after the user leaves.
     */
    private String getAppString(int resId, Object... formatArgs) {
        return MailChatApplication.getInstance().getResources().getString(resId, formatArgs);
    }

    /**
     * Joins the display names of all To recipients with the separator string from resources, using
     * a temporary contact when lookup fails. For example, recipients A and B give "A" + separator
     * + "B". A blank result is replaced by the "no recipient" message.
     */
    private String getDisplayRecipientInfos(Mail mail, HashMap<String, BaseContact> constacts) {
        StringBuilder sbBuilder = new StringBuilder();
        List<MailAddress> toMailAdds = mail.getTo();
        if (toMailAdds != null && toMailAdds.size() > 0) {
            for (MailAddress mailAdd : toMailAdds) {
                BaseContact contact = constacts.get(filterEmailString(mailAdd.getAddress()));
                if (contact == null) {
                    contact = mContactManager.buildTempContact(mailAdd.getAddress());
                }
                if (sbBuilder.length() == 0) {
                    sbBuilder.append(contact.getDisplayName());
                } else {
                    sbBuilder.append(getAppString(R.string.mc_mail_contact_separator) +
                            contact.getDisplayName());
                }
            }
        }
        if (StringUtils.isBlank(sbBuilder.toString())) {
            return getAppString(R.string.mc_error_mail_without_recipient);
        } else {
            return sbBuilder.toString();
        }
    }

    /**
     * The loop stops after its first pass, so this returns only the first To address, or an empty
     * list.
     */
    private List<String> getFirstRecipientMail(Mail mail) {
        List<String> emailList = new ArrayList<String>();
        List<MailAddress> toMailAdds = mail.getTo();
        if (toMailAdds != null && toMailAdds.size() > 0) {
            for (MailAddress mailAdd : toMailAdds) {
                emailList.add(mailAdd.getAddress());
                break;
            }
        }
        return emailList;
    }

    /**
     * Returns the contact for the first To address, falling back to a temporary contact, or null
     * when there are no recipients.
     */
    private BaseContact getFirstRecipient(Mail mail, HashMap<String, BaseContact> constacts) {
        BaseContact firstRecipientContact = null;
        // build contact
        List<MailAddress> toMailAdds = mail.getTo();
        if (toMailAdds != null && toMailAdds.size() > 0) {
            for (MailAddress mailAdd : toMailAdds) {
                firstRecipientContact = constacts.get(filterEmailString(mailAdd.getAddress()));
                if (firstRecipientContact == null) {
                    firstRecipientContact = mContactManager.buildTempContact(mailAdd.getAddress());
                }
                break;
            }
        }
        return firstRecipientContact;
    }

    // map the alias mail domain to the one used for contact lookup
    private String filterEmailString(String address) {
        // Blank or null addresses are returned unchanged, so callers can pass whatever a
        // MailAddress holds.
        if (StringUtils.isBlank(address)) {
            return address;
        }
        // replaceAll treats the first argument as a regular expression, so its dot matches any
        // character.
        return address.replaceAll("@china-channel.com", "@35.cn");
    }

    /**
     * Keeps mData in step with MailManager events. Each handler checks that the event is for the
     * current account and folder before changing the list on the UI thread.
     */
    private class MailListener extends BaseMailListener {

        /**
         * Called when the user changes account or folder, and by onResume for an auto refresh. The
         * list is emptied only if the account or folder really changed, so a refresh of the same
         * folder keeps the old rows visible until new ones arrive. The filter always goes back to
         * ALL and a refresh with popup follows.
         */
        @Override
        public void onSwitch(MailAccount account, MailFolder folder, final boolean forceRefresh) {
            if (mMailAccount == null || mMailFolder == null ||
                    !mMailAccount.getEmail().equals(account.getEmail())
                    || !mMailFolder.getPath().equals(folder.getPath())) {
                mData = mailsToListItems(EMPTY_MAIL_LIST);
                mAdapter.setData(mData);
                mAdapter.notifyDataSetChanged();
            }

            mMailAccount = account;
            mMailFolder = folder;
            mFilter = Filter.ALL;
            updateSendMailErrorHint();

            mSwipeLayout.setRefreshing(true);

            refresh(true);
        }

        /**
         * Merges changed mails into the list, matching the folder by id. A mail already in the
         * list replaces its row. A new mail goes after the last row dated later than it. For
         * example, row dates [10, 8, 5] and a new mail dated 7 give nearIndex 2, placing it
         * between 8 and 5, which keeps the list newest first.
         */
        @Override
        public void onUpdate(final MailAccount account, final MailFolder folder,
                             final List<Mail> mails) {
            if (mMailAccount.getEmail().equals(account.getEmail())
                    && mMailFolder.getId() == folder.getId()) {

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeNullItem(mails);
                            for (Mail mail : mails) {
                                boolean isFound = false;
                                int nearIndex = 0;
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i).mMail.getId() == mail.getId()) {
                                        mData.set(i, mailToListItem(mail));
                                        isFound = true;
                                        break;
                                    } else if (mData.get(i).mMail.getDate().after(mail.getDate())) {
                                        nearIndex = i + 1;
                                    }
                                }

                                if (!isFound) {
                                    mData.add(nearIndex, mailToListItem(mail));
                                }
                            }

                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            refreshFolderUnreadCount();

                        }
                    });
                }
            }

        }

        /**
         * A move out of the current folder removes the first row with each moved id. A move into
         * it inserts each mail before the first older row and rebuilds all items, so contact data
         * is looked up again for the whole list. Events for other accounts or other folders are
         * ignored.
         */
        @Override
        public void onMove(final MailAccount account, final MailFolder srcFolder,
                           final List<Mail> mails, final MailFolder destFolder) {
            if (!mMailAccount.getEmail().equals(account.getEmail())) {
                return;
            }

            if (mMailFolder.getId() == srcFolder.getId()) {
                // delete from current view
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (Mail mail : mails) {
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i).mMail.getId() == mail.getId()) {
                                        mData.remove(i);
                                        break;
                                    }
                                }
                            }

                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            refreshFolderUnreadCount();
                        }
                    });
                }
            } else if (mMailFolder.getId() == destFolder.getId()) {
                // insert into current view
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Mail> mailList = new ArrayList<Mail>();

                            for (MailListAdapter.MailListItem listItem : mData) {
                                mailList.add(listItem.mMail);
                            }

                            // Each moved mail goes before the first row with an older date,
                            // keeping newest first, or at the end when no row is older.
                            for (Mail mail : mails) {
                                boolean isInserted = false;
                                for (int i = 0; i < mailList.size(); i++) {
                                    if (mailList.get(i).getDate().before(mail.getDate())) {
                                        mailList.add(i, mail);
                                        isInserted = true;
                                        break;
                                    }
                                }
                                if (!isInserted) {
                                    mailList.add(mail);
                                }
                            }

                            mData = mailsToListItems(mailList);
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            refreshFolderUnreadCount();
                        }
                    });
                }
            }
        }

        /**
         * Removes the first row matching each deleted mail's id, then refreshes the adapter and
         * the unread count; events for other folders are ignored.
         */
        @Override
        public void onDelete(final MailAccount account, final MailFolder folder,
                             final List<Mail> mails) {
            if (mMailAccount.getEmail().equals(account.getEmail())
                    && mMailFolder.getId() == folder.getId()) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Mail mail : mails) {
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i).mMail.getId() == mail.getId()) {
                                        mData.remove(i);
                                        break;
                                    }
                                }
                            }

                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            refreshFolderUnreadCount();
                        }
                    });
                }
            }
        }

    }

    public String getmSearchKeyword() {
        return mSearchKeyword;
    }


    /**
     * 通知用户重新登录账户 clean account info in local
     *
     * @param mailAccount
     * @param activity
     * @param message
     */
    private void IMAPAuthFailed(MailAccount mailAccount, Activity activity, String message) {
        // The message is not shown; the dialog only names the account and offers to sign out.
        showDilog(mailAccount, activity);
    }

    /**
     * Asks the server to extend the current token for mAccount. An error whose message contains
     * "407" opens the re-login dialog. A timeout cause shows a retry toast, and any other error
     * shows a server toast. A successful response is only logged.
     */
    private void mfaAuth(MailAccount mailAccount, Activity activity, String message) {
        Protocol.getInstance(activity).extendToken(mAccount, new VmailCallBack() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String result = new String(response.body().bytes(), "utf-8");
                Log.i(TAG, "token延时" + result);
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (e.getMessage().contains("407")) {
                    showDilog(mailAccount, activity);
                } else if (e.getCause() instanceof TimeoutException) {
                    ToastUtil.showToast(getActivity(), R.string.heart_retry_message);
                } else {
                    ToastUtil.showToast(getActivity(), R.string.server_retry_message);
                }
            }

            @Override
            public void onResponse(Object response, int id) {


            }
        });

    }

    private void showDilog(MailAccount mailAccount, Activity activity) {
        // The message contains the account email so the user can see which account must sign in
        // again.
        String message = "请重新登录 " + mailAccount.getEmail() + "帐号";
        DialogHelper.getInstance().showDialog(activity,
                "登录信息已过期", message, "确认", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cleanAccount();

                    }
                });
    }

    /**
     * Signs out every account and ends the activity. Push is unregistered before logout. When
     * logout succeeds, the secret store is reset, the account directory is deleted if the home
     * directory exists, and the error-code route opens with change_account set. finish is called
     * right away, without waiting for the logout result.
     */
    private void cleanAccount() {
        AccountManager manager = AccountManager.getInstance(getContext());
        Account account = manager.getDefaultAccount();
        List<Account> allaccounts = manager.getAllAccounts();
        Push.unRegister();
        LoginOut.getInstance().loginOut(allaccounts, manager, account, new LoginOut.LoginoutAction() {
            @Override
            public void changeSuc(Account account) {
                Secret.getInstance().reset(true);
                if (new File(PathUtil.getInstance().getHomeDir()).exists()) {
                    //删除账户文件夹
                    OpenFileTypeUtil.delete(PathUtil.getInstance().getAccountDir(), getContext());
                }
                ARouter.getInstance().build("/contact/errorcode")
                        .withBoolean("change_account", true)
                        .navigation();
            }

            @Override
            public void changeFail() {

            }

        });
        getActivity().finish();
    }

    /**
     * Shows a non-cancelable dialog that includes the server message. The positive button signs
     * out through cleanAccount and the negative one only closes. While one dialog is open, later
     * calls do nothing.
     */
    private void authFailedAlert(MailAccount mailAccount, Activity activity, String message) {

        if (mAuthFailedDialog == null) {
            mAuthFailedDialog = new MaterialDialog.Builder(activity)
                    .title(getAppString(R.string.mc_mail_dialog_title_account_check_fail))
                    .content("AuthenticationFailedException\n" + message)
                    .positiveText(getAppString(R.string.mc_mail_dialog_btn_check_again))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mAuthFailedDialog = null;
                            cleanAccount();
                        }
                    })
                    .negativeText(getAppString(R.string.mc_mail_dialog_btn_cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mAuthFailedDialog = null;

                        }
                    }).build();
            mAuthFailedDialog.setCancelable(false);
            mAuthFailedDialog.show();
        }

    }
    public MailListAdapter getAdapter(){
        return mAdapter;
    }
    /**
     * Shows the undo popup for a delete that has already been applied to the list. Undo sets
     * isdelmail and restores the snapshot taken by deleteMails. Delete runs delmail only if undo
     * has not been pressed. The popup dismisses itself after 3000 ms.
     */
    private void loadOrDeleteMailMessage(List<Mail> mails) {
        mListener.startDelete();
        MailListPopupMessage mailListPopupMessage = new MailListPopupMessage(getActivity());
        mailListPopupMessage.setOnItemClickListener(new MailListPopupMessage.OnItemClickListener() {
            @Override
            public void onRebackClick() {
                isdelmail = true;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // restore the list as it was before the delete
                        mData.clear();
                        // The snapshot is copied back into the same mData list object and then
                        // cleared, so a second undo from the same popup would restore an empty
                        // list.
                        mData.addAll(mCurrentData);
                        mCurrentData.clear();
                        mAdapter.setData(mData);
                        mAdapter.notifyDataSetChanged();
                        mListener.finishDelete();
                    }
                });
            }

            @Override
            public void onDeleteClick() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Skips the server delete once undo has been pressed for this popup.
                        if (!isdelmail) {
                            delmail(mails);
                            mListener.finishDelete();
                        }
                    }
                });
            }
        });
        new XPopup.Builder(getContext())
                .atView(btn_showpop)
                .hasShadowBg(false)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.TranslateFromLeft)
                .asCustom(mailListPopupMessage)
                .show()
                .delayDismiss(3000);
    }

    /**
     * Shows the load-success popup at the same anchor and removes it after 2000 ms.
     */
    private void loadMailSuccessMessage() {
        new XPopup.Builder(getContext())
                .atView(btn_showpop)
                .hasShadowBg(false)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.TranslateFromLeft)
                .asCustom(new MailListPopupMessage(getActivity(), true))
                .show()
                .delayDismiss(2000);
    }

    /**
     * Becomes true when undo is pressed for the current delete and blocks the popup's delete
     * action. deleteMails sets it back to false for each new delete.
     */
    private boolean isdelmail = false;
    /**
     * Copy of mData taken just before the latest delete removed rows; the undo action restores
     * from it and then clears it.
     */
    private List<MailListAdapter.MailListItem> mCurrentData;
}
