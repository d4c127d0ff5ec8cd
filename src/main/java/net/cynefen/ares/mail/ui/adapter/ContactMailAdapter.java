/*
 * Shows a contact's mails in a RecyclerView list and opens the tapped mail in MailDetailActivity.
 * setData supplies the MailListItem rows, and onBindViewHolder fills each recycled row from its
 * Mail and sender contact. A tap opens the mail directly, unless Sm9Login.isCnooc() is true; then
 * it first checks the account's security state and may download a key or verify a PIN. Before
 * every launch the adapter stores the mail in MailManager and passes MailDetailActivity a
 * MailViewIndicator. That indicator steps to the previous or next mail by walking the same mData
 * list the rows are drawn from.
 */
package net.cynefen.ares.mail.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.util.TimeShowHelper;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.swipemenu.SwipeRightLayout;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailBean;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.bean.MailListItem;
import net.cynefen.ares.mail.util.DilogShowUtils;
import net.cynefen.ares.mail.util.DownSecurityCallBack;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

/**
 * Rows use the shared item_mail_list layout. Avatar, checkbox, send-failure, read-count and swipe
 * parts are either hidden, disabled or only labelled here.
 */
public class ContactMailAdapter extends RecyclerView.Adapter<ContactMailAdapter.ViewHolder> {

    /**
     * The Activity is used for string lookups, toasts and dialogs, and as the context that
     * launches the detail screen.
     */
    private Activity mContext;

    private AccountManager mAccountManager;
    /**
     * Read once in the constructor; its email and device id feed every security check made on a
     * tap.
     */
    private Account mAccount;
    private MailManager mMailManager;
    /**
     * Built once and handed to MailDetailActivity on each launch, so previous/next navigation
     * always follows the adapter's current mData.
     */
    private MailDetailActivity.MailViewIndicator mMailViewIndicator;

    /**
     * Starts empty so getItemCount returns 0 before setData is called.
     */
    private List<MailListItem> mData = new ArrayList<>();

    public ContactMailAdapter(Activity context) {

        mContext = context;

        mAccountManager = AccountManager.getInstance(context);
        mAccount = mAccountManager.getDefaultAccount();
        mMailManager = MailManager.getInstance(context);

        mMailViewIndicator = new MailDetailActivity.MailViewIndicator() {
            @Override
            public Mail getPreMail(Mail currentMail) {
                // An empty or null list has no neighbours, so the previous mail is null.
                if (mData == null || mData.size() == 0){
                    return null;
                }

                Mail mail;
                // Linear search by id. For ids [5, 8, 9], current 8 returns the mail with id 5.
                // Current 5 hits i == 0 and returns null. An id not in the list falls through to
                // null.
                for (int i=0; i<mData.size(); i++){
                    mail = mData.get(i).mMail;
                    if (mail.getId() == currentMail.getId()){
                        if (i == 0){
                            return null;
                        }
                        return mData.get(i-1).mMail;
                    }
                }
                return null;
            }

            @Override
            public Mail getNextMail(Mail currentMail) {
                if (mData == null || mData.size() == 0){
                    return null;
                }

                Mail mail;
                for (int i=0; i<mData.size(); i++){
                    mail = mData.get(i).mMail;
                    if (mail.getId() == currentMail.getId()){
                        // The last index has no successor. For ids [5, 8, 9], current 9 gives i =
                        // 2 >= 2 and returns null, while current 5 returns the mail with id 8.
                        if (i >= mData.size()-1){
                            return null;
                        }
                        return mData.get(i+1).mMail;
                    }
                }
                return null;
            }
        };
        
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show up in both
     * binding and the indicator. Rows redraw only after a notify call on the adapter, which this
     * method does not make.
     */
    public void setData(List<MailListItem> items){
        mData = items;
    }


    @Override
    public ContactMailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false attaches the row to the parent's layout params without adding it;
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactMailAdapter.ViewHolder holder, int position) {
        final Mail mail;

        // Both the Mail and its resolved sender contact come from the same list item.
        MailListItem listItem = mData.get(position);

        mail = listItem.mMail;
        MailAddress from = null;
        // Only the first From address counts. A null or empty list leaves from as null.
        List<MailAddress> fromList = mail.getFrom();
        if (fromList != null && fromList.size() > 0) {
            from = fromList.get(0);
        }

        final BaseContact fromConcat = listItem.mFromContact;

        holder.mAvatarLayout.setVisibility(View.VISIBLE);

        // Missing either the address or the contact gives a text avatar built from nulls, so a
        // recycled row never keeps the previous sender's picture.
        if(from == null || fromConcat == null) {
            holder.mMailAvatar.setImageDrawable(CircleImageView.createTextDrawable(null, null));
        } else {
            holder.mMailAvatar.setImageDrawable(CircleImageView.createTextDrawable(fromConcat.getEmail(), fromConcat.getDisplayName()));
        }

        // An empty listener still makes the avatar clickable, so a tap on it is handled by the
        // avatar view and does nothing.
        holder.mMailAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //hide readCount
        holder.mReadedCountTextView.setVisibility(View.GONE);
        // Read counts are hidden on every bind because this list never shows them.
        holder.mReadedCountTextView2.setVisibility(View.GONE);

        holder.mMailUnread.setVisibility(mail.isUnread() ? View.VISIBLE : View.GONE);
        // Unread mails get a bold sender name. It is reset to false for read mails because the
        // TextView may be recycled.
        holder.mMailSender.getPaint().setFakeBoldText(mail.isUnread());
        // Without a contact, the sender line shows a fixed "without sender" string instead of an
        // address.
        holder.mMailSender.setText(fromConcat != null ? fromConcat.getDisplayName() : mContext.getString(R.string.mc_error_mail_without_sender));
        holder.mMailLocal.setVisibility(mail.isLocal()? View.VISIBLE : View.GONE);
        holder.mMailForwarded.setVisibility(mail.isForwarded() ? View.VISIBLE : View.GONE);
        holder.mMailAnswered.setVisibility(mail.isAnswered() ? View.VISIBLE : View.GONE);
        holder.mMailAtt.setVisibility(mail.getAttachmentCount()>0 ? View.VISIBLE : View.GONE);
        holder.mMailDate.setText(TimeShowHelper.getTimeShowString(mail.getDate()));
        holder.mMailSubject.setText(MailBean.parseSubject(mail.getSubject()));
        holder.mMailFlag.setVisibility(mail.isFlagged() ? View.VISIBLE : View.GONE);

        // Views are recycled, so every optional view is set on each bind. Send-failure markers and
        // the checkbox area are always hidden here.
        holder.mMailSendFailed.setVisibility(View.GONE);

        holder.mMailPreview.setText(mail.getPreview());

        holder.mMailSendFailedDetail.setVisibility(View.GONE);

        holder.mCheckBoxWrapperLayout.setVisibility(View.GONE);

        // One listener per bind, capturing this row's mail. Each route ends with the same three
        // calls: setCurrentMail, setMailViewIndicator, then actionMailDetail.
        final  View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The security checks below run only when isCnooc() is true; otherwise the else
                // branch opens the mail at once.
                if (Sm9Login.isCnooc()) {
                    Log.i("join mailonfo", "定制版本 开始解密");
                    // If isSaveSecurity is false for the account email, a download dialog runs
                    // first and the mail opens only from its success callback.
                    if (!Sm9Login.getInstance().isSaveSecurity(mAccount.getEmail())) {
                        Log.i("join mailonfo", "没有私钥 开始下载私钥");

                        DilogShowUtils.showDownPasswordCallback(mContext, mAccount, new DownSecurityCallBack() {
                            @Override
                            public void successful() {
                                Log.i("join mailonfo", "私钥下载成功");
                                try {
                                    // Waits 3000 ms after a successful download before opening the
                                    // mail. An interrupt only prints the trace and still continues
                                    // to open it.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mMailManager.setCurrentMail(mail);
                                MailDetailActivity.setMailViewIndicator(mMailViewIndicator);
                                MailDetailActivity.actionMailDetail(mContext, false);
                            }

                            @Override
                            public void fail(String cause) {
                                ToastUtil.showToast(mContext, cause);
                                // A failed download shows the cause as a toast and then offers one
                                // retry dialog. Its success path repeats the 3000 ms wait and the
                                // open.
                                DilogShowUtils.showTryDownloadcallBack(cause, mContext, mAccount, new DownSecurityCallBack() {
                                    @Override
                                    public void successful() {
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        mMailManager.setCurrentMail(mail);
                                        MailDetailActivity.setMailViewIndicator(mMailViewIndicator);
                                        MailDetailActivity.actionMailDetail(mContext, false);
                                    }

                                    @Override
                                    public void fail(String cause) {
                                        // A failed retry only shows a toast; no further attempt is
                                        // offered, and the mail stays closed.
                                        ToastUtil.showToast(mContext, cause);
                                    }
                                });
                            }
                        });
                        //有私钥
                    } else if (Sm9Login.getInstance().isLogined(mAccount.getEmail())) {//已登录
                        // With the security data saved and the account logged in, the mail opens
                        // with no extra step.
                        Log.i("join mailonfo", "有私钥  并且在登录状态");
                        mMailManager.setCurrentMail(mail);
                        MailDetailActivity.setMailViewIndicator(mMailViewIndicator);
                        MailDetailActivity.actionMailDetail(mContext, false);
                    } else {
                        Log.i("join mailonfo ", "有私钥  没有在登录状态");
                        // Saved but not logged in: a PIN check runs with the email and its
                        // device-id string. Only success opens the mail.
                        Sm9Login.getInstance().verificationPin(mAccount.getEmail(), mAccount.getDeviceIdAndAccount(mAccount.getEmail()), new SecurityCallBack() {
                            @Override
                            public void success() {
                                mMailManager.setCurrentMail(mail);
                                MailDetailActivity.setMailViewIndicator(mMailViewIndicator);
                                MailDetailActivity.actionMailDetail(mContext, false);
                            }

                            // Failure and noAction leave the list as it is, with no toast and no
                            // launch.
                            @Override
                            public void fail(String cause) {

                            }

                            @Override
                            public void noAction() {

                            }
                        });
                    }

                } else {
                    // Outside the isCnooc() build the mail opens directly, with the same call
                    // order as the secured paths.
                    mMailManager.setCurrentMail(mail);
                    MailDetailActivity.setMailViewIndicator(mMailViewIndicator);
                    MailDetailActivity.actionMailDetail(mContext, false);
                }
            }
        };

        // A recycled row may have been left open, so it is closed before it shows new data.
        holder.mSwipeRightLayout.close();
        // The click goes on the swipe wrapper, so the whole row opens the mail.
        holder.mSwipeRightLayout.setOnClickListener(itemClickListener);

        // All three checks return false, so rows cannot be swiped or dragged either way in this
        // list.
        holder.mSwipeRightLayout.setmSwipeDetector(new SwipeRightLayout.SwipeDetector() {
            @Override
            public boolean canSwipe() {
                return false;
            }

            @Override
            public boolean canDragToLeft() {
                return false;
            }

            @Override
            public boolean canDragToRight() {
                return false;
            }
        });

        /* ---------- Drag Menu ---------- */
        if (mail.isUnread()) {
            // The menu labels still follow the mail's state: "set read" for unread mails, "set
            // unread" otherwise.
            holder.mSwipeLeftMenuTextView.setText(R.string.mc_mail_set_readed);
        } else {
            holder.mSwipeLeftMenuTextView.setText(R.string.mc_mail_set_unread);
        }

        if (mail.isFlagged()) {
            // Flagged mails offer "cancel flag" and others "set flag", matching the flag icon
            // shown above.
            holder.mSwipeRightMenuTextview_2.setText(R.string.mc_mail_cancel_flaged);
        } else {
            holder.mSwipeRightMenuTextview_2.setText(R.string.mc_mail_set_flaged);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to setData. With no setData call it counts the initial empty list
        // and returns 0.
        return mData.size();
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * never searches the tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mMailItem;
        public CircleImageView mMailAvatar;
        public ImageView mMailUnread;
        public TextView mMailSender;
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
        public TextView mReadedCountTextView;
        public TextView mReadedCountTextView2;
        public SwipeRightLayout mSwipeRightLayout;
        public RelativeLayout mSwipeLeftMenuLayout;
        public TextView mSwipeLeftMenuTextView;
        public RelativeLayout mSwipeRightMenuLayout_1;
        public RelativeLayout mSwipeRightMenuLayout_2;
        public RelativeLayout mSwipeRightMenuLayout_3;
        public TextView mSwipeRightMenuTextview_2;

        public ViewHolder(View itemView) {
            super(itemView);

            // Several views here, such as the item card, content layout and swipe menu layouts,
            // are only looked up; this adapter never changes them.
            mMailItem = itemView.findViewById(R.id.card_mail_item);
            mMailAvatar = itemView.findViewById(R.id.image_mail_item_avatar);
            mMailUnread = itemView.findViewById(R.id.image_mail_item_unread);
            mMailSender = itemView.findViewById(R.id.text_mail_item_sender);
            mMailLocal = itemView.findViewById(R.id.image_mail_item_local);
            mMailForwarded = itemView.findViewById(R.id.image_mail_item_forwarded);
            mMailAnswered = itemView.findViewById(R.id.image_mail_item_answered);
            mMailAtt = itemView.findViewById(R.id.image_mail_item_att);
            mMailDate = itemView.findViewById(R.id.text_mail_item_date);
            mMailSubject = itemView.findViewById(R.id.text_mail_item_subject);
            mMailFlag = itemView.findViewById(R.id.image_mail_item_flag);
            mMailSendFailed = itemView.findViewById(R.id.image_mail_item_send_failed);
            mMailPreview = itemView.findViewById(R.id.text_mail_item_preview);
            mMailSendFailedDetail = itemView.findViewById(R.id.text_mail_item_send_failed_detail);
            mCheckBox = itemView.findViewById(R.id.mail_list_checkbox);
            mCheckBoxWrapperLayout = itemView.findViewById(R.id.mail_list_checkbox_wrapper);
            mAvatarLayout = itemView.findViewById(R.id.relative_mail_item_avatar);
            mMailContentLayout = itemView.findViewById(R.id.mail_content_ll);
            mReadedCountTextView = itemView.findViewById(R.id.text_mail_item_read_count);
            mReadedCountTextView2 = itemView.findViewById(R.id.text_mail_item_backup_read_count);
            mSwipeRightLayout = itemView.findViewById(R.id.swipe_wrapper);
            mSwipeLeftMenuLayout = itemView.findViewById(R.id.swipe_left_menu_ll);
            mSwipeLeftMenuTextView = itemView.findViewById(R.id.swipe_left_menu_tv);
            mSwipeRightMenuLayout_1 = itemView.findViewById(R.id.swipe_right_menu_1_rl);
            mSwipeRightMenuLayout_2 = itemView.findViewById(R.id.swipe_right_menu_2_rl);
            mSwipeRightMenuLayout_3 = itemView.findViewById(R.id.swipe_right_menu_3_rl);
            mSwipeRightMenuTextview_2 = itemView.findViewById(R.id.swipe_right_menu_2_tv);
        }
    }
}
