package net.cynefen.ares.mail.ui.activity;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.github.houbb.sensitive.word.api.IWordDeny;
import com.github.houbb.sensitive.word.bs.SensitiveWordBs;
import com.github.houbb.sensitive.word.support.deny.WordDenys;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.contact.LocalContact;
import net.cynefen.ares.account.contact.LocalContactManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.contact.BaseContact;
import net.cynefen.ares.framework.mail.event.MailSendResult;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.ui.guide.component.MailComposeAddGuide;
import net.cynefen.ares.framework.util.LanguageUtil;
import net.cynefen.ares.framework.util.SpUtil;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.FlowLayout;
import net.cynefen.ares.framework.view.guideview.GuideBuilder;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.ui.activity.compose.RecipientPrensenter;
import net.cynefen.ares.mail.util.MailHelper;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class MailComposeActivity extends BaseSwipeBackActivity {
    public static String ADD_USER_FROM_CONTACT = "add_user_from_content";
    private long mQuotedMailId;
    private View mSelectedItemView;
    private Account mAccount;
    private MailAccount mMailAccount;
    private LayoutInflater layoutInflater;
    private AutoCompleteTextView toRecipientEditText;
    private FlowLayout toRecipientFlowLayout;
    private ImageView toRecipientPlusImageView;
    private AutoCompleteTextView ccRecipientEditText;
    private FlowLayout ccRecipientFlowLayout;
    private AutoCompleteTextView bccRecipientEditText;
    private FlowLayout bccRecipientFlowLayout;
    SensitiveWordBs wordBs;

    private enum SelectContactType {
        To,
        Cc,
        Bcc
    }

    /**
     * Tag stored on a tapped chip recording which recipient row it belongs to, its child index at
     * tap time and its email.
     */
    private static class ViewTagSelectContactItemArg {
        public int indexInParent;
        public SelectContactType mSelectContactType;
        public String email;

    }

    /**
     * onDelete receives the child index of the last chip; onInputComplete receives an address that
     * has already passed validation.
     */
    interface RecipientEditTextAction {
        void onDelete(int index);

        void onInputComplete(String address);
    }
    private  TextView toRecipientTextView;

    private RecipientPrensenter recipientPrensenter;
    private MailComposeAddGuide mailComposeAddGuide;

    /**
     * Each To address is stored as a local contact with its display name.
     */
    private void updateContactsOnSendMail(Mail mail, String account) {
        List<MailAddress> toList = mail.getTo();
        if (toList != null && toList.size() > 0) {
            for (MailAddress to : toList) {
                LocalContact localContact = new LocalContact();
                localContact.setContact_email(to.getAddress());
                localContact.setReal_name(to.getName());
                LocalContactManager.getInstance(this).addlocalcontact(localContact);
            }
        }
        List<MailAddress> ccList = mail.getCc();
        if (ccList != null && ccList.size() > 0) {
            for (MailAddress cc : ccList) {
            }
        }
        List<MailAddress> bccList = mail.getBcc();
        if (bccList != null && bccList.size() > 0) {

            for (MailAddress bcc : bccList) {
            }
        }

    }

    /**
     * Posts a failed send result on the default EventBus, carrying the To addresses and the quoted
     * mail id.
     */
    private void notifyMailSendFailAware(Mail mail) {
        Account account = AccountManager.getInstance(
                MailChatApplication.getInstance()).getAccountByEmail(
                mMailAccount.getEmail());
        MailSendResult mailSendResult = new MailSendResult();
        mailSendResult.mTo = MailHelper.addressToEmails(mail.getTo());
        mailSendResult.mQuotedMailId = mQuotedMailId;
        mailSendResult.mResult = MailSendResult.Result.Fail;
        EventBus.getDefault().post(mailSendResult);
    }

    private void initRecipientEditText(final EditText recipientTextView, final ViewGroup selectedItemWrapperLayout, final RecipientEditTextAction action) {
        recipientTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press is acted on once and not again on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DEL) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
                            String address = recipientTextView.getEditableText().toString();
                            if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(address)) {
                                // Returning true consumes Enter or Space so it is not inserted
                                // into the cleared field. For an invalid address the toast shows
                                // and the key is passed on.
                                action.onInputComplete(address);
                                recipientTextView.setText("");
                                return true;
                            } else {
                                ToastUtil.showToast(MailComposeActivity.this, R.string.mc_error_invalid_email);
                            }
                        } else {
                            // Delete with text present is left to the normal backspace behaviour.
                            if (recipientTextView.length() == 0) {
                                // At least two children means at least one chip besides the edit
                                // field; with only the field present, the key falls through to
                                // normal handling.
                                if (selectedItemWrapperLayout.getChildCount() >= 2) {

                                    // With the field empty, Delete removes the last chip. The edit
                                    // field is always the last child, so the last chip sits at
                                    // childCount - 2. For example, 3 chips plus the field gives 4
                                    // children and index 2.
                                    int index = selectedItemWrapperLayout.getChildCount() - 2;
                                    action.onDelete(index);
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        recipientTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        recipientTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();

                // Empty or whitespace-only input never triggers completion or the error toast.
                if (content != null && content.trim().length() > 0) {
                    if (withEndSuffix(content)) {
                        // Drops only the final character, the terminator just typed, before
                        // validating the rest.
                        String address = content.substring(0, content.length() - 1);
                        if (net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(address)) {
                            action.onInputComplete(address);
                            // Clearing the text fires onTextChanged again with empty content,
                            // which the trim check above ignores.
                            recipientTextView.setText("");
                        } else {
                            ToastUtil.showToast(MailComposeActivity.this, R.string.mc_error_invalid_email);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private final static String[] END_INPUT_SUFFIX;

    /**
     * True when the content ends with any listed suffix; with no suffixes it is always false.
     */
    private boolean withEndSuffix(String content) {
        for (String suffix : END_INPUT_SUFFIX) {
            if (content.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two mails count as modified whenever their digests differ, so any change to subject, bodies,
     * any address or any attachment path is detected.
     */
    private static boolean isMailModified(Mail mail, Mail otherMail) {
        return !getMailDigest(mail).equals(getMailDigest(otherMail));
    }

    // Concatenates subject, bodies, recipient addresses and attachment paths for change detection.
    public static String getMailDigest(Mail mail) {
        // A null mail yields an empty digest. A non-null mail never does, since StringBuilder
        // appends null fields as the text "null".
        if (mail == null) {
            return "";
        }
        StringBuilder digest = new StringBuilder();
        // Both digests are built in this same field order; the comparison depends on that order
        // being shared.
        digest.append(mail.getSubject());
        digest.append(mail.getPlain());
        digest.append(mail.getHtml());
        if (mail.getTo() != null) {
            for (MailAddress address : mail.getTo()) {
                digest.append(address.getAddress());
            }
        }
        if (mail.getCc() != null) {
            for (MailAddress address : mail.getCc()) {
                digest.append(address.getAddress());
            }
        }
        if (mail.getBcc() != null) {
            for (MailAddress address : mail.getBcc()) {
                digest.append(address.getAddress());
            }
        }
        if (mail.getAttachments() != null) {
            for (MailAttachment attachment : mail.getAttachments()) {
                digest.append(attachment.getPath());
            }
        }
        return digest.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Switching to landscape hides the guide, matching the portrait-only rule for showing it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissmailComposeAddGuideView();
        }
    }

    private void showAddMsgNotifyGuideView() {
        // The guide appears only while the stored guide version is below 4, the app language is
        // Chinese and the screen is in portrait.
        if (GlobalPreferences.getFunctionGuideVersion() < 4 && LanguageUtil.isSwichLanguage(this, Locale.CHINESE)
                && !SystemTool.isScreenLand(this)) {
            mailComposeAddGuide = new MailComposeAddGuide();
            mailComposeAddGuide.show(this, toRecipientPlusImageView, new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {

                }
            });
            // The version is bumped as soon as the guide is shown, so it will not appear again
            // even if dismissed at once.
            GlobalPreferences.setFunctionGuideVersion(4);
        }
    }

    private void dismissmailComposeAddGuideView() {
        MailComposeAddGuide guide = this.mailComposeAddGuide;
        if (guide != null) {
            guide.dismiss();
            // Clearing the reference makes a repeated dismiss a no-op.
            this.mailComposeAddGuide = null;
        }
    }

    private void sensitiveWord() {
        // The word list is stored per account under its email followed by "wordlist". A blank
        // value falls back to an empty deny list.
        String wordListJson = SpUtil.getString(mAccount.getEmail() + "wordlist");
        List<String> emptyList = new ArrayList<>();
        final List<String> finalListword = StringUtils.isNotBlank(wordListJson) ? JSONObject.parseArray(wordListJson, String.class) : emptyList;
        IWordDeny wordDeny = WordDenys.chains(new IWordDeny() {
            @Override
            public List<String> deny() {
                return finalListword;
            }
        });
        // Case and full/half width are ignored when matching, number style is not, and email, URL
        // and number detection are turned off.
        wordBs = SensitiveWordBs.newInstance().ignoreCase(true).ignoreWidth(true).ignoreNumStyle(false)
                .enableEmailCheck(false).enableUrlCheck(false).enableNumCheck(false).ignoreEnglishStyle(true)
                .wordDeny(wordDeny).init();
    }

    // Colors every match of each pattern in the list.
    public static SpannableString matcherSearchText(int color, String text, List keywords) {
        SpannableString spannableString = new SpannableString(text);
        for (int i = 0; i < keywords.size(); i++) {
            // Each keyword is compiled as a regular expression, so its metacharacters take effect,
            // and a keyword that is not a valid pattern throws PatternSyntaxException.
            Matcher matcher = Pattern.compile((String) keywords.get(i)).matcher(spannableString);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Exclusive bounds keep text typed at either edge of a match uncoloured. Matches
                // from different keywords may overlap, and their spans stack.
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Keeps the To, Cc and Bcc selections as lists whose order matches the chips in the matching
     * flow layouts.
     */
    public class MailComposeRecipientViewController {

        private RecipientPrensenter recipientPrensenter;
        private List<BaseContact> toRecipient = new ArrayList<>();
        private List<BaseContact> ccRecipient = new ArrayList<>();
        private List<BaseContact> bccRecipient = new ArrayList<>();

        /**
         * Returns the live list, so changes made by callers alter the selection without rebuilding
         * chips.
         */
        public List<BaseContact> getSelectedToRecipient(){
            return  toRecipient;
        }

        public String[] getSelectedToRecipientEmail(){
            // Entries follow selection order; an empty selection gives an empty array.
            String[] addresses = new String[toRecipient.size()];
            for(int i =0;i<toRecipient.size();i++){
                addresses[i] = toRecipient.get(i).getEmail();
            }
            return addresses;
        }
        public String[] getSelectedToRecipientName(){
            String[] addresses = new String[toRecipient.size()];
            for(int i =0;i<toRecipient.size();i++){
                addresses[i] = toRecipient.get(i).getDisplayName();
            }
            return addresses;
        }
        public List<BaseContact> getSelectedCcRecipient(){
            return  ccRecipient;
        }

        public String[] getSelectedCcRecipientEmail(){
            String[] addresses = new String[ccRecipient.size()];
            for(int i =0;i<ccRecipient.size();i++){
                addresses[i] = ccRecipient.get(i).getEmail();
            }
            return addresses;
        }
        public String[] getSelectedCcRecipientName(){
            String[] addresses = new String[ccRecipient.size()];
            for(int i =0;i<ccRecipient.size();i++){
                addresses[i] = ccRecipient.get(i).getDisplayName();
            }
            return addresses;
        }

        public List<BaseContact> getSelectedBccRecipient(){
            return  bccRecipient;
        }

        public String[] getSelectedBccRecipientEmail(){
            String[] addresses = new String[bccRecipient.size()];
            for(int i =0;i<bccRecipient.size();i++){
                addresses[i] = bccRecipient.get(i).getEmail();
            }
            return addresses;
        }
        public String[] getSelectedBccRecipientName(){
            String[] addresses = new String[bccRecipient.size()];
            for(int i =0;i<bccRecipient.size();i++){
                addresses[i] = bccRecipient.get(i).getDisplayName();
            }
            return addresses;
        }

        public void setRecipientPrensenter(RecipientPrensenter prensenter) {
            this.recipientPrensenter = prensenter;
        }

        /**
         * Matches by reference; -1 when the view is not a child of parent.
         */
        private int getChildViewIndex(ViewGroup parent, View view) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) == view) {
                    return i;
                }
            }
            return -1;
        }

        public void addToRecipient(BaseContact[] baseContact,String action) {
            // Adding from the contact picker replaces the current selection; any other action
            // appends to it.
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                if (toRecipient.size() > 0) {
                    toRecipient.clear();
                }
            }
            for(BaseContact basecontact : baseContact){
                // Duplicates are skipped by BaseContact.equals, so the same contact added twice
                // yields one chip.
                if(!toRecipient.contains(basecontact)){
                    toRecipient.add(basecontact);
                }
            }
            addViewToRecipient(toRecipient,action);
        }
        private void addViewToRecipient(List<BaseContact> toRecipient,String action){
            // The whole row is rebuilt from the list on every add, so chips always mirror the list
            // contents and order.
            toRecipientFlowLayout.removeAllViewsInLayout();
            toRecipientFlowLayout.addView(toRecipientEditText);
            for(BaseContact basecontact: toRecipient){
                final View view = layoutInflater.inflate(R.layout.item_compose_mail_selected_contact, toRecipientFlowLayout, false);
                final TextView textview = (TextView) view.findViewById(R.id.selected_contact_name_btn);
                textview.setText(basecontact.getDisplayName());
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up on each click, not captured when the chip is
                        // built, because removals shift later chips; -1 means the chip is no
                        // longer in this layout.
                        int index = getChildViewIndex(MailComposeActivity.this.toRecipientFlowLayout, view);
                        if (index >= 0) {
                            mSelectedItemView = view;
                            view.requestFocus();
                            SystemTool.showKeyboard(MailComposeActivity.this, view);
                            ViewTagSelectContactItemArg arg = new ViewTagSelectContactItemArg();
                            arg.email = basecontact.getEmail();
                            arg.indexInParent = index;
                            arg.mSelectContactType = SelectContactType.To;
                            mSelectedItemView.setTag(R.id.view_tag_key_select_contact_item, arg);
                            showFullMailInfoPopwin(view, basecontact.getEmail());
                        }
                    }
                });
                // Inserting at childCount - 1 places each chip just before the edit field, which
                // keeps the field last and makes chip i the i-th child, matching
                // toRecipient.get(i).
                toRecipientFlowLayout.addView(view, toRecipientFlowLayout.getChildCount() - 1);
            }
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                clearToRecipientFocus();
            }
        }
        /**
         * One index addresses both the view and the list. This only holds while chips are laid out
         * in list order with the edit field after them.
         */
        public void removeToRecipientAt(int index){
            toRecipientFlowLayout.removeViewAt(index);
            toRecipient.remove(index);
        }

        public void addCcRecipient(BaseContact[] baseContact,String action) {
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                if (ccRecipient.size() > 0) {
                    ccRecipient.clear();
                }
            }
            for(BaseContact basecontact : baseContact){
                if(!ccRecipient.contains(basecontact)){
                    ccRecipient.add(basecontact);
                }
            }
            addViewToccRecipient(ccRecipient,action);
        }
        private void addViewToccRecipient(List<BaseContact> ccRecipient,String action){
            ccRecipientFlowLayout.removeAllViewsInLayout();
            ccRecipientFlowLayout.addView(ccRecipientEditText);
            for(BaseContact basecontact: ccRecipient){
                final View view = layoutInflater.inflate(R.layout.item_compose_mail_selected_contact, ccRecipientFlowLayout, false);
                final TextView textview = (TextView) view.findViewById(R.id.selected_contact_name_btn);
                textview.setText(basecontact.getDisplayName());
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getChildViewIndex(MailComposeActivity.this.ccRecipientFlowLayout, view);
                        if (index >= 0) {
                            mSelectedItemView = view;
                            view.requestFocus();
                            SystemTool.showKeyboard(MailComposeActivity.this, view);
                            ViewTagSelectContactItemArg arg = new ViewTagSelectContactItemArg();
                            arg.email = basecontact.getEmail();
                            arg.indexInParent = index;
                            arg.mSelectContactType = SelectContactType.Cc;
                            mSelectedItemView.setTag(R.id.view_tag_key_select_contact_item, arg);
                            showFullMailInfoPopwin(view, basecontact.getEmail());
                        }
                    }
                });
                ccRecipientFlowLayout.addView(view, ccRecipientFlowLayout.getChildCount() - 1);
            }
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                clearCcRecipientFocus();
            }
        }
        public void removeCcRecipientAt(int index){
            ccRecipientFlowLayout.removeViewAt(index);
            ccRecipient.remove(index);
        }

        public void addBccRecipient(BaseContact[] baseContact,String action) {
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                if (bccRecipient.size() > 0) {
                    bccRecipient.clear();
                }
            }
            for(BaseContact basecontact : baseContact){
                if(!bccRecipient.contains(basecontact)){
                    bccRecipient.add(basecontact);
                }
            }
            addViewTobccRecipient(bccRecipient,action);


        }
        private void addViewTobccRecipient(List<BaseContact> bccRecipient,String action){
            bccRecipientFlowLayout.removeAllViewsInLayout();
            bccRecipientFlowLayout.addView(bccRecipientEditText);
            for(BaseContact basecontact: bccRecipient){
                final View view = layoutInflater.inflate(R.layout.item_compose_mail_selected_contact, bccRecipientFlowLayout, false);
                final TextView textview = (TextView) view.findViewById(R.id.selected_contact_name_btn);
                textview.setText(basecontact.getDisplayName());
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getChildViewIndex(MailComposeActivity.this.bccRecipientFlowLayout, view);
                        if (index >= 0) {
                            mSelectedItemView = view;
                            view.requestFocus();
                            SystemTool.showKeyboard(MailComposeActivity.this, view);
                            ViewTagSelectContactItemArg arg = new ViewTagSelectContactItemArg();
                            arg.email = basecontact.getEmail();
                            arg.indexInParent = index;
                            arg.mSelectContactType = SelectContactType.Bcc;
                            mSelectedItemView.setTag(R.id.view_tag_key_select_contact_item, arg);
                            showFullMailInfoPopwin(view, basecontact.getEmail());
                        }
                    }
                });
                bccRecipientFlowLayout.addView(view, bccRecipientFlowLayout.getChildCount() - 1);
            }
            if(action.equals(ADD_USER_FROM_CONTACT)) {
                clearBccRecipientFocus();
            }
        }


        public void removeBccRecipientAt(int index){
            bccRecipientFlowLayout.removeViewAt(index);
            bccRecipient.remove(index);

        }



        /**
         * Each row commits any valid pending address and collapses, in the order To, Cc, Bcc.
         */
        public void clearAllRecipientFocus(){
            clearToRecipientFocus();
            clearCcRecipientFocus();
            clearBccRecipientFocus();
        }

        /**
         * A valid address still typed in the field is committed before the row collapses into a
         * one-line summary.
         */
        public void clearToRecipientFocus() {
            String value = toRecipientEditText.getEditableText().toString();
            if(net.cynefen.ares.framework.util.StringUtils.isValidEmailAddress(value)) {
                recipientPrensenter.addToRecipient(value,null);
                toRecipientEditText.setText("");
            }
            toRecipientPlusImageView.setVisibility(View.GONE);
            toRecipientFlowLayout.setVisibility(View.GONE);
            toRecipientTextView.setText(getSelectedHint(toRecipient));
            toRecipientTextView.setVisibility(View.VISIBLE);
            // Switch to the short hint when the full one gets ellipsized.
            toRecipientTextView.post(new Runnable() {
                @Override
                public void run() {
                    // The layout is null until the text view has been laid out, so the check is
                    // skipped in that case.
                    Layout tempLayout = toRecipientTextView.getLayout();
                    if (tempLayout != null) {
                        int tempLineCnt = tempLayout.getLineCount();

                        if (tempLineCnt > 0) {
                            // An ellipsis on the last line means the full hint did not fit.
                            if (tempLayout.getEllipsisCount(tempLineCnt - 1) > 0) {
                                toRecipientTextView.setText(getShortSelectedHint(toRecipient));
                            }
                        }
                    }
                }
            });



        }
    }
}
