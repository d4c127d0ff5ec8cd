/*
 * Displays one contact's details, read from the "userBean" argument, as company, department,
 * position, work number, mobile, work fax and work phone. onCreateView finds every field's view
 * and then calls refresh, and onResume calls refresh again. Each refresh re-reads the argument and
 * fills only the fields that are not blank, leaving the rest as they were. The mobile number
 * becomes a tappable row that opens the phone dialer with that number filled in.
 */
package com.net.eyou.contactdata.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.model.UserEntity;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.MailChatApplication;
import net.cynefen.ares.framework.ui.fragment.RefreshableFragment;

import org.apache.commons.lang3.StringUtils;

public class ContactInfoFragment extends RefreshableFragment {
    /**
     * Argument key for the contact's email, read in onCreate into mContactEmail.
     */
    public static final String CONTACT_EMAIL = "contact_email";
    private View mContentView;
    private TextView mCompanyTextView, mDepartmentTextView, mPositionTextView;
    private TextView mAddressTextView, mOtherTextView;
    private TextView mNumberTextView, worknumber, workfax;
    private LinearLayout mCompanyLinearLayout, mDepartmentLinearLayout, mPositionLinearLayout, mAddressLinearLayout,
            mOtherLinearLayout, mPhoneLinearLayout, mNumberLinearLayout, faxLinearLayout, workphoneLinearLayout;
    private LayoutInflater mLayoutInflatrer;

    private String mContactEmail;
    private Account mAccount;
    private ContactManager mContactManager;
    private UserEntity userBean;


    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments Bundle.
        mContactEmail = getArguments().getString(CONTACT_EMAIL);
        userBean = (UserEntity) getArguments().getSerializable("userBean");
        mAccount = AccountManager.getInstance(MailChatApplication.getInstance()).getDefaultAccount();
        mContactManager = ContactManager.getInstance();

    }

    private int contactType = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflatrer = inflater;
        mContentView = inflater.inflate(R.layout.fragment_contact_info, container, false);
        mCompanyLinearLayout = mContentView.findViewById(R.id.layout_company);
        mCompanyTextView = mContentView.findViewById(R.id.textview_company);
        mDepartmentLinearLayout = mContentView.findViewById(R.id.layout_department);
        mDepartmentTextView = mContentView.findViewById(R.id.textview_department);
        mPositionLinearLayout = mContentView.findViewById(R.id.layout_position);
        mPositionTextView = mContentView.findViewById(R.id.textview_position);
        mAddressLinearLayout = mContentView.findViewById(R.id.layout_address);
        mAddressTextView = mContentView.findViewById(R.id.textview_address);
        mOtherLinearLayout = mContentView.findViewById(R.id.layout_other);
        mOtherTextView = mContentView.findViewById(R.id.textview_other);
        mPhoneLinearLayout = mContentView.findViewById(R.id.layout_phone);
        mNumberLinearLayout = mContentView.findViewById(R.id.layout_number);
        faxLinearLayout = mContentView.findViewById(R.id.layout_fax);
        workphoneLinearLayout = mContentView.findViewById(R.id.layout_workphone);
        mNumberTextView = mContentView.findViewById(R.id.textview_number);
        worknumber = mContentView.findViewById(R.id.textview_worknumber);
        workfax = mContentView.findViewById(R.id.textview_workfax);

        refresh();

        return mContentView;
    }

    private void callPhone(String number) {
        // ACTION_DIAL only opens the dialer with "tel:" plus the number filled in. The user still
        // has to place the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + number));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }


    @Override
    public void refresh() {
        // Re-reads the argument on every call, so the view always reflects the "userBean" passed
        // at creation. A missing bean leaves every field untouched.
        userBean = (UserEntity) getArguments().getSerializable("userBean");
        if (userBean != null) {
            // StringUtils.isBlank treats null, empty and whitespace-only values alike, so such
            // fields keep whatever text the layout already shows.
            if (!StringUtils.isBlank(userBean.getDn())) {
                mCompanyTextView.setText(userBean.getDn());
            }
            if (!StringUtils.isBlank(userBean.getOrg_name())) {
                mDepartmentTextView.setText(userBean.getOrg_name());
            }
            if (!StringUtils.isBlank(userBean.getRole())) {
                mPositionTextView.setText(userBean.getRole());
            }
            if (!StringUtils.isBlank(userBean.getWork_num())) {
                mNumberTextView.setText(userBean.getWork_num());
            }
            if (!StringUtils.isBlank(userBean.getMobile())) {
                // The list always holds exactly one number here, so one phone row is built.
                final List<String> numbers = new ArrayList<>();
                numbers.add(userBean.getMobile());
                // Removing old rows first keeps repeated refreshes, such as the one from each
                // onResume, from stacking duplicate phone rows.
                mPhoneLinearLayout.removeAllViews();
                if (numbers.size() > 0) {
                    mPhoneLinearLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater = mLayoutInflatrer;
                    for (final String number : numbers) {
                        // Inflated with the container as parent but not attached, so its layout
                        // params come from mPhoneLinearLayout. addView appends it at the end.
                        ViewGroup convertView = (ViewGroup) inflater.inflate(R.layout.item_contact_info_phone, mPhoneLinearLayout, false);
                        TextView mPhoneTextView = convertView.findViewById(R.id.textview_phone);
                        mPhoneTextView.setText(number);
                        mPhoneTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each row's listener captures its own final number, so tapping a
                                // row dials that row's number.
                                callPhone(number);
                            }
                        });
                        mPhoneLinearLayout.addView(convertView, mPhoneLinearLayout.getChildCount());
                    }
                }
            }
            if (!StringUtils.isBlank(userBean.getFax_work())) {
                workfax.setText(userBean.getFax_work());
            }
            if (!StringUtils.isBlank(userBean.getTel_work())) {
                worknumber.setText(userBean.getTel_work());
            }
        }
    }


}
