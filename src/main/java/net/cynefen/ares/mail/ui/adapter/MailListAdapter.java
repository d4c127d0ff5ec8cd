/*
 * Drives a RecyclerView of mail rows for one folder and handles the filter header, a load-more
 * footer, a "search on server" footer, per-row swipe menus and multi-selection. Row layout comes
 * from the adapter mode (NORMAL, EDIT, SEARCH) together with the current folder type read from
 * MailManager. In NORMAL mode list positions are shifted by one for the header, and
 * getItemViewType, getItemCount and getRealPosition must all agree on that shift. Taps, swipes and
 * menu actions are handed back to the owning MailListFragment. The selection list is shared state
 * that the fragment reads through getSelectedMails.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.ui.guide.component.MailListHeadGuide;
import net.cynefen.ares.framework.util.DensityUtil;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.PopupWindowUtil;
import net.cynefen.ares.framework.util.TimeShowHelper;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.swipemenu.SwipeRightLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.fragment.MailListFragment;
import net.cynefen.ares.mail.util.DilogShowUtils;
import net.cynefen.ares.mail.util.DownSecurityCallBack;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

import org.apache.commons.lang3.StringUtils;

/**
 * Every view type is built on the same ViewHolder class, which looks up only the child views its
 * layout can contain.
 */
public class MailListAdapter extends RecyclerView.Adapter<MailListAdapter.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder. TYPE_HEADER,
     * TYPE_FOOTER and TYPE_FOOTER_SEARCH_REMOTE are chosen by position and mode. The rest are
     * chosen by the current folder's type or path, so every mail row in one folder gets the same
     * layout.
     */
    public static final int TYPE_HEADER = 0;//说明是带有Header的
    public static final int TYPE_NORMAL = 1;//说明是不带有header和footer的
    public static final int TYPE_FOOTER = 2;//说明是带有footer的
    public static final int TYPE_FOOTER_SEARCH_REMOTE = 3;//搜索 带有footer的
    public static final int TYPE_ONE = 4;//发件箱、草稿箱
    public static final int TYPE_TWO_DOTICE = 5;
    public static final int TYPE_TWO_DELETE = 6;
    public static final int TYPE_FOUR_ITEM = 7;
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    private BaseContactManager mContactManager;
    private MailManager mMailManager;
    /**
     * The rows being shown. setData and setmMailInfos replace this reference, and an index into it
     * is always a real position, with the header offset already removed.
     */
    public List<MailListItem> mMailInfos;
    /**
     * Mails ticked in EDIT mode; they are matched by id, not by reference. A CopyOnWriteArrayList
     * lets ifSelectedMail iterate over a snapshot while click handlers add or remove entries.
     */
    private List<Mail> mSelectedMails;
    private MailListHeadGuide mMailListHeadGuide;
    private AccountManager mAccountManager;
    private Account mAccount;
    /**
     * Passed to MailDetailActivity when a mail is opened, so the detail screen can step to the
     * neighbouring rows of this list.
     */
    private MailDetailActivity.MailViewIndicator mMailViewIndicator;

    private View mHeaderView;
    private View mFooterView;
    private View mFooterSearchRemoteView;

    private MailListFragment mMailListFragment;
    /**
     * Starts in NORMAL, so the header row exists until switchMode or the fragment changes it.
     */
    private MailListFragment.Mode mMode = MailListFragment.Mode.NORMAL;
    /**
     * When true, getItemCount adds one trailing row that getItemViewType reports as TYPE_FOOTER.
     */
    private boolean mIsLoadingMore = false;
    /**
     * When true in SEARCH mode, the trailing row is the "continue searching on the server" footer
     * instead of a mail.
     */
    private boolean mShowSearchRemoteHint = false;
    private  TextView mFooterSearchRemotetTextView;

    private TextView optTextView;
    private TextView editTextView;

    private LinearLayout optAllLayout;
    private LinearLayout optUnreadLayout;
    private LinearLayout optFavLayout;

    private LinearLayout all2Layout;
    private LinearLayout flaggedLayout;
    private LinearLayout allLayout;

    private ImageView optArrowImageView;

    private PopupWindow optPopupWindow;


    private PopupWindow allPopupWindow;


    private PopupWindow allAndFlagPopupWindow;

    /**
     * Horizontal offset for every drop-down popup, recomputed in onCreateViewHolder; it is
     * negative, so the popup opens to the left of the arrow.
     */
    private int xOffSet;
    /**
     * Popup sizes in dp. The full option popup is 140 dp tall, the "all"-only popup 45 dp and the
     * "all plus flagged" popup 90 dp. All three are 96 dp wide.
     */
    private int morePopwinWidthDp = 96;
    private int morePopwinHeightDp = 140;
    private int morePopwinHeightAll = 45;
    private int morePopwinHeightAllFlag = 90;


    /**
     * Records which way the header arrow points, so that rotateArrow can animate from the current
     * angle to the other one.
     */
    private boolean isAccountMoreArrowUp = false;

    private RecyclerView mRecyclerView;

    /**
     * Read once from the application resources when the adapter is built and reused for every
     * highlight span.
     */
    private int mKeywordHighLightColor = MailChatApplication.getInstance().getResources().getColor(R.color.mc_mail_keyword_highlight);

    /**
     * The context must be an Activity because it is cast here and later used to start activities
     * and show dialogs. The default account is taken once at construction and used for the
     * decryption steps in the row click handler.
     */
    public MailListAdapter(Context ctx, List<MailListItem> mailInfos, MailListFragment mailListFragment, RecyclerView recyclerView) {
        mLayoutInflater = LayoutInflater.from(ctx);
        mContext = (Activity) ctx;
        mMailManager = MailManager.getInstance(mContext);
        mMailInfos = mailInfos;
        mContactManager = BaseContactManager.getInstance();
        mSelectedMails = new CopyOnWriteArrayList<>();
        mMailListFragment = mailListFragment;
        mRecyclerView=recyclerView;
        mAccountManager = AccountManager.getInstance(mContext);
        mAccount=mAccountManager.getDefaultAccount();
        // Both lookups scan mMailInfos linearly for the row whose mail id equals the current
        // mail's id and return the neighbour. They return null on an empty list, at either end, or
        // when the id is not in the list.
        mMailViewIndicator = new MailDetailActivity.MailViewIndicator() {
            @Override
            public Mail getPreMail(Mail currentMail) {
                if (mMailInfos == null || mMailInfos.size() == 0) {
                    return null;
                }
                for (int i = 0; i < mMailInfos.size(); i++) {
                    if (mMailInfos.get(i).mMail.getId() == currentMail.getId()) {
                        if (i == 0) {
                            return null;
                        }
                        return mMailInfos.get(i - 1).mMail;
                    }
                }
                return null;
            }

            @Override
            public Mail getNextMail(Mail currentMail) {
                if (mMailInfos == null || mMailInfos.size() == 0) {
                    return null;
                }
                for (int i = 0; i < mMailInfos.size(); i++) {
                    if (mMailInfos.get(i).mMail.getId() == currentMail.getId()) {
                        if (i >= mMailInfos.size() - 1) {
                            return null;
                        }
                        return mMailInfos.get(i + 1).mMail;
                    }
                }
                return null;
            }
        };
    }


    /**
     * Turning the footer on scrolls to getItemCount() - 1. That count already includes the new
     * footer, so the spinner row comes into view.
     */
    public void setIsLoadingMore(boolean ifLoadingMore) {
        mIsLoadingMore = ifLoadingMore;
        if (mIsLoadingMore) {
            mRecyclerView.scrollToPosition(getItemCount() - 1);
        }
    }


    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    /**
     * Re-arms the footer text and its enabled state before storing the flag. This undoes the
     * "searching" state that the footer's click handler set on the last tap.
     */
    public void setShowSearchRemoteHint(boolean ifShowSearchRemoteHint) {
        initShowSearchRemoteHint();
        mShowSearchRemoteHint = ifShowSearchRemoteHint;
    }


    public boolean getShowSearchRemoteHint() {
        return mShowSearchRemoteHint;
    }

    /**
     * Uses post so the text view is updated on the UI thread once its queued work has run. The
     * view exists only after a TYPE_FOOTER_SEARCH_REMOTE holder has been created, so before that
     * the call does nothing.
     */
    public  void initShowSearchRemoteHint(){
        if(mFooterSearchRemotetTextView != null){
            mFooterSearchRemotetTextView.post(new Runnable() {
                @Override
                public void run() {
                    mFooterSearchRemotetTextView.setEnabled(true);
                    mFooterSearchRemotetTextView.setText(R.string.mc_mail_goon_search_in_server);
                }
            });
        }
    }

    /**
     * The order of the checks matters. Header first, then the load-more footer, then the
     * search-remote footer, and only then the folder-based layouts. Example: NORMAL mode, 3 mails,
     * loading more gives 0 = header, 1 to 3 = mail rows, 4 = footer.
     */
    @Override
    public int getItemViewType(int position) {
        // The folder is read on every call, so changing the current folder without a data-set
        // notification leaves existing rows on their old layout.
        MailFolder currentFolder=mMailManager.getCurrentFolder();


        if (position == 0 && mMode == MailListFragment.Mode.NORMAL) {
            return TYPE_HEADER;
        }
        // The footer sits at size + 1 in NORMAL mode because of the header, and at size in EDIT
        // and SEARCH mode, which have no header.
        if (mMode == MailListFragment.Mode.NORMAL && position == mMailInfos.size() + 1 && mIsLoadingMore
                || mMode == MailListFragment.Mode.EDIT && position == mMailInfos.size() && mIsLoadingMore
                || mMode == MailListFragment.Mode.SEARCH && position == mMailInfos.size() && mIsLoadingMore) {
            return TYPE_FOOTER;
        }
        // Only SEARCH mode produces this footer. When loading more is also true, the load-more
        // check above wins for that position.
        if (mMode == MailListFragment.Mode.SEARCH && position == mMailInfos.size() && mShowSearchRemoteHint) {
            return TYPE_FOOTER_SEARCH_REMOTE;
        }
        // Outbox and draft share TYPE_ONE. Sent gets the layout with a recall menu. A folder whose
        // path is exactly "Notice" and the trash each get a two-action layout. Everything else
        // uses the standard row.
        if(currentFolder.getType() != MailFolder.Type.OUTBOX && currentFolder.getType() != MailFolder.Type.DRAFT ){
            if (currentFolder.getType() == MailFolder.Type.SENT){
                return TYPE_FOUR_ITEM;
            }else if ("Notice".equals(currentFolder.getPath())){
                return  TYPE_TWO_DOTICE;
            }else if(currentFolder.getType() == MailFolder.Type.TRASH){
                return TYPE_TWO_DELETE;
            }else {
                return TYPE_NORMAL;
            }
        }else {
            return TYPE_ONE;
        }
    }
    /**
     * Maps a holder's layout position to an index in mMailInfos by subtracting the header row in
     * NORMAL mode only. Example: layout position 1 in NORMAL maps to index 0; in SEARCH it maps to
     * index 1.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mMode == MailListFragment.Mode.EDIT || mMode == MailListFragment.Mode.SEARCH ? position : position - 1;

    }

    /**
     * For header and footer views the constructor returns before any lookup, so all mail-row
     * fields stay null and onBindViewHolder returns before touching them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mMailItem;
        public CircleImageView mMailAvatar;
        public LinearLayout mMailReadCountLinear;
        public TextView mMailReadCount;
        public TextView mMailBackupReadCount;
        public ImageView mMailUnread;
        public TextView mMailSender;
        public ImageView mMailOutside;
        public ImageView mMailExternalRisk;
        public ImageView mMailLocal;
        public ImageView mMailForwarded;
        public ImageView mMailAnswered;
        public ImageView mMailAtt;
        public TextView mMailDate;
        public TextView mMailSubject;
        public ImageView mMailFlag;
        public ImageView mMailSendFailed;
        public TextView mMailPreview;
        public TextView mMailSendFailedDetail;
        public CheckBox mCheckBox;
        public RelativeLayout mCheckBoxWrapperLayout;
        public RelativeLayout mAvatarLayout;
        public LinearLayout mMailContentLayout;
        private TextView mSearchRemoteTextView;

        public SwipeRightLayout mSwipeRightLayout;
        public RelativeLayout mSwipeLeftMenuLayout;
        public TextView mSwipeLeftMenuTextView;

        public RelativeLayout mSwipeRightMenuLayout_1; //移动
        public RelativeLayout mSwipeRightMenuLayout_2;
        public RelativeLayout mSwipeRightMenuLayout_3;
        public RelativeLayout mSwipeRightMenuLayout_4;//撤回

        public TextView mSwipeRightMenuTextview_2; //flag;

        public ViewHolder(View v) {
            super(v);
            // This identity check depends on onCreateViewHolder storing the freshly inflated view
            // in mHeaderView or mFooterView before calling this constructor.
            if (v == mHeaderView || v == mFooterView) return;
            // The search-remote footer needs only its text view, which the bind step wires to
            // searchRemote.
            if (v == mFooterSearchRemoteView) {
                mSearchRemoteTextView = v.findViewById(R.id.searchremote_tv);
                return;
            }
            mMailItem = v.findViewById(R.id.card_mail_item);
            mMailAvatar = v.findViewById(R.id.image_mail_item_avatar);
            mMailReadCountLinear = v.findViewById(R.id.linear_mail_item_read_count);
            mMailReadCount = v.findViewById(R.id.text_mail_item_read_count);
            mMailBackupReadCount = v.findViewById(R.id.text_mail_item_backup_read_count);
            mMailUnread = v.findViewById(R.id.image_mail_item_unread);
            mMailSender = v.findViewById(R.id.text_mail_item_sender);
            mMailOutside = v.findViewById(R.id.text_mail_item_outsise);
            mMailExternalRisk = v.findViewById(R.id.text_mail_item_external_risk);
            mMailLocal = v.findViewById(R.id.image_mail_item_local);
            mMailForwarded = v.findViewById(R.id.image_mail_item_forwarded);
            mMailAnswered = v.findViewById(R.id.image_mail_item_answered);
            mMailAtt = v.findViewById(R.id.image_mail_item_att);
            mMailDate = v.findViewById(R.id.text_mail_item_date);
            mMailSubject = v.findViewById(R.id.text_mail_item_subject);
            mMailFlag = v.findViewById(R.id.image_mail_item_flag);
            mMailSendFailed = v.findViewById(R.id.image_mail_item_send_failed);
            mMailPreview = v.findViewById(R.id.text_mail_item_preview);
            mMailSendFailedDetail = v.findViewById(R.id.text_mail_item_send_failed_detail);
            mCheckBox = v.findViewById(R.id.mail_list_checkbox);
            mCheckBoxWrapperLayout = v.findViewById(R.id.mail_list_checkbox_wrapper);
            mAvatarLayout = v.findViewById(R.id.relative_mail_item_avatar);
            mMailContentLayout = v.findViewById(R.id.mail_content_ll);
            mSwipeRightLayout = v.findViewById(R.id.swipe_wrapper);
            mSwipeLeftMenuLayout = v.findViewById(R.id.swipe_left_menu_ll);
            mSwipeLeftMenuTextView = v.findViewById(R.id.swipe_left_menu_tv);
            // Layouts without some swipe-right menus yield null fields here. The bind step
            // null-checks each of the four menus and the flag label before using it.
            try {
                mSwipeRightMenuLayout_1 = v.findViewById(R.id.swipe_right_menu_1_rl);
                mSwipeRightMenuLayout_2 = v.findViewById(R.id.swipe_right_menu_2_rl);
                mSwipeRightMenuLayout_3 = v.findViewById(R.id.swipe_right_menu_3_rl);
                mSwipeRightMenuLayout_4 = v.findViewById(R.id.swipe_right_menu_4_rl);
                mSwipeRightMenuTextview_2 = v.findViewById(R.id.swipe_right_menu_2_tv);
            }catch (Exception RmE){
                RmE.printStackTrace();
                Log.e("ViewHolder",RmE.getLocalizedMessage());
            }

        }
    }

    /**
     * A full refresh is needed because the mode changes row count, positions, the header's
     * presence and checkbox visibility all at once.
     */
    public void switchMode(MailListFragment.Mode mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Flips the stored direction and animates between 0 and 180 degrees around the arrow's centre.
     * It is called once when a popup opens and once from each popup's dismiss listener, so the
     * arrow ends up pointing back down.
     */
    private void rotateArrow() {
        RotateAnimation rotateAnimation;
        if (isAccountMoreArrowUp) {
            isAccountMoreArrowUp = false;
            rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            isAccountMoreArrowUp = true;
            rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setDuration(200);
        // Fill-after keeps the arrow at its final angle; without it the arrow would snap back to 0
        // when the 200 ms animation ends.
        rotateAnimation.setFillAfter(true);
        optArrowImageView.startAnimation(rotateAnimation);
    }

    /**
     * Builds the all, unread and flagged filter popup only once, guarded by the null check. Each
     * choice passes its filter to the fragment and then dismisses the popup.
     */
    private void initOptPopupWindow() {
        if (optPopupWindow == null) {
            View morePopupWindowView = mLayoutInflater.inflate(R.layout.popupwindow_mail_list_option, null);
            int width = DensityUtil.dip2px(mContext, morePopwinWidthDp);
            int height = DensityUtil.dip2px(mContext, morePopwinHeightDp);
            // The true argument makes the popup focusable, so it takes touch focus while it is
            // shown.
            optPopupWindow = new PopupWindow(morePopupWindowView, width, height, true);
            // An empty drawable background is set alongside the focusable flag for the popup's
            // outside-touch dismissal.
            optPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            optPopupWindow.setContentView(morePopupWindowView);
            optAllLayout = morePopupWindowView.findViewById(R.id.mail_list_popwin_all);
            optUnreadLayout = morePopupWindowView.findViewById(R.id.mail_list_popwin_unread);
            optFavLayout = morePopupWindowView.findViewById(R.id.mail_list_popwin_fav);
            optAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMailListFragment.setFilter(MailListFragment.Filter.ALL);
                    optPopupWindow.dismiss();
                }
            });
            optUnreadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMailListFragment.setFilter(MailListFragment.Filter.UNREAD);
                    optPopupWindow.dismiss();
                }
            });
            optFavLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMailListFragment.setFilter(MailListFragment.Filter.FLAGGED);
                    optPopupWindow.dismiss();
                }
            });
            // Dismissal from any path rotates the arrow back, pairing with the rotation done when
            // the header label was tapped.
            optPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rotateArrow();
                }
            });
        }
    }

    /**
     * Same pattern as initOptPopupWindow, but with a single "all" entry and the 45 dp height.
     */
    private void initAllPopupWindow() {
        if (allPopupWindow == null) {
            View showTypePopuWindowView = mLayoutInflater.inflate(R.layout.popupwindow_mail_list_all, null);
            int width = DensityUtil.dip2px(mContext, morePopwinWidthDp);
            int height = DensityUtil.dip2px(mContext, morePopwinHeightAll);
            allPopupWindow = new PopupWindow(showTypePopuWindowView, width, height, true);
            allPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            allPopupWindow.setContentView(showTypePopuWindowView);
            allLayout = showTypePopuWindowView.findViewById(R.id.mail_list_popwin_list_all);

            allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMailListFragment.setFilter(MailListFragment.Filter.ALL);
                    allPopupWindow.dismiss();
                }
            });

            allPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rotateArrow();
                }
            });
        }
    }

    /**
     * Same pattern with "all" and "flagged" entries and the 90 dp height; it is built only once,
     * like the others.
     */
    private void initAllAndFlagPopupWindow() {
        if (allAndFlagPopupWindow == null) {
            View showTypePopuWindowView = mLayoutInflater.inflate(R.layout.popupwindow_mail_list_all_flag, null);
            int width = DensityUtil.dip2px(mContext, morePopwinWidthDp);
            int height = DensityUtil.dip2px(mContext, morePopwinHeightAllFlag);
            allAndFlagPopupWindow = new PopupWindow(showTypePopuWindowView, width, height, true);
            allAndFlagPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            allAndFlagPopupWindow.setContentView(showTypePopuWindowView);
            all2Layout = showTypePopuWindowView.findViewById(R.id.mail_list_popwin_all_flag_all);
            flaggedLayout = showTypePopuWindowView.findViewById(R.id.mail_list_popwin_all_flag_flag);

            all2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMailListFragment.setFilter(MailListFragment.Filter.ALL);
                    allAndFlagPopupWindow.dismiss();
                }
            });

            flaggedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMailListFragment.setFilter(MailListFragment.Filter.FLAGGED);
                    allAndFlagPopupWindow.dismiss();
                }
            });

            allAndFlagPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rotateArrow();
                }
            });
        }
    }

    /**
     * Requires initOptPopupWindow to have run, which happens when the header holder is created.
     */
    public void showToRecipientMorePopupWindow() {
        optPopupWindow.showAsDropDown(optArrowImageView, xOffSet, 10);
    }


    /**
     * Replaces the list reference as given and redraws every row. Unlike setData, no filter is
     * applied here.
     */
    public void setmMailInfos(List<MailListItem> mailItems) {
        this.mMailInfos = mailItems;
        notifyDataSetChanged();
    }

    /**
     * The holder type is chosen by viewType. Header, footer and search-footer views are also kept
     * in fields so that ViewHolder and the footer text helpers can recognise them later.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The offset is 96 * 4 / 5 = 76.8 dp, converted by DensityUtil.dip2px and negated. The
        // drop-down therefore starts about four fifths of its width to the left of the arrow.
        xOffSet = -DensityUtil.dip2px(mContext, morePopwinWidthDp * 1.0f / 5 * 4);
        // Creating the header wires its two labels, resets the arrow direction and pre-builds the
        // option and "all" popups that its click handler will show.
        if (viewType == TYPE_HEADER) {
            mHeaderView = mLayoutInflater.inflate(R.layout.header_mail_list, parent, false);
            optArrowImageView = mHeaderView.findViewById(R.id.opt_arrow);
            optTextView = mHeaderView.findViewById(R.id.opt_tv);
            editTextView = mHeaderView.findViewById(R.id.edit_tv);
            optTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rotateArrow();
                    // The folder id is compared as text to 2 and 4. Those folders get the
                    // "all"-only popup, and every other folder gets the full filter popup.
                    if ("2".equals(String.valueOf(mMailManager.getCurrentFolder().getId()))
                            || "4".equals(String.valueOf(mMailManager.getCurrentFolder().getId()))) {
                        showMailAllPopWindow();
                    } else {
                        showToRecipientMorePopupWindow();
                    }
                }
            });
            editTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode is entered only while the network is active; otherwise a
                    // network-error toast is shown.
                    if(NetUtil.isActive(mContext)){
                        mMailListFragment.setMode(MailListFragment.Mode.EDIT);
                    }else {
                        ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                    }
                }
            });
            // A new header view starts with its arrow unrotated, so the stored direction is reset
            // to match.
            isAccountMoreArrowUp = false;
            initOptPopupWindow();
            initAllPopupWindow();
            ViewHolder vh = new ViewHolder(mHeaderView);
            return vh;
        } else if (viewType == TYPE_FOOTER) {
            mFooterView = mLayoutInflater.inflate(R.layout.footer_mail_list, parent, false);
            ViewHolder vh = new ViewHolder(mFooterView);
            return vh;
        } else if (viewType == TYPE_FOOTER_SEARCH_REMOTE) {
            mFooterSearchRemoteView = mLayoutInflater.inflate(R.layout.footer_mail_search_remote, parent, false);
            mFooterSearchRemotetTextView = mFooterSearchRemoteView.findViewById(R.id.searchremote_tv);
            ViewHolder vh = new ViewHolder(mFooterSearchRemoteView);
            return vh;
        }  else if(viewType ==TYPE_ONE){
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_list_one,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
          }else if (viewType ==TYPE_TWO_DOTICE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_list_two,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        } else if (viewType ==TYPE_TWO_DELETE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_list_two_delete,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }else if (viewType ==TYPE_FOUR_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_listwithrecall,parent,false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
        else {
            View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_list, parent, false);
            ViewHolder vh = new ViewHolder(normalView);
            return vh;
        }


    }

    private void showMailAllFlagPopWindow() {
        allAndFlagPopupWindow.showAsDropDown(optArrowImageView, xOffSet, 10);
    }

    private void showMailAllPopWindow() {
        allPopupWindow.showAsDropDown(optArrowImageView, xOffSet, 10);
    }

    /**
     * Each holder type returns as soon as it is bound: the header shows the current filter, the
     * load-more footer needs no data, and the search footer wires its button. Mail rows then have
     * every icon, text and listener set again, because recycled holders keep the previous row's
     * state.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //头部视图只显示当前的筛选条件
        if (getItemViewType(position) == TYPE_HEADER) {

            // Any filter other than UNREAD or FLAGGED is shown with the "all" label.
            switch (mMailListFragment.getFilter()) {
                case UNREAD: {
                    optTextView.setText(R.string.mc_mail_list_filter_unread);
                    break;
                }
                case FLAGGED: {
                    optTextView.setText(R.string.mc_mail_list_filter_flagged);
                    break;
                }
                default: {
                    optTextView.setText(R.string.mc_mail_list_filter_all);
                }
            }

            return;
        }
        //底部的加载更多视图不需要绑定数据
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        // Tapping disables the footer and shows the "searching" text. initShowSearchRemoteHint
        // later re-enables it and restores the original label.
        if (getItemViewType(position) == TYPE_FOOTER_SEARCH_REMOTE) {
            holder.mSearchRemoteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.mSearchRemoteTextView.setText(R.string.mc_mail_searching_in_server);
                    holder.mSearchRemoteTextView.setEnabled(false);
                    mMailListFragment.searchRemote();
                }
            });
            return;
       }

        // The index comes from the holder's layout position rather than the position argument,
        // with the header offset removed by getRealPosition.
        int realPosition = getRealPosition(holder);
        final MailListItem mailInfo = mMailInfos.get(realPosition);
        final Mail mail = mailInfo.mMail;
        List<MailAddress> fromList = mail.getFrom();
        final MailAddress fromAdress;
        // With no sender in the list, fromAdress stays null, and the avatar code below falls back
        // to a default image.
        if (fromList != null && fromList.size() > 0) { // 收件箱只可能有一个发件人
            fromAdress = fromList.get(0);
        } else {
            fromAdress = null;
        }
        final BaseContact fromContact = mailInfo.mFromContact;
        // A global preference hides the avatar column; when it is hidden, no avatar click handler
        // is set in this bind.
        if (GlobalPreferences.isMailListAvatar()) {
            holder.mAvatarLayout.setVisibility(View.VISIBLE);
            // In outbox, sent and draft the avatar shows the first recipient, because the sender
            // is the account itself.
            if (mMailManager.getCurrentFolder().getType() == MailFolder.Type.OUTBOX || mMailManager.getCurrentFolder().getType() == MailFolder.Type.SENT || mMailManager.getCurrentFolder().getType() == MailFolder.Type.DRAFT) {
      /*
      发件箱
       */
                final BaseContact firstRecipient = mailInfo.mFirstRecipient;
                if (firstRecipient != null) {
                    holder.mMailAvatar.setImageDrawable(CircleImageView.createTextDrawable(firstRecipient.getEmail(), firstRecipient.getDisplayName()));
                } else {
                    // Without a recipient contact, a mail header containing the text X-TRADEBMMAIL
                    // gets a fixed drawable; otherwise a text avatar is drawn with null email and
                    // name.
                    if(mail.getMailHeader() != null && mail.getMailHeader().contains("X-TRADEBMMAIL")){
                        holder.mMailAvatar.setImageResource(R.drawable.mail_security);
                    }else {
                        holder.mMailAvatar.setImageDrawable(CircleImageView.createTextDrawable(null, null));
                    }
                }
                // In NORMAL or SEARCH mode the avatar opens the recipient's contact page. In EDIT
                // mode it toggles selection like a row tap. Any failure, such as a null first
                // recipient, is caught and only logged.
                holder.mMailAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMode == MailListFragment.Mode.NORMAL || mMode == MailListFragment.Mode.SEARCH) {
                            try {
                                // Auto refresh is suppressed before the contact page opens, so
                                // leaving and returning does not reload the list.
                                mMailListFragment.setSkipAutoRefresh(true);
                                mContactManager.actionContactInfoPage(mContext, firstRecipient.getEmail());
                            } catch (Exception vmaE) {
                                Log.e("ViewHoldermMailAvatar", vmaE.getLocalizedMessage());
                            }
                        } else if (mMode == MailListFragment.Mode.EDIT) {
                            toggleSelectedMail(mail);
                        }
                    }
                });
            } else {
//          收件箱

                if (fromAdress != null && fromContact != null) {
                    // The name in the From header wins over the contact's display name. The
                    // contact's email is always used for the drawable.
                    holder.mMailAvatar.setImageDrawable(CircleImageView.createTextDrawable(fromContact.getEmail(), fromAdress.getName() != null ? fromAdress.getName() : fromContact.getDisplayName()));
                } else {
                    if (mail.getMailHeader() != null && mail.getMailHeader().contains("X-TRADEBMMAIL")) {
                        holder.mMailAvatar.setImageResource(R.drawable.mail_security);
                    } else {
                        holder.mMailAvatar.setImageDrawable(CircleImageView.createTextDrawable(null, null));
                    }
                }
                holder.mMailAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMode == MailListFragment.Mode.NORMAL || mMode == MailListFragment.Mode.SEARCH) {
                            try {
                                mMailListFragment.setSkipAutoRefresh(true);
                                mContactManager.actionContactInfoPage(mContext, mail.getFrom().get(0).getAddress());
                            } catch (Exception rmE) {
                                Log.e("holder.mMailAvatar", rmE.getLocalizedMessage());
                            }
                        } else if (mMode == MailListFragment.Mode.EDIT) {
                            toggleSelectedMail(mail);
                        }
                    }
                });
            }
        } else {
            holder.mAvatarLayout.setVisibility(View.GONE);
        }

        // Both read-count labels are hidden for every row type at this point.
        holder.mMailReadCount.setVisibility(View.GONE);
        holder.mMailBackupReadCount.setVisibility(View.GONE);

        // Unread mails show the dot and a fake-bold sender, and both are reset for read mails
        // because holders are reused.
        holder.mMailUnread.setVisibility(mail.isUnread() ? View.VISIBLE : View.GONE);
        holder.mMailSender.getPaint().setFakeBoldText(mail.isUnread());
        // Outbox-like folders show the precomputed recipient text instead of a sender.
        if (mMailManager.getCurrentFolder().getType() == MailFolder.Type.OUTBOX || mMailManager.getCurrentFolder().getType() == MailFolder.Type.SENT || mMailManager.getCurrentFolder().getType() == MailFolder.Type.DRAFT) {
            if (mMode == MailListFragment.Mode.SEARCH) {
                holder.mMailSender.setText(highLightKeyword(mailInfo.mRecipientInfos, mMailListFragment.getmSearchKeyword()));
            } else {
                holder.mMailSender.setText(mailInfo.mRecipientInfos);
            }
        } else {

            if (mMode == MailListFragment.Mode.SEARCH) {
                holder.mMailSender.setText(fromContact == null ?
                        mContext.getString(R.string.mc_error_mail_without_sender) : highLightKeyword(fromContact.getDisplayName(), mMailListFragment.getmSearchKeyword()));
            } else {
                // Outside search, the raw From list is read directly. The first address's name is
                // used when it is not blank, and otherwise its address. An empty list shows the
                // "no sender" text.
                if(mailInfo.mMail.getFrom().size() == 0){
                    holder.mMailSender.setText(mContext.getString(R.string.mc_error_mail_without_sender));
                }else {
                    holder.mMailSender.setText(StringUtils.isNotBlank(mailInfo.mMail.getFrom().get(0).getName()) ? mailInfo.mMail.getFrom().get(0).getName() : mailInfo.mMail.getFrom().get(0).getAddress());
                }

            }
        }

        // Both warning icons are reset first, so a row whose header is blank, lacks the keys, or
        // fails to parse shows neither.
        holder.mMailOutside.setVisibility(View.GONE);
        holder.mMailExternalRisk.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(mail.getMailHeader())) {
            try {
                // The stored mail header is treated as a JSON object. If the phishing key is
                // present, its trimmed integer value 1 shows the risk icon, and the external key
                // is then not checked at all.
                JSONObject object = JSON.parseObject(mail.getMailHeader());
                boolean exitExternal = object.containsKey("X-EYOU-PhishingValue");
                // Example: a header with the phishing key at "1" and the external key at "1" shows
                // only the risk icon. A non-numeric value throws, is logged, and leaves both icons
                // hidden.
                if (exitExternal) {
                    String role_ = object.getString("X-EYOU-PhishingValue").trim();
                    int role = Integer.parseInt(role_);
                    if (role == 1) {
                        holder.mMailExternalRisk.setVisibility(View.VISIBLE);
                        holder.mMailOutside.setVisibility(View.GONE);
                    }
                } else {
                    boolean exists = object.containsKey("X-EYOU-External");
                    if (exists) {
                        String role10_ = object.getString("X-EYOU-External").trim();
                        int role10 = Integer.parseInt(role10_);
                        if (role10 == 1) {
                            holder.mMailOutside.setVisibility(View.VISIBLE);
                            holder.mMailExternalRisk.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception mhE) {
                mhE.printStackTrace();
                Log.e("getMailHeader json ", mhE.getLocalizedMessage());
            }

        }

        // Local, forwarded, answered and attachment icons each follow their own flag. The
        // attachment icon appears when the attachment count is above zero.
        holder.mMailLocal.setVisibility(mail.isLocal() ? View.VISIBLE : View.GONE);
        holder.mMailForwarded.setVisibility(mail.isForwarded() ? View.VISIBLE : View.GONE);
        holder.mMailAnswered.setVisibility(mail.isAnswered() ? View.VISIBLE : View.GONE);
        holder.mMailAtt.setVisibility(mail.getAttachmentCount() > 0 ? View.VISIBLE : View.GONE);
        holder.mMailDate.setText(TimeShowHelper.getTimeShowString(mail.getDate()));
        // In SEARCH mode the subject, sender and preview each pass through highLightKeyword with
        // the fragment's current keyword.
        if (mMode == MailListFragment.Mode.SEARCH) {
            holder.mMailSubject.setText(highLightKeyword(MailBean.parseSubject(mail.getSubject()), mMailListFragment.getmSearchKeyword()));
        } else {
            holder.mMailSubject.setText(MailBean.parseSubject(mail.getSubject()));
        }
        holder.mMailFlag.setVisibility(mail.isFlagged() ? View.VISIBLE : View.GONE);
        if (mMode == MailListFragment.Mode.SEARCH) {
            holder.mMailSendFailed.setVisibility(View.GONE);
            holder.mMailPreview.setText(highLightKeyword(mail.getPreview(), mMailListFragment.getmSearchKeyword()));
            holder.mMailSendFailedDetail.setVisibility(View.GONE);
        } else {
            // A send-progress value of -1 in the outbox marks a failed send. Such a row shows the
            // failure icon and replaces its preview with a hint derived from the stored exception
            // text.
            if (mMailManager.getCurrentFolder().getType() == MailFolder.Type.OUTBOX
                    && mMailManager.getSendMailProgress(mail.getId()) == -1) {
                holder.mMailSendFailed.setVisibility(View.VISIBLE);
                holder.mMailPreview.setText(getSendFailedHint(mail.getException()));
                holder.mMailSendFailedDetail.setVisibility(View.GONE);
                holder.mMailSendFailedDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupWindowUtil.showTip(view, mail.getException());
                    }
                });
            } else {
                holder.mMailSendFailed.setVisibility(View.GONE);
                holder.mMailPreview.setText(mail.getPreview());
                holder.mMailSendFailedDetail.setVisibility(View.GONE);
            }
        }

        // The checkbox column appears only in EDIT mode, where its checked state is recomputed
        // from the selection list by mail id.
        if (mMode == MailListFragment.Mode.NORMAL || mMode == MailListFragment.Mode.SEARCH) {
            holder.mCheckBoxWrapperLayout.setVisibility(View.GONE);
        } else if (mMode == MailListFragment.Mode.EDIT) {
            holder.mCheckBoxWrapperLayout.setVisibility(View.VISIBLE);
            if (ifSelectedMail(mail)) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }
        }

        // One listener serves the row, its swipe wrapper and its checkbox. In NORMAL or SEARCH
        // mode it opens the mail; in EDIT mode it toggles selection.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMode == MailListFragment.Mode.NORMAL || mMode == MailListFragment.Mode.SEARCH) {
                    // The mail is stored as current before any screen opens, and the detail screen
                    // starts from that value rather than from an argument.
                    mMailManager.setCurrentMail(mail);
                    mMailListFragment.setSkipAutoRefresh(true);
                    MailFolder.Type folderType = mMailManager.getCurrentFolder().getType();
                    // Drafts and outbox mails reopen in the compose screen, but only when
                    // isNotShowInfo() returns "0". Otherwise the "mail info encrypted" toast is
                    // shown.
                    if (folderType == MailFolder.Type.DRAFT || folderType == MailFolder.Type.OUTBOX) {
                        if(mail.isNotShowInfo().equals("0")){
                            MailComposeActivity.actionStart(mContext, mail);
                        }else {
                            ToastUtil.showToast(mContext, R.string.mail_info_encrypt);
                        }
                    } else {
                        if(mail.isNotShowInfo().equals("0")){
                            // When the Sm9Login build check passes and the mail is encrypted,
                            // opening depends on key state. A missing private key starts a
                            // download dialog, a saved key with an active login opens directly,
                            // and a saved key without login asks for PIN verification first.
                            if(Sm9Login.isCnooc() && mail.IsEncrypt()){
                                Log.i("join mailonfo","海油版本 开始解密");
                                // On a failed download a retry dialog is offered. Both download
                                // callbacks wait before opening the detail screen, and a second
                                // failure only shows a toast.
                                if(!Sm9Login.getInstance().isSaveSecurity(mAccount.getEmail())){
                                    Log.i("join mailonfo","没有私钥 开始下载私钥");
                                    DilogShowUtils.showDownPasswordCallback(mContext, mAccount, new DownSecurityCallBack() {
                                        @Override
                                        public void successful() {
                                            Log.i("join mailonfo" , "私钥下载成功");
                                            try {
                                                // Pauses the calling thread for 3000 ms before
                                                // opening the detail screen.
                                                Thread.sleep(3000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            MailDetailActivity.actionMailDetail(mContext, true);
                                        }

                                        @Override
                                        public void fail(String msg) {
                                            ToastUtil.showToast(mContext,msg);
                                            DilogShowUtils.showTryDownloadcallBack(msg,mContext, mAccount, new DownSecurityCallBack() {
                                                @Override
                                                public void successful() {
                                                    try {
                                                        Thread.sleep(3000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    MailDetailActivity.actionMailDetail(mContext, true);
                                                }
                                                @Override
                                                public void fail(String msg) {
                                                    ToastUtil.showToast(mContext,msg);
                                                }
                                            });
                                        }
                                    });
                                }else {
                                    // Only a successful PIN verification opens the mail; the fail
                                    // and noAction callbacks do nothing.
                                    if(Sm9Login.getInstance().isLogined(mAccount.getEmail())){
                                        Log.i("join mailonfo" , "有私钥  并且在登录状态");
                                        MailDetailActivity.actionMailDetail(mContext, true);
                                    }else {
                                        Log.i("join mailonfo " , "有私钥  没有在登录状态");
                                        Sm9Login.getInstance().verificationPin(mAccount.getEmail(),
                                                mAccount.getDeviceIdAndAccount(mAccount.getEmail()),
                                                new SecurityCallBack() {
                                                    @Override
                                                    public void success() {
                                                        MailDetailActivity.actionMailDetail(mContext,true);
                                                    }
                                                    @Override
                                                    public void fail(String msg) {
                                                    }
                                                    @Override
                                                    public void noAction() {

                                                    }
                                                });
                                    }
                                }
                            }else {
                                MailDetailActivity.actionMailDetail(mContext, true);
                            }
                            // The indicator is set right after the open calls above return. The
                            // asynchronous download and PIN paths may open the screen later.
                            MailDetailActivity.setMailViewIndicator(mMailViewIndicator);
                        }else {
                            ToastUtil.showToast(mContext, R.string.mail_info_encrypt);
                        }
                    }
                } else if (mMode == MailListFragment.Mode.EDIT) {
                    toggleSelectedMail(mail);
                }
            }
        };

        // A long press in NORMAL mode switches the fragment to EDIT mode and consumes the event.
        // In the other modes it returns false and lets the press pass through.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mMode == MailListFragment.Mode.NORMAL) {
                    mMailListFragment.setMode(MailListFragment.Mode.EDIT);
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Giving the checkbox the row listener makes a tap on the box go through
        // toggleSelectedMail. The selection list then stays the single source of the checked
        // state.
        holder.mCheckBox.setOnClickListener(onClickListener);

        //滑动相关
        holder.mSwipeRightLayout.close();
        // The close() call just above folds back any menu left open on a recycled holder before
        // the new row's listeners are attached to the swipe wrapper.
        holder.mSwipeRightLayout.setOnClickListener(onClickListener);
        holder.mSwipeRightLayout.setOnLongClickListener(onLongClickListener);

        //滑动方向
        holder.mSwipeRightLayout.setmSwipeDetector(new SwipeRightLayout.SwipeDetector() {
            // Swiping is allowed only in NORMAL mode. Dragging to the right, which reveals the
            // read/unread menu, is blocked in draft, outbox, trash and sent, while dragging to the
            // left is always allowed.
            @Override
            public boolean canSwipe() {
                return mMode == MailListFragment.Mode.NORMAL;
            }

            @Override
            public boolean canDragToRight() {
                MailFolder currentFolder = mMailManager.getCurrentFolder();
                return currentFolder.getType() != MailFolder.Type.DRAFT
                        && currentFolder.getType() != MailFolder.Type.OUTBOX
                        && currentFolder.getType() != MailFolder.Type.TRASH
                        && currentFolder.getType() != MailFolder.Type.SENT;
            }

            @Override
            public boolean canDragToLeft() {
                return true;
            }
        });

        // A long drag and a tap on the left menu do the same thing: they toggle the read state of
        // this single mail through the fragment. Both require an active network.
        holder.mSwipeRightLayout.setmSwipeLeftMenuAction(new SwipeRightLayout.SwipeLeftMenuAction() {
            @Override
            public void longDragAction() {
                if(NetUtil.isActive(mContext)){
                    List<Mail> mails = new ArrayList<>();
                    mails.add(mail);
                    if (mail.isUnread()) {//把邮件设置成已读
                        mMailListFragment.setMailUnreadFlag(mails, MailListFragment.MarkReadAction.MARK_READ);
                    } else {
                        mMailListFragment.setMailUnreadFlag(mails, MailListFragment.MarkReadAction.MARK_UNREAD);
                    }
                }else {
                    ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                }
            }
        });
        //左侧菜单  已读未读设置
        holder.mSwipeLeftMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetUtil.isActive(mContext)){
                    List<Mail> mails = new ArrayList<>();
                    mails.add(mail);
                    if (mail.isUnread()) {//把邮件设置成已读
                        mMailListFragment.setMailUnreadFlag(mails, MailListFragment.MarkReadAction.MARK_READ);
                    } else {
                        mMailListFragment.setMailUnreadFlag(mails, MailListFragment.MarkReadAction.MARK_UNREAD);
                    }
                }else {
                    ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                }
            }
        });

        // The left-menu label names the action a tap would take, which is the opposite of the
        // current read state.
        if (mail.isUnread()) {
            holder.mSwipeLeftMenuTextView.setText(R.string.mc_mail_set_readed);
        } else {
            holder.mSwipeLeftMenuTextView.setText(R.string.mc_mail_set_unread);
        }
        //撤回
        if(holder.mSwipeRightMenuLayout_4 != null){
            // The recall menu exists only in layouts that define it; it passes this one mail to
            // Withdrawmail.
            holder.mSwipeRightMenuLayout_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetUtil.isActive(mContext)){
                        List<Mail> listmail = new ArrayList<>();
                        listmail.add(mail);
                        mMailListFragment.Withdrawmail(listmail);
                    }else {
                        ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                    }

                }
            });
        }

        //移动
        if(holder.mSwipeRightMenuLayout_1 != null){
            // Moving adds this mail to the shared selection list and then asks the fragment to
            // move the selected mails.
            holder.mSwipeRightMenuLayout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetUtil.isActive(mContext)){
                        mSelectedMails.add(mail);
                        mMailListFragment.moveSelectedMails();
                    }else {
                        ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                    }

                }
            });
        }

        // The flag action flips the flagged state of this one mail. The network check runs after
        // the list is built, so when offline only the toast appears.
        View.OnClickListener flagOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Mail> mails = new ArrayList<>();
                mails.add(mail);
                if(NetUtil.isActive(mContext)){
                    if (mail.isFlagged()) {
                        mMailListFragment.setMailFavFlag(mails, MailListFragment.MarkFlaggedAction.MARK_UNFLAGGED);
                    } else {
                        mMailListFragment.setMailFavFlag(mails, MailListFragment.MarkFlaggedAction.MARK_FLAGGED);
                    }
                }else {
                    ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                }

            }
        };
        //切换
        if(holder.mSwipeRightMenuTextview_2 != null){
            // The label shows the opposite of the current flag state, matching what
            // flagOnclickListener will do.
            if (mail.isFlagged()) {
                holder.mSwipeRightMenuTextview_2.setText(R.string.mc_mail_cancel_flaged);
            } else {
                holder.mSwipeRightMenuTextview_2.setText(R.string.mc_mail_set_flaged);
            }
        }


        //flag
        if(holder.mSwipeRightMenuLayout_2 != null){
            holder.mSwipeRightMenuLayout_2.setOnClickListener(flagOnclickListener);
        }
        //删除
        if(holder.mSwipeRightMenuLayout_3 != null){
            // Delete passes a one-item list to the fragment and, like the other swipe actions,
            // does nothing but toast when offline.
            holder.mSwipeRightMenuLayout_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(NetUtil.isActive(mContext)){
                        List<Mail> mails = new ArrayList<>();
                        mails.add(mail);
                        mMailListFragment.deleteMails(mails);
                    }else {
                        ToastUtil.showToast(mContext, R.string.loading_view_network_error_click_to_refresh);
                    }

                }
            });
        }

        //引导页面
        if (position == 1) {
            // Layout position 1 is the first mail row when the header is present. The guide is
            // created only while the stored guide version is below 2, and the avatar's post defers
            // the work until that view's queued work has run.
            if (GlobalPreferences.getFunctionGuideVersion() < 2) {
                holder.mMailAvatar.post(new Runnable() {
                    @Override
                    public void run() {
                        createGuideView();
                    }
                });
            }
        }
    }

    /**
     * Builds the head guide only once, anchored to the avatar view id; showGuideView later
     * displays it.
     */
    public void createGuideView() {
        if (mMailListHeadGuide == null) {
            mMailListHeadGuide = new MailListHeadGuide();
            mMailListHeadGuide.createGuideView(R.id.image_mail_item_avatar);
        }
    }

    /**
     * Shows nothing until createGuideView has run, and nothing once the guide version has reached
     * 2.
     */
    public void showGuideView() {
        if (mMailListHeadGuide != null && GlobalPreferences.getFunctionGuideVersion() < 2) {
            mMailListHeadGuide.show(mContext);
        }
    }

    /**
     * Clearing the field lets a later createGuideView build a fresh guide.
     */
    public void dismissGuideView() {
        if (mMailListHeadGuide != null) {
            mMailListHeadGuide.dismiss();
            mMailListHeadGuide = null;
        }
    }


    /**
     * The count is mails, plus one header row in NORMAL mode, plus one trailing row when either
     * footer flag is set. Example: 10 mails in NORMAL mode with loading on gives 12; the same in
     * SEARCH mode gives 11.
     */
    @Override
    public int getItemCount() {
        int count = mMailInfos.size();
        if (mMode == MailListFragment.Mode.NORMAL) {
            count += 1;
        }


        if (mIsLoadingMore || mShowSearchRemoteHint) {
            count += 1;
        }
        return count;
    }

    /**
     * Counts unread rows in the current, possibly filtered, list, not in the full folder.
     */
    public int getCurrentUnreadMailCount() {
        int result = 0;
        for (MailListItem mailInfo : mMailInfos) {
            if (mailInfo.mMail.isUnread()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns a new list of the unread mails in display order; changes to it do not affect the
     * adapter.
     */
    public List<Mail> getUnreadMails() {
        List<Mail> result = new ArrayList<>();
        for (MailListItem mailInfo : mMailInfos) {
            Mail mail = mailInfo.mMail;
            if (mail.isUnread()) {
                result.add(mail);
            }
        }
        return result;
    }

    /**
     * Applies the fragment's current filter to the incoming rows. UNREAD and FLAGGED build new
     * lists, while the default case keeps the given list reference. No notify call is made here;
     * the fragment's switchContentOrHint follows.
     */
    public void setData(List<MailListItem> data) {
        switch (mMailListFragment.getFilter()) {
            case UNREAD: {
                mMailInfos = new ArrayList<>();
                for (MailListItem mailInfo : data) {
                    if (mailInfo.mMail.isUnread()) {
                        mMailInfos.add(mailInfo);
                    }
                }
                break;
            }
            case FLAGGED: {
                mMailInfos = new ArrayList<>();
                for (MailListItem mailInfo : data) {
                    if (mailInfo.mMail.isFlagged()) {
                        mMailInfos.add(mailInfo);
                        // In the flagged case, rows that have a first recipient are also logged
                        // with that recipient's display name, whether or not they are kept.
                        if (mailInfo.mFirstRecipient != null) {
                            Log.i("mailInfo.mMail------",mailInfo.mFirstRecipient.getDisplayName());
                        }
                    }else if (mailInfo.mFirstRecipient != null) {
                        Log.i("mailInfo.mMail" ,mailInfo.mFirstRecipient.getDisplayName() );
                    }
                }
                break;
            }
            default: {
                mMailInfos = data;
            }
        }
        mMailListFragment.switchContentOrHint();
    }

    public List<Mail> getSelectedMails() {
        return mSelectedMails;
    }

    /**
     * Selection is keyed by mail id, so a different Mail object with the same id counts as already
     * selected.
     */
    private void toggleSelectedMail(Mail mail) {
        if (ifSelectedMail(mail)) {
            unselectedMail(mail);
        } else {
            selectMail(mail);
        }
    }

    private boolean ifSelectedMail(Mail mail) {
        for (Mail mailInList : mSelectedMails) {
            if (mailInList.getId() == mail.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * After adding, the top bar is told "all selected" when the selection count reaches the row
     * count. Example: with 5 rows, selecting the fifth passes true. The bottom bar is refreshed in
     * every case.
     */
    private void selectMail(Mail mail) {
        mSelectedMails.add(mail);
        this.notifyDataSetChanged();
        if (mSelectedMails.size() >= mMailInfos.size()) {
            mMailListFragment.updateEditTopBar(true);
        } else {
            mMailListFragment.updateEditTopBar(false);
        }
        mMailListFragment.updateEditBottomBar();
    }

    /**
     * Removes every entry with a matching id. The i-- re-checks the index that the removal shifted
     * a later element into, so adjacent duplicates are not skipped.
     */
    private void unselectedMail(Mail mail) {
        for (int i = 0; i < mSelectedMails.size(); i++) {
            if (mSelectedMails.get(i).getId() == mail.getId()) {
                mSelectedMails.remove(i);
                i--;
            }
        }
        this.notifyDataSetChanged();
        mMailListFragment.updateEditTopBar(false);
        mMailListFragment.updateEditBottomBar();
    }

    /**
     * Replaces the selection with every mail currently listed, so rows hidden by the filter are
     * not included.
     */
    public void selectAll() {
        mSelectedMails.clear();
        mSelectedMails.addAll(getMails());
        this.notifyDataSetChanged();
        mMailListFragment.updateEditTopBar(true);
        mMailListFragment.updateEditBottomBar();
    }

    public void unSelectAll() {
        mSelectedMails.clear();
        this.notifyDataSetChanged();
        mMailListFragment.updateEditTopBar(false);
        mMailListFragment.updateEditBottomBar();
    }

    /**
     * Collects the mails of the shown rows in order into a new list.
     */
    private List<Mail> getMails() {
        List<Mail> mails = new ArrayList<>();
        for (MailListItem mailInfo : mMailInfos) {
            mails.add(mailInfo.mMail);
        }
        return mails;
    }

    /**
     * Row data prepared outside the adapter. mFromContact drives the inbox avatar and search
     * sender, mFirstRecipient the avatar in outbox-like folders, and mRecipientInfos the sender
     * text there.
     */
    public static class MailListItem {
        public Mail mMail;
        public BaseContact mFromContact;
        public BaseContact mFirstRecipient;
        public String mRecipientInfos;
    }

    /**
     * Colours every occurrence of the keyword in the target, ignoring case. A null or empty target
     * yields an empty span string, and kwd must be non-null because it is lowercased.
     */
    private SpannableString highLightKeyword(String target, String kwd) {
        if (StringUtils.isEmpty(target)) {
            return new SpannableString("");
        }
        // The keyword is quoted, so regex characters in it match literally. Matching runs on the
        // lowercased target while spans go on the original text, so indexes line up as long as
        // lowercasing keeps the length.
        Pattern pattern = Pattern.compile(Pattern.quote(kwd.toLowerCase()));
        SpannableString spannableString = new SpannableString(target);
        Matcher matcher = pattern.matcher(target.toLowerCase());
        // Example: target "Report re-run" with keyword "RE" gives matches at 0 to 2 and 7 to 9,
        // and each gets its own span.
        while (matcher.find()) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mKeywordHighLightColor);
            spannableString.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Picks a localized failure hint by substring of the stored exception text. Null, empty and
     * unrecognised texts all get the generic "send failed" message.
     */
    private String getSendFailedHint(String exception) {
        if (exception == null || exception.length() == 0) {
            return mContext.getString(R.string.mc_mail_outbox_send_failed);
        } else if (exception.contains("The email account does not exist")) {
            return mContext.getString(R.string.mc_error_send_mail_account_not_exist);
        } else if (exception.contains("EAI_NODATA")) {
            return mContext.getString(R.string.mc_error_send_mail_connect);
        } else {
            return mContext.getString(R.string.mc_mail_outbox_send_failed);
        }
    }

}
