package net.cynefen.ares.mail.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import net.cynefen.ares.framework.ContactResultListener;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.contact.BaseContactManager;
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.view.FlowLayout;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.olym.Sm9Login;

/**
 * Fields below are package-visible; the nested popup, the recipient controller and the listeners
 * read them directly.
 */
public class MailComposeActivity extends BaseSwipeBackActivity {

    private enum SendType {
        Normal,
        Reply,
    }

    public enum QuotedMailRelation {
        Quoted,
        No_Quoted,
        Edit_Quoted_Mail,
        Hidden
    }

    private class MailDraftExtra {
        public String[] attPaths;
        public long mailId;
        public String[] notifyNums;
        public Mail.Type type;
        public long quotedMailId;
        public long[] quotedAttIds;
        public String quotedMailContent;
        public QuotedMailRelation quotedRelation;
        public String signature;
        public String content;
    }

    private enum SelectContactType {
        To,
        Cc,
        Bcc,
    }

    /**
     * Stored as a view tag under R.id.view_tag_key_select_contact_item on each selected recipient
     * item; the popup reads it to pick the row and the position to remove.
     */
    private static class ViewTagSelectContactItemArg {
        public SelectContactType mSelectContactType;
        public int indexInParent;
        public String email;
    }

    private String keyWord;

    private MailAccount mMailAccount;
    private AutoCompleteTextView toRecipientEditText, ccRecipientEditText, bccRecipientEditText;
    private ImageView toRecipientPlusImageView, ccRecipientPlusImageView, bccRecipientPlusImageView;
    private FlowLayout toRecipientFlowLayout, ccRecipientFlowLayout, bccRecipientFlowLayout;
    private LinearLayout ccRecipientRowLinearLayout, bccRecipientRowLinearLayout;

    /**
     * Popup shown under a selected recipient item, with a triangle arrow that is moved on the
     * first draw so that it points at that item.
     */
    class MailFullInfoPopWin extends PopupWindow {

        private final int ARROW_OFFSET_DP = 8;
        /**
         * The arrow's resting left margin in pixels, e.g. 8 dp is 16 px at density 2.
         */
        private final int mArrowOffSet = (int)dp2px(ARROW_OFFSET_DP);

        private int mAnchorViewLeft;
        private boolean mFirstLayout;

        private View mContentView;
        private View mTriangle;
        private View mRootLayout;
        private TextView mTextView;

        private ViewTreeObserver mViewTreeObserver;
        // On the first draw after a new anchor, moves the arrow so that it points at the anchor view
        private ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mFirstLayout) {
                    int[] xy = new int[2];
                    mTriangle.getLocationOnScreen(xy);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTriangle.getLayoutParams();
                    // Assumes the margin is still mArrowOffSet, as the dismiss listener leaves it.
                    // With the triangle at screen x 120 and the anchor at 300 (offset 16), the
                    // margin becomes 196 and the triangle's left edge lands at 300.
                    layoutParams.leftMargin = mAnchorViewLeft - xy[0] + mArrowOffSet;
                    mTriangle.setLayoutParams(layoutParams);
                    // Returning false cancels this draw and the relayout draws again with the new
                    // margin, so the arrow never shows in its old place; the cleared flag lets
                    // that second draw through.
                    mRootLayout.requestLayout();
                    mFirstLayout = false;
                    return false;
                } else {
                    return true;
                }
            }
        };

        public MailFullInfoPopWin() {
            super(MailComposeActivity.this);
            mContentView = getLayoutInflater().inflate(R.layout.popwin_email_full_info, null);
            mContentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                        // Read the tag before dismissing, because the dismiss listener sets
                        // mSelectedItemView to null.
                        ViewTagSelectContactItemArg arg = (ViewTagSelectContactItemArg)mSelectedItemView.getTag(R.id.view_tag_key_select_contact_item);
                        mMailFullInfoPopWin.dismiss();
                        switch (arg.mSelectContactType) {
                            case To:
                                recipientViewController.removeToRecipientAt(arg.indexInParent);
                                break;
                            case Cc:
                                recipientViewController.removeCcRecipientAt(arg.indexInParent);
                                break;
                            case Bcc:
                                recipientViewController.removeBccRecipientAt(arg.indexInParent);
                                break;
                        }
                        return true;
                    }

                    return false;
                }
            });

            // A non-null background lets a touch outside or the back key close the popup on older
            // platform versions.
            setBackgroundDrawable(new BitmapDrawable());
            setContentView(mContentView);
            // Focus is needed so that the delete keys reach the content view's key listener.
            setFocusable(true);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mTextView = (TextView)mContentView.findViewById(R.id.full_email_info_tv);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is read before dismiss() clears it.
                    SystemTool.hideKeyBoard(getContentView().getWindowToken());
                    if (mSelectedItemView != null) {
                        ViewTagSelectContactItemArg arg = (ViewTagSelectContactItemArg)mSelectedItemView.getTag(R.id.view_tag_key_select_contact_item);
                        BaseContactManager.getInstance().actionContactInfoPage(MailComposeActivity.this, arg.email);
                    }
                    mMailFullInfoPopWin.dismiss();
                }
            });

            mTriangle = mContentView.findViewById(R.id.triangle_iv);
            mViewTreeObserver = mTriangle.getViewTreeObserver();
            mViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
            mRootLayout = mContentView.findViewById(R.id.root_ll);

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Hands focus back to the input of the row the selected item belongs to.
                    if (mSelectedItemView != null) {
                        ViewTagSelectContactItemArg arg = (ViewTagSelectContactItemArg)mSelectedItemView.getTag(R.id.view_tag_key_select_contact_item);
                        switch (arg.mSelectContactType) {
                            case To:
                                toRecipientEditText.requestFocus();
                                break;
                            case Cc:
                                ccRecipientEditText.requestFocus();
                                break;
                            case Bcc:
                                bccRecipientEditText.requestFocus();
                                break;
                        }
                    }
                    mSelectedItemView = null;
                    // Restores the baseline margin that the pre-draw calculation starts from.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTriangle.getLayoutParams();
                    layoutParams.leftMargin = mArrowOffSet;
                    mTriangle.setLayoutParams(layoutParams);
                }
            });
        }
        
        public void setFullEmailInfo(String text) {
            mTextView.setText(text);
        }

        /**
         * Call before showing the popup so that the next first draw uses this anchor. The listener
         * is added again when the old observer is no longer alive, since a dead observer throws on
         * use.
         */
        public void setAnchorViewLeft(int left) {
            mAnchorViewLeft = left;
            mFirstLayout = true;
            if (mViewTreeObserver == null || !mViewTreeObserver.isAlive()) {
                mViewTreeObserver = mTriangle.getViewTreeObserver();
                mViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
            }
        }
    }

    private MailComposeRecipientViewController recipientViewController;
    private RecipientPrensenter recipientPrensenter;

    private TextView toRecipientTextView, ccRecipientTextView, bccRecipientTextView;

    private View mSelectedItemView;
    private MailFullInfoPopWin mMailFullInfoPopWin;


    /**
     * Switches each recipient row between an editable chip area and a one-line summary, and builds
     * the summary text.
     */
    public class MailComposeRecipientViewController {

        private RecipientPrensenter recipientPrensenter;

        private List<BaseContact> ccRecipient = new ArrayList<BaseContact>();
        private List<BaseContact> bccRecipient = new ArrayList<BaseContact>();

        /**
         * Typed text counts as a Cc recipient only if it is a valid address. Invalid text stays in
         * the field while the row collapses to its summary.
         */
        public void clearCcRecipientFocus() {
            String input = ccRecipientEditText.getEditableText().toString();
            if (StringUtils.isValidEmailAddress(input)) {
                recipientPrensenter.addCcRecipient(input);
                ccRecipientEditText.setText("");
            }
            ccRecipientPlusImageView.setVisibility(View.GONE);
            ccRecipientFlowLayout.setVisibility(View.GONE);
            ccRecipientTextView.setText(getSelectedHint(ccRecipient));
            ccRecipientTextView.setVisibility(View.VISIBLE);
            // Posted so that it runs after layout; before that getLayout() returns null and there
            // is nothing to check.
            ccRecipientTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to the short hint when the full name list is ellipsized
                    Layout layout = ccRecipientTextView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            // Only the last line is checked, because that is where ellipsizing
                            // shows.
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                ccRecipientTextView.setText(getShortSelectedHint(ccRecipient));
                            }
                        }
                    }
                }
            });
        }

        /**
         * Same rules as the Cc row: a valid typed address is committed before the row collapses.
         */
        public void clearBccRecipientFocus() {
            String input = bccRecipientEditText.getEditableText().toString();
            if (StringUtils.isValidEmailAddress(input)) {
                recipientPrensenter.addBccRecipient(input);
                bccRecipientEditText.setText("");
            }
            bccRecipientPlusImageView.setVisibility(View.GONE);
            bccRecipientFlowLayout.setVisibility(View.GONE);
            bccRecipientTextView.setText(getSelectedHint(bccRecipient));
            bccRecipientTextView.setVisibility(View.VISIBLE);
            bccRecipientTextView.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = bccRecipientTextView.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                bccRecipientTextView.setText(getShortSelectedHint(bccRecipient));
                            }
                        }
                    }
                }
            });
        }

        public void focusToRecipient() {
            hideAttachmentBar();
            toRecipientTextView.setVisibility(View.GONE);
            toRecipientFlowLayout.setVisibility(View.VISIBLE);
            toRecipientPlusImageView.setVisibility(View.VISIBLE);
            toRecipientEditText.requestFocus();
        }

        public void focusCcRecipient() {
            hideAttachmentBar();
            ccRecipientTextView.setVisibility(View.GONE);
            ccRecipientFlowLayout.setVisibility(View.VISIBLE);
            // The plus icon is hidden whenever Sm9Login.isCnooc() is true; otherwise it shows only
            // when the account has the contact module.
            if (Sm9Login.isCnooc()) {
                ccRecipientPlusImageView.setVisibility(View.GONE);
            } else {
                ccRecipientPlusImageView.setVisibility(mMailAccount.isContactModule() ? View.VISIBLE : View.GONE);
            }
            ccRecipientEditText.requestFocus();
        }

        public void focusBccRecipient() {
            hideAttachmentBar();
            bccRecipientTextView.setVisibility(View.GONE);
            bccRecipientFlowLayout.setVisibility(View.VISIBLE);
            if (Sm9Login.isCnooc()) {
                bccRecipientPlusImageView.setVisibility(View.GONE);
            } else {
                bccRecipientPlusImageView.setVisibility(mMailAccount.isContactModule() ? View.VISIBLE : View.GONE);
            }
            bccRecipientEditText.requestFocus();
        }

        /**
         * The row is made visible before focusing, so that focus can land on its input.
         */
        public void showCcRecipientRow() {
            ccRecipientRowLinearLayout.setVisibility(View.VISIBLE);
            focusCcRecipient();
        }

        public void showBccRecipientRow() {
            bccRecipientRowLinearLayout.setVisibility(View.VISIBLE);
            focusBccRecipient();
        }

        /**
         * Count-only summary, e.g. three contacts fill the format string with 3. An empty list
         * gives the "none selected yet" text.
         */
        private String getShortSelectedHint(List<BaseContact> selectedRecipients) {
            if (selectedRecipients.size() > 0) {
                return String.format(getString(R.string.mc_mail_choosed_these_contact), selectedRecipients.size());
            } else {
                return getString(R.string.mc_no_selected_contact_yet);
            }
        }

        private String getShortSelectedPhoneHint(List<String> phones) {
            if (phones.size() > 0) {
                return String.format(getString(R.string.mc_mail_choosed_these_phone), phones.size());
            } else {
                return getString(R.string.mc_no_selected_phone_yet);
            }
        }

        /**
         * Joins display names with ", ", e.g. "Ann, Bob, Cy". An empty list gives the "none
         * selected yet" text.
         */
        private String getSelectedHint(List<BaseContact> selectedRecipients) {
            if (selectedRecipients.size() > 0) {
                StringBuilder selectedRecipientBuilder = new StringBuilder();
                for (BaseContact recipient : selectedRecipients) {
                    if (selectedRecipientBuilder.length() == 0) {
                        selectedRecipientBuilder.append(recipient.getDisplayName());
                    } else {
                        selectedRecipientBuilder.append(", " + recipient.getDisplayName());
                    }
                }
                return selectedRecipientBuilder.toString();
            } else {
                return getString(R.string.mc_no_selected_contact_yet);
            }
        }

        private String getSelectedPhoneHint(List<String> selectedPhones) {
            if (selectedPhones.size() > 0) {
                StringBuilder selectedRecipientBuilder = new StringBuilder();
                for (String phone : selectedPhones) {
                    if (selectedRecipientBuilder.length() == 0) {
                        selectedRecipientBuilder.append(phone);
                    } else {
                        selectedRecipientBuilder.append(", " + phone);
                    }
                }
                return selectedRecipientBuilder.toString();
            } else {
                return getString(R.string.mc_no_selected_phone_yet);
            }
        }
    }

    private ContactSearchResultAdapter searchResultAdapter;

    class InputAreaFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Reacts only when focus is gained, not when it is lost.
            if(b){
                hideAttachmentBar();
            }
        }
    }

    class InputAreaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideAttachmentBar();
        }
    }

    /**
     * Reads keyWord when it runs, not when it is scheduled, so it searches the latest input.
     */
    class SearchTask implements Runnable{
        @Override
        public void run() {
            BaseContactManager.getInstance().searchContact(keyWord, mMailAccount.getEmail(), new ContactResultListener() {
                @Override
                public void getResult(final List<BaseContact> result) {
                    // A null or empty result leaves the adapter's previous matches in place.
                    if(result != null && result.size() > 0){
                        // The adapter is only updated on the UI thread, whatever thread the
                        // callback arrives on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchResultAdapter.setMatchedContacts(result);
                            }
                        });
                    }
                }
            });
        }
    }

}
