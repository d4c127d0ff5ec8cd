package net.cynefen.ares.mail.ui.activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import com.github.houbb.sensitive.word.bs.SensitiveWordBs;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.ui.adapter.ContactSearchResultAdapter;
import net.cynefen.ares.framework.util.NetUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.FlowLayout;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailType;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.ui.view.MessageWebView;
import net.cynefen.ares.mail.util.DilogShowUtils;
import net.cynefen.ares.mail.util.DownSecurityCallBack;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

/**
 * Compose screen. The To, Cc and Bcc rows each pair a FlowLayout of added recipients with an
 * AutoCompleteTextView for typing. The send button picks its path from encyprtsend.
 */
public class MailComposeActivity extends BaseSwipeBackActivity {
    private View rootView;
    private TextView toRecipientTextView;
    private TextView ccRecipientTextView;
    private TextView bccRecipientTextView;

    private LinearLayout ccRecipientRowLinearLayout;
    private LinearLayout bccRecipientRowLinearLayout;

    private FlowLayout toRecipientFlowLayout;
    private FlowLayout ccRecipientFlowLayout;
    private FlowLayout bccRecipientFlowLayout;

    private AutoCompleteTextView toRecipientEditText;
    private AutoCompleteTextView ccRecipientEditText;
    private AutoCompleteTextView bccRecipientEditText;
    private ImageView toRecipientPlusImageView;
    private ImageView ccRecipientPlusImageView;
    private ImageView bccRecipientPlusImageView;

    private LinearLayout quoteActionWrapperLinearLayout;

    private CheckBox quoteOrgMailCheckBox;
    private TextView editOrgMailTextView;
    private MessageWebView quoteMailWebView;
    private EditText editOrgMailEditText;
    private ImageView addAttachmentPickPhotoBtn;
    private ImageView addAttachmentTakePhotoBtn;
    private ImageView addAttachmentPickFileBtn;
    private ImageView addAttachmentPickdiskFileBtn;
    private RelativeLayout add_pick_diskfile;
    private LinearLayout attachmentContainer;
    private LinearLayout attachmentBar;
    private ImageView attachmentBarToggleBtn;
    private TextView attachmentCountTextView;

    private TextView mToolbartitle;
    private EditText subjectEditText;
    private EditText contentEditText;
    private EditText signatureEditText;

    private Account mAccount;
    private MailAccount mMailAccount;
    private RecipientPrensenter recipientPrensenter;
    private MailComposeRecipientViewController recipientViewController;
    private ContactSearchResultAdapter searchResultAdapter;
    private TextView accountEmailTextView;

    private TextView sendTextView;
    private Toolbar toolbar;
    private ImageView mTitleShowmore;
    private TextView mailShangmiMark;

    /**
     * Send mode, starting as plain mail. Its code() drives the switch in the send listener: 1 and
     * 5 send at once, and 4 goes through the channel-specific security steps first.
     */
    private MailType encyprtsend = MailType.MAIL;
    private PopupWindow mDomainPopupWindow;
    private View mSelectedItemView;

    private InputAreaClickListener mInputAreaClickListener = new InputAreaClickListener();
    private InputAreaFocusListener mInputAreaFocusListener = new InputAreaFocusListener();

    /**
     * Finds words in the subject, body and quoted text when those fields lose focus. It must be
     * set before any of those fields can lose focus, or the blur listeners dereference null.
     */
    SensitiveWordBs wordBs;

    /**
     * Looks up and wires every view. mMailAccount and recipientPrensenter must already be set,
     * because the account email is read for the header and the adapter, and the presenter receives
     * the intent's prefilled To address.
     */
    private void initView() {
        rootView = findViewById(R.id.root_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleShowmore = (ImageView) findViewById(R.id.title_show_more);
        mToolbartitle = (TextView) findViewById(R.id.title_tv);
        // The domain title dropdown exists only when isCnooc() is true. Otherwise the arrow is
        // hidden and the title gets no click listener.
        if (MailConfigManager.getInstance().isCnooc()) {
            mTitleShowmore.setVisibility(View.VISIBLE);
            mToolbartitle.setEnabled(true);
            mToolbartitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is rebuilt before it is shown, so the mDomainPopupWindow used two
                    // lines below is always the freshly initialised one.
                    initDomainOptionsPopowindow();
                    rotateAccountMoreArrow();
                    mDomainPopupWindow.showAsDropDown(toolbar, 0, 0);
                }
            });
        } else {
            mTitleShowmore.setVisibility(View.GONE);
        }
        accountEmailTextView = (TextView) findViewById(R.id.account_mail_tv);
        accountEmailTextView.setText(mMailAccount.getEmail());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sendTextView = (TextView) findViewById(R.id.send_tv);
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so repeated taps are ignored while the checks below run. Each
                // exit path turns it back on.
                sendTextView.setEnabled(false);
                if (!NetUtil.isActive(MailComposeActivity.this)) {
                    ToastUtil.showToast(MailComposeActivity.this, getString(R.string.item_net_err_title));
                    sendTextView.setEnabled(true);
                    return;
                }
                switch (encyprtsend.code()) {
                    case 1://普通类型发信
                        send(encyprtsend);
                        break;
                    case 4:// 加密发信
                        // Encrypted sending depends on the build channel. Only "cnooc" and "cnpc"
                        // are handled, and getChannel must not return null here because equals is
                        // called on its result.
                        if (SystemTool.getChannel(MailComposeActivity.this).equals("cnooc")) {
                            // No saved security data for this account yet. A dialog downloads it
                            // and sends on success. On failure it shows the message and offers one
                            // retry, and a second failure only shows a toast.
                            if (!Sm9Login.getInstance().isSaveSecurity(mAccount.getEmail())) {
                                DilogShowUtils.showDownPasswordCallback(MailComposeActivity.this, mAccount, new DownSecurityCallBack() {
                                    @Override
                                    public void successful() {
                                        send(encyprtsend);
                                    }
                                    @Override
                                    public void fail(String message) {
                                        ToastUtil.showToast(MailComposeActivity.this, message);
                                        DilogShowUtils.showTryDownloadcallBack(message, MailComposeActivity.this, mAccount, new DownSecurityCallBack() {
                                            @Override
                                            public void successful() {
                                                send(encyprtsend);
                                            }
                                            @Override
                                            public void fail(String message) {
                                                ToastUtil.showToast(MailComposeActivity.this, message);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Security data is saved. A logged-in account sends directly;
                                // otherwise the PIN is verified first. Only success sends, and
                                // fail and noAction leave the draft untouched.
                                if (Sm9Login.getInstance().isLogined(mAccount.getEmail())) {
                                    send(encyprtsend);
                                } else {
                                    Sm9Login.getInstance().verificationPin(mAccount.getEmail(), mAccount.getDeviceIdAndAccount(mAccount.getEmail()), new SecurityCallBack() {
                                        @Override
                                        public void success() {
                                            send(encyprtsend);
                                        }

                                        @Override
                                        public void fail(String message) {

                                        }

                                        @Override
                                        public void noAction() {

                                        }
                                    });
                                }
                            }
                        } else if (SystemTool.getChannel(MailComposeActivity.this).equals("cnpc")) {
                            send(encyprtsend);
                        }
                        break;
                    case 5:
                        send(encyprtsend);
                        break;

                }
                // Runs as soon as the switch returns, even while a download dialog or PIN check is
                // still pending. Those asynchronous paths therefore do not keep the button
                // disabled.
                sendTextView.setEnabled(true);
            }
        });
        mailShangmiMark = (TextView) findViewById(R.id.mail_shangmi_mark);
        subjectEditText = (EditText) findViewById(R.id.subject_et);
        contentEditText = (EditText) findViewById(R.id.content_et);
        signatureEditText = (EditText) findViewById(R.id.signature_et);

        ccRecipientRowLinearLayout = (LinearLayout) findViewById(R.id.cc_recipient_ll);
        bccRecipientRowLinearLayout = (LinearLayout) findViewById(R.id.bcc_recipient_ll);

        toRecipientTextView = (TextView) findViewById(R.id.to_recipient_tv);
        ccRecipientTextView = (TextView) findViewById(R.id.cc_recipient_tv);
        bccRecipientTextView = (TextView) findViewById(R.id.bcc_recipient_tv);

        toRecipientPlusImageView = (ImageView) findViewById(R.id.to_recipient_plus_iv);
        ccRecipientPlusImageView = (ImageView) findViewById(R.id.cc_recipient_plus_iv);
        bccRecipientPlusImageView = (ImageView) findViewById(R.id.bcc_recipient_plus_iv);

        toRecipientFlowLayout = (FlowLayout) findViewById(R.id.to_recipient_flowlayout);
        ccRecipientFlowLayout = (FlowLayout) findViewById(R.id.cc_recipient_flowlayout);
        bccRecipientFlowLayout = (FlowLayout) findViewById(R.id.bcc_recipient_flowlayout);
        toRecipientEditText = (AutoCompleteTextView) findViewById(R.id.to_recipient_et);
        // Prefills To from the "toaddress" and "mailname" intent extras, keeping the display name.
        // The edit field is emptied afterwards so no typed text remains beside the added
        // recipient.
        recipientPrensenter.addToRecipient(getIntent().getStringExtra("toaddress"), getIntent().getStringExtra("mailname"));
        toRecipientEditText.setText("");

        ccRecipientEditText = (AutoCompleteTextView) findViewById(R.id.cc_recipient_et);
        bccRecipientEditText = (AutoCompleteTextView) findViewById(R.id.bcc_recipient_et);
        // Tapping anywhere in a row's recipient area moves focus to that row's input and opens the
        // keyboard, so the input does not need to be hit exactly.
        toRecipientFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRecipientEditText.requestFocus();
                SystemTool.showKeyboard(MailComposeActivity.this, toRecipientEditText);
            }
        });

        ccRecipientFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccRecipientEditText.requestFocus();
                SystemTool.showKeyboard(MailComposeActivity.this, ccRecipientEditText);
            }
        });

        bccRecipientFlowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bccRecipientEditText.requestFocus();
                SystemTool.showKeyboard(MailComposeActivity.this, bccRecipientEditText);
            }
        });

        // One adapter serves all three inputs and is built for this account's email. Suggestion
        // taps resolve the contact by position in this shared adapter.
        searchResultAdapter = new ContactSearchResultAdapter(this, mMailAccount.getEmail());
        toRecipientEditText.setAdapter(searchResultAdapter);
        // The dropdown hangs from the whole row instead of the narrow input, so suggestions span
        // the row width.
        toRecipientEditText.setDropDownAnchor(R.id.to_wrapper_ll);
        toRecipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // To keeps the contact's display name. Cc and Bcc pass only the email.
                BaseContact baseContact = (BaseContact) searchResultAdapter.getItem(i);
                recipientPrensenter.addToRecipient(baseContact.getEmail(), baseContact.getDisplayName());
            }
        });

        bindTextChangeEvent(toRecipientEditText);
        toRecipientEditText.setOnClickListener(mInputAreaClickListener);

        ccRecipientEditText.setAdapter(searchResultAdapter);
        ccRecipientEditText.setDropDownAnchor(R.id.cc_recipient_ll);
        ccRecipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BaseContact baseContact = (BaseContact) searchResultAdapter.getItem(i);
                recipientPrensenter.addCcRecipient(baseContact.getEmail());
            }
        });
        bindTextChangeEvent(ccRecipientEditText);
        ccRecipientEditText.setOnClickListener(mInputAreaClickListener);

        bccRecipientEditText.setAdapter(searchResultAdapter);
        bccRecipientEditText.setDropDownAnchor(R.id.bcc_recipient_ll);
        bccRecipientEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BaseContact baseContact = (BaseContact) searchResultAdapter.getItem(i);
                recipientPrensenter.addBccRecipient(baseContact.getEmail());
            }
        });
        bindTextChangeEvent(bccRecipientEditText);
        bccRecipientEditText.setOnClickListener(mInputAreaClickListener);

        // Gaining focus opens the keyboard and collapses the attachment bar. Losing focus clears
        // the row's recipient focus only when no recipient item is selected (mSelectedItemView
        // null), so a selection survives focus moving onto it.
        toRecipientEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && view == toRecipientEditText) {
                    SystemTool.showKeyboard(MailComposeActivity.this, toRecipientEditText);
                    hideAttachmentBar();
                }

                if (view == toRecipientEditText && !b && mSelectedItemView == null) {
                    recipientViewController.clearToRecipientFocus();
                }
            }
        });
        ccRecipientEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && view == ccRecipientEditText) {
                    SystemTool.showKeyboard(MailComposeActivity.this, ccRecipientEditText);
                    hideAttachmentBar();
                }

                if (view == ccRecipientEditText && !b && mSelectedItemView == null) {
                    recipientViewController.clearCcRecipientFocus();
                }
            }
        });
        bccRecipientEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && view == bccRecipientEditText) {
                    SystemTool.showKeyboard(MailComposeActivity.this, bccRecipientEditText);
                    hideAttachmentBar();
                }

                if (view == bccRecipientEditText && !b && mSelectedItemView == null) {
                    recipientViewController.clearBccRecipientFocus();
                }
            }
        });

        // The "To" label does the same as tapping the row: the view controller moves focus into
        // that row.
        toRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.focusToRecipient();
            }
        });
        ccRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.focusCcRecipient();
            }
        });
        bccRecipientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientViewController.focusBccRecipient();
            }
        });

        // The plus buttons and attachment buttons share clickListener, which has to tell them
        // apart by the clicked view.
        toRecipientPlusImageView.setOnClickListener(clickListener);
        ccRecipientPlusImageView.setOnClickListener(clickListener);
        bccRecipientPlusImageView.setOnClickListener(clickListener);

        attachmentContainer = (LinearLayout) findViewById(R.id.attachment_container_layout);
        addAttachmentPickPhotoBtn = (ImageView) findViewById(R.id.add_attachment_pick_photo_iv);
        addAttachmentTakePhotoBtn = (ImageView) findViewById(R.id.add_attachment_take_photo_iv);
        addAttachmentPickFileBtn = (ImageView) findViewById(R.id.add_attachment_pick_file_iv);
        addAttachmentPickdiskFileBtn = (ImageView) findViewById(R.id.add_attachment_pick_diskfile_iv);
        add_pick_diskfile = (RelativeLayout) findViewById(R.id.add_attachment_pick_diskfile);

        // add attachment bar
        attachmentBar = (LinearLayout) findViewById(R.id.attachment_bar);
        attachmentBarToggleBtn = (ImageView) findViewById(R.id.attachment_toggle_btn);
        attachmentCountTextView = (TextView) findViewById(R.id.attachment_count_tv);
        // The toggle expands or collapses the attachment bar. Focusing any recipient input also
        // collapses it.
        attachmentBarToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentBar();
            }
        });

        addAttachmentPickPhotoBtn.setOnClickListener(clickListener);
        addAttachmentPickFileBtn.setOnClickListener(clickListener);
        addAttachmentTakePhotoBtn.setOnClickListener(clickListener);
        addAttachmentPickdiskFileBtn.setOnClickListener(clickListener);

        // 处理收件人输入
        initRecipientEditText(toRecipientEditText, toRecipientFlowLayout, new RecipientEditTextAction() {
            // Text typed into To and completed becomes a recipient with no display name. onDelete
            // removes the recipient at the given index in the To row.
            @Override
            public void onInputComplete(String string) {
                recipientPrensenter.addToRecipient(string, null);
            }

            @Override
            public void onDelete(int index) {
                recipientViewController.removeToRecipientAt(index);
            }
        });

        initRecipientEditText(ccRecipientEditText, ccRecipientFlowLayout, new RecipientEditTextAction() {
            @Override
            public void onInputComplete(String string) {
                recipientPrensenter.addCcRecipient(string);
            }

            @Override
            public void onDelete(int index) {
                recipientViewController.removeCcRecipientAt(index);
            }
        });

        initRecipientEditText(bccRecipientEditText, bccRecipientFlowLayout, new RecipientEditTextAction() {
            @Override
            public void onInputComplete(String string) {
                recipientPrensenter.addBccRecipient(string);
            }

            @Override
            public void onDelete(int index) {
                recipientViewController.removeBccRecipientAt(index);
            }
        });

        quoteActionWrapperLinearLayout = (LinearLayout) findViewById(R.id.quote_action_wrapper);
        quoteOrgMailCheckBox = (CheckBox) findViewById(R.id.quote_org_mail_cb);
        editOrgMailTextView = (TextView) findViewById(R.id.edit_org_mail_tv);
        quoteMailWebView = (MessageWebView) findViewById(R.id.org_msg_wv);
        editOrgMailEditText = (EditText) findViewById(R.id.org_msg_et);

        // Checking includes the original message and unchecking drops it. The listener fires on
        // every state change, including changes made in code.
        quoteOrgMailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    quotedMail();
                } else {
                    notQuotedMail();
                }
            }
        });

        editOrgMailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editQuotedMail();
            }
        });

        // On focus the whole text is reset to black, which replaces earlier highlight spans so
        // editing starts from plain text. On blur every word wordBs finds is coloured with the
        // highlight colour. For example, "a bad word" with one hit "bad" colours only that word.
        // setText replaces the whole content each time focus changes.
        editOrgMailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String contString = editOrgMailEditText.getText().toString();
                if (b) {
                    SpannableString spanndable = new SpannableString(contString);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.BLACK);
                    spanndable.setSpan(fontColor, 0, contString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editOrgMailEditText.setText(spanndable);
                } else {
                    List<String> wordList = wordBs.findAll(contString);
                    editOrgMailEditText.setText(matcherSearchText(Color.parseColor("#ff3c2a"), contString, wordList));
                }
            }
        });


        // Same black-on-focus and highlight-on-blur handling as the quoted text, applied to the
        // subject.
        subjectEditText.setOnClickListener(mInputAreaClickListener);
        subjectEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String contString = subjectEditText.getText().toString();
                if (b) {
                    SpannableString spanndable = new SpannableString(contString);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.BLACK);
                    spanndable.setSpan(fontColor, 0, contString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    subjectEditText.setText(spanndable);
                } else {
                    List<String> wordList = wordBs.findAll(contString);
                    subjectEditText.setText(matcherSearchText(Color.parseColor("#ff3c2a"), contString, wordList));
                }
            }
        });
        // Same handling for the body. Its text is rebuilt on every focus change, so any other
        // spans put on it are lost.
        contentEditText.setOnClickListener(mInputAreaClickListener);
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String contString = contentEditText.getText().toString();
                if (b) {
                    SpannableString spanndable = new SpannableString(contString);
                    ForegroundColorSpan fontColor = new ForegroundColorSpan(Color.BLACK);
                    spanndable.setSpan(fontColor, 0, contString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentEditText.setText(spanndable);
                } else {
                    List<String> wordList = wordBs.findAll(contString);
                    contentEditText.setText(matcherSearchText(Color.parseColor("#ff3c2a"), contString, wordList));
                }
            }
        });
        // The signature uses the shared focus listener instead and gets no word highlighting.
        signatureEditText.setOnClickListener(mInputAreaClickListener);
        signatureEditText.setOnFocusChangeListener(mInputAreaFocusListener);

        // Built last, after all views it may touch have been looked up.
        initPopupWindow();
    }

    /**
     * Callbacks for a recipient input. onInputComplete receives the finished typed text, and
     * onDelete receives the index of the recipient to remove from that row.
     */
    interface RecipientEditTextAction {
        void onInputComplete(String string);
        void onDelete(int index);
    }
}
