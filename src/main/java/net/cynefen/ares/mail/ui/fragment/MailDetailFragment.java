/*
 * Shows one mail at a time and keeps it in step with MailManager: loadNewMail makes a mail
 * current, resolves its folder, draws what the mail already holds and then asks MailManager to
 * load it, redrawing from the callbacks on the UI thread. The account, folder and mail fields are
 * shared by every action, so reply, move, delete and mark-read all act on whatever loadNewMail or
 * a finished load last set. Every callback goes through runOnUi, which drops a result meant for a
 * mail that is no longer shown. Move and delete close the screen on success through
 * CloseOnSuccess.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.mars.xlog.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cynefen.ares.framework.MailChatException;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailAddress;
import net.cynefen.ares.mail.model.MailAttachment;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailDetailActivity;
import net.cynefen.ares.mail.ui.view.AttachmentView;
import net.cynefen.ares.mail.ui.view.MessageWebView;
import net.cynefen.ares.mail.util.HtmlConverter;

import org.apache.commons.lang3.StringUtils;

/**
 * Body of the mail detail screen: header, HTML body, attachment cards and the reply, reply-all,
 * forward, move and delete actions for the mail that MailManager holds as current. Argument
 * "isjoin" is true when the mail was opened from the mail list, whose current folder is the
 * mail's folder; otherwise (a contact's mails) the folder is looked up from the mail.
 */
public class MailDetailFragment extends Fragment {

    private static final String TAG = "MailDetailFragment";
    /**
     * withPrefix checks the prefix without its trailing space, so a subject such as "RE:Hello" is
     * left as it is rather than getting a second prefix.
     */
    private static final String REPLY_PREFIX = "Re: ";
    private static final String FORWARD_PREFIX = "Fwd: ";

    private MailManager mMailManager;
    private MailAccount mMailAccount;
    /**
     * Folder of the shown mail, or null when it could not be resolved; move, delete and the load
     * itself check for null before using it.
     */
    private MailFolder mMailFolder;
    /**
     * Replaced by the loaded version on success, and compared by id in runOnUi to tell whether a
     * callback still belongs to the shown mail.
     */
    private Mail mMail;
    private boolean isjoin;

    private TextView mSubjectTextView;
    private TextView mFromTextView;
    private TextView mRecipientTextView;
    private TextView mDateTextView;
    private View mLoadingView;
    private MessageWebView mContentWebView;
    private LinearLayout mAttachmentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_detail, container, false);
        // With no arguments this stays false, so the folder is looked up from the mail rather than
        // taken from MailManager's current folder.
        isjoin = getArguments() != null && getArguments().getBoolean("isjoin", false);
        mMailManager = MailManager.getInstance(getActivity());
        // Read once per view; every load, flag change, move and delete below uses this account
        // even if MailManager switches later.
        mMailAccount = mMailManager.getCurrentAccount();

        mSubjectTextView = view.findViewById(R.id.subject_tv);
        mFromTextView = view.findViewById(R.id.from_tv);
        mRecipientTextView = view.findViewById(R.id.recipient_tv);
        mDateTextView = view.findViewById(R.id.date_tv);
        mLoadingView = view.findViewById(R.id.loading_pb);
        mContentWebView = view.findViewById(R.id.content_wv);
        mAttachmentContainer = view.findViewById(R.id.attachment_container_ll);

        view.findViewById(R.id.reply_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compose(Mail.Type.REPLY);
            }
        });
        view.findViewById(R.id.reply_all_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compose(Mail.Type.REPLY_ALL);
            }
        });
        view.findViewById(R.id.forward_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compose(Mail.Type.FORWARD);
            }
        });
        view.findViewById(R.id.move_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder stays null when the lookup in loadNewMail failed; there is then no
                // origin folder to move from.
                if (mMailFolder == null) {
                    ToastUtil.showToast(getActivity(), R.string.mc_error_move_mail_failed);
                    return;
                }
                // The activity hands this id on to the folder picker as the origin folder, which
                // the picker leaves out of its list.
                ((MailDetailActivity) getActivity()).actionSelectFolder(mMailFolder.getId());
            }
        });
        view.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMail();
            }
        });

        // The first mail shown is whatever MailManager holds as current when the view is built.
        loadNewMail(mMailManager.getCurrentMail());
        return view;
    }

    /**
     * Shows another mail in place, for the previous and next buttons of the activity.
     */
    public void loadNewMail(Mail mail) {
        mMail = mail;
        // Made current before anything else so other screens and the activity see the mail now
        // being shown.
        mMailManager.setCurrentMail(mail);
        mMailFolder = mMailManager.getCurrentFolder();
        // When opened from the list, the current folder already is the mail's folder; otherwise
        // MailManager resolves it and a failure leaves the folder null.
        if (!isjoin) {
            try {
                mMailFolder = mMailManager.getFolder(mMailAccount, mail);
            } catch (MailChatException e) {
                Log.e(TAG, "folder of mail " + mail.getId() + " not found: " + e.getMessage());
                mMailFolder = null;
            }
        }
        // The host must be a MailDetailActivity; the cast fails on any other activity.
        MailDetailActivity activity = (MailDetailActivity) getActivity();
        activity.updateMailViewIndicator(mail);
        activity.updateToolbar(mMailFolder != null ? mMailFolder.getName() : "", mMailAccount.getEmail());
        // Draws the fields the mail already holds, so the screen is filled even when the folder is
        // missing and no load follows.
        showMail(mail);
        // Without a folder there is nothing to load from, so the mail stays as drawn and only the
        // error is shown.
        if (mMailFolder == null) {
            ToastUtil.showToast(getActivity(), R.string.mc_error_load_mail_failed);
            return;
        }

        mLoadingView.setVisibility(View.VISIBLE);
        mMailManager.loadMail(mMailAccount, mMailFolder, mail, false, new MailUpdateCallback<Mail>() {
            @Override
            public void onRefresh(final Mail result) {
                // An interim version is drawn but the loading indicator stays up until success or
                // failure.
                runOnUi(result, new Runnable() {
                    @Override
                    public void run() {
                        showMail(result);
                    }
                });
            }

            @Override
            public void onUpdate(int progress) {
                // Progress of the download is not shown beyond the loading indicator.
            }

            @Override
            public void onSuccess(final Mail result) {
                runOnUi(result, new Runnable() {
                    @Override
                    public void run() {
                        // Stored before drawing so later replies, moves and deletes use the fully
                        // loaded mail.
                        mMail = result;
                        mMailManager.setCurrentMail(result);
                        mLoadingView.setVisibility(View.GONE);
                        showMail(result);
                        // Marking read waits for a successful load, so a mail that failed to load
                        // keeps its unread flag.
                        markRead(result);
                    }
                });
            }

            @Override
            public void onFailure(String code, String desc) {
                // The original mail is passed because no result exists; its id still matches mMail
                // unless another mail was loaded meanwhile.
                runOnUi(mail, new Runnable() {
                    @Override
                    public void run() {
                        mLoadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(getActivity(), R.string.mc_error_load_mail_failed);
                    }
                });
            }
        });
    }

    /**
     * Result of the folder picker: moves the mail into the chosen folder and closes the screen.
     */
    public void handleSelectFolderResult(int resultCode, long folderId) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The target folder is looked up in the folder drawer's tree; without a live drawer the id
        // cannot be resolved and the move fails with a toast.
        MailFolder newFolder = FolderListFragment.sInstance == null ? null
                : FolderListFragment.sInstance.getFolderById(folderId);
        // Both ends are needed: the chosen folder and the folder the mail now sits in.
        if (newFolder == null || mMailFolder == null) {
            ToastUtil.showToast(getActivity(), R.string.mc_error_move_mail_failed);
            return;
        }
        // On success CloseOnSuccess finishes the activity; on failure it shows this message
        // followed by the server's description.
        mMailManager.moveMails(mMailAccount, mMailFolder, Collections.singletonList(mMail), newFolder, new CloseOnSuccess(R.string.mc_error_move_mail_failed));
    }

    private void deleteMail() {
        if (mMailFolder == null) {
            ToastUtil.showToast(getActivity(), R.string.mc_error_delete_mail_failed);
            return;
        }
        // Only a mail already in the trash is removed for good; elsewhere it goes to the trash.
        boolean delOnServer = mMailFolder.getType() == MailFolder.Type.TRASH;
        mMailManager.deleteMails(mMailAccount, mMailFolder, Collections.singletonList(mMail), delOnServer, new CloseOnSuccess(R.string.mc_error_delete_mail_failed));
    }

    private void markRead(Mail mail) {
        if (mail.isUnread()) {
            // Clears the UNREAD flag; no callback is passed, so the outcome is not reported here.
            mMailManager.setMailsFlag(mMailAccount, mMailFolder, Collections.singletonList(mail), Mail.Flag.UNREAD, false, null);
        }
    }

    private void showMail(Mail mail) {
        mSubjectTextView.setText(mail.getSubject());
        mFromTextView.setText(mMailManager.getContactString(mMailAccount, mail.getFrom()));
        // To and Cc are shown together in one line; either list may be null and is then skipped.
        List<MailAddress> recipients = new ArrayList<>();
        addAll(recipients, mail.getTo());
        addAll(recipients, mail.getCc());
        mRecipientTextView.setText(mMailManager.getContactString(mMailAccount, recipients));
        // A mail without a date shows an empty field; otherwise the device's default locale format
        // is used.
        mDateTextView.setText(mail.getDate() == null ? "" : DateFormat.getDateTimeInstance().format(mail.getDate()));

        String html = mail.getHtml();
        // Blank HTML falls back to the plain text turned into HTML; a null plain body becomes an
        // empty page.
        if (StringUtils.isBlank(html)) {
            html = HtmlConverter.textToHtml(StringUtils.defaultString(mail.getPlain()));
        }
        mContentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // Cleared first because showMail runs several times for one mail (interim and final
        // versions) and for each new mail.
        mAttachmentContainer.removeAllViews();
        if (mail.getAttachments() != null) {
            for (MailAttachment attachment : mail.getAttachments()) {
                if (!attachment.isInline()) {
                    mAttachmentContainer.addView(new AttachmentView(getActivity(), attachment));
                }
            }
        }
        // Hidden when every attachment is inline or there are none.
        mAttachmentContainer.setVisibility(mAttachmentContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the compose screen quoting this mail. A reply goes to the sender, a reply-all also to
     * the other recipients except this account; a forward takes the mail's attachments along.
     */
    private void compose(Mail.Type type) {
        String own = mMailAccount.getEmail();
        List<String> to = new ArrayList<>();
        List<String> cc = new ArrayList<>();
        // Stays null unless a forward has at least one non-inline attachment.
        long[] quotedAttIds = null;
        // A null subject becomes empty, so a reply to it reads "Re: ".
        String subject = StringUtils.defaultString(mMail.getSubject());
        if (type == Mail.Type.FORWARD) {
            subject = withPrefix(FORWARD_PREFIX, subject);
            List<Long> ids = new ArrayList<>();
            if (mMail.getAttachments() != null) {
                for (MailAttachment attachment : mMail.getAttachments()) {
                    if (!attachment.isInline()) {
                        ids.add(attachment.getId());
                    }
                }
            }
            // With no forwardable attachments the array stays null rather than being empty.
            if (!ids.isEmpty()) {
                quotedAttIds = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    quotedAttIds[i] = ids.get(i);
                }
            }
        } else {
            subject = withPrefix(REPLY_PREFIX, subject);
            // No exception is given for the sender, so replying to one's own mail still addresses
            // oneself.
            addAddresses(to, mMail.getFrom(), null);
            if (type == Mail.Type.REPLY_ALL) {
                // For reply-all this account's address is left out of To and Cc, compared without
                // case. Example: From a@x, To me@x and b@x, Cc c@x, for account me@x, gives To
                // a@x, b@x and Cc c@x.
                addAddresses(to, mMail.getTo(), own);
                addAddresses(cc, mMail.getCc(), own);
            }
        }
        MailComposeActivity.actionStart(getActivity(), -1, type, to.toArray(new String[0]), cc.toArray(new String[0]), null,
                subject, null, mMailAccount.getSignature(), null, mMail.getId(), quotedAttIds);
    }

    private static String withPrefix(String prefix, String subject) {
        return StringUtils.startsWithIgnoreCase(subject, prefix.trim()) ? subject : prefix + subject;
    }

    private static void addAddresses(List<String> target, List<MailAddress> addresses, String except) {
        if (addresses == null) {
            return;
        }
        for (MailAddress address : addresses) {
            String email = address.getAddress();
            // Blank addresses and repeats are skipped; the repeat check compares with case, the
            // exception without.
            if (StringUtils.isNotBlank(email) && !email.equalsIgnoreCase(except) && !target.contains(email)) {
                target.add(email);
            }
        }
    }

    private static void addAll(List<MailAddress> target, List<MailAddress> addresses) {
        if (addresses != null) {
            target.addAll(addresses);
        }
    }

    /**
     * Runs on the UI thread while the fragment still shows the given mail.
     */
    private void runOnUi(final Mail mail, final Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, when the callback actually runs: if the fragment was
                // detached or the previous and next buttons switched to another mail in the
                // meantime, the work is dropped.
                if (isAdded() && mail != null && mMail != null && mail.getId() == mMail.getId()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Closes the detail screen when a move or delete succeeded, or shows the failure.
     */
    private class CloseOnSuccess implements MailActionCallback<Void> {
        /**
         * String resource id of the failure text.
         */
        private final int mFailureMessage;

        CloseOnSuccess(int failureMessage) {
            mFailureMessage = failureMessage;
        }

        @Override
        public void onSuccess(Void result) {
            runOnUi(mMail, new Runnable() {
                @Override
                public void run() {
                    // Runs only while the fragment is attached and still shows the same mail, as
                    // runOnUi checks.
                    getActivity().finish();
                }
            });
        }

        @Override
        public void onFailure(final String code, final String desc) {
            runOnUi(mMail, new Runnable() {
                @Override
                public void run() {
                    // The server's description is appended directly to the localized failure text.
                    ToastUtil.showToast(getActivity(), getString(mFailureMessage) + desc);
                }
            });
        }
    }
}
