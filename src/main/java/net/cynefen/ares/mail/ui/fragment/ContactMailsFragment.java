/*
 * Shows the current account's mails that match one contact email address, read from the fragment
 * arguments under CONTACT_EMAIL. onCreate must run first to load the address, the MailManager and
 * the account. onCreateView then builds the list and starts an asynchronous search with this
 * fragment as the callback. The callbacks move to the UI thread and either fill the adapter or
 * show a toast. refresh repeats the same search.
 */
package net.cynefen.ares.mail.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.ui.fragment.RefreshableFragment;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.MailActionCallback;
import net.cynefen.ares.mail.model.Mail;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.ui.adapter.ContactMailAdapter;
import net.cynefen.ares.mail.ui.bean.MailListItem;
import net.cynefen.ares.mail.util.MailHelper;

import org.apache.commons.lang3.StringUtils;

public class ContactMailsFragment extends RefreshableFragment implements MailActionCallback<List<Mail>> {
    public static final String CONTACT_EMAIL = "contact_email";
    private RecyclerView mRecyclerView;
    private ContactMailAdapter mContactMailAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mContentView;
    private String mContactEmail;
    private MailManager mMailManager;
    private MailAccount mMailAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with a bundle, since getArguments returns null otherwise
        // and this call would throw.
        mContactEmail = getArguments().getString(CONTACT_EMAIL);
        mMailManager = MailManager.getInstance(MailChatApplication.getInstance());
        mMailAccount = mMailManager.getCurrentAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no address or no current account, null is returned, so the fragment has no view and
        // no search starts.
        if (!StringUtils.isEmpty(mContactEmail) && mMailAccount != null) {
            mContentView = inflater.inflate(R.layout.fragment_contact_mail, container, false);
            mRecyclerView = mContentView.findViewById(R.id.contact_mail_rv);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mContactMailAdapter = new ContactMailAdapter(getActivity());
            mRecyclerView.setAdapter(mContactMailAdapter);
            // The search starts only after the adapter is set, because onSuccess writes straight
            // into mContactMailAdapter.
            mMailManager.searchMails(mMailAccount, mContactEmail, this);
            return mContentView;
        }
        return null;
    }

    @Override
    public void onSuccess(final List<Mail> data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Conversion runs on the UI thread inside the posted runnable. The whole list is
                // then replaced and redrawn.
                List<MailListItem> mailItems = MailHelper.mailsToListItems(data);
                mContactMailAdapter.setData(mailItems);
                mContactMailAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFailure(final String errorCode, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Shows msg, falling back to errorCode when msg is null or empty. For example, msg
                // null with errorCode E1 shows E1.
                Toast.makeText(MailChatApplication.getInstance(),
                        StringUtils.defaultIfEmpty(msg, errorCode), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void runOnUIThread(Runnable runnable) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so results that arrive after detachment are dropped
        // without notice.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void refresh() {
        // Reuses the address and account loaded in onCreate, so the account is not read again on
        // refresh.
        mMailManager.searchMails(mMailAccount, mContactEmail, this);
    }
}
