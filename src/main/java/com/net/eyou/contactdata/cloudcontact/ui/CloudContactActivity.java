/*
 * Hosts a CloudContactFragment that lists cloud contacts in one of two modes: browsing, with an
 * add button, or picking, with a confirm button that returns the picked emails and names to the
 * caller. The fragment reports the current entry type and path by broadcast, and
 * MyBroadcastReceiver stores them for the add button to read. Selection toggles arrive through
 * selectContactsbyCloud and change mSelectedContacts, which starts from the intent's preselected
 * arrays. Creating a file entry runs on a worker thread, whose outcome reaches the main thread
 * through handler as a "success" or "fail" string.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.model.UserEntity;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.util.InputDialog;
import net.cynefen.ares.framework.util.ToastUtil;

/**
 * Implements the fragment's selection callback so each checkbox toggle in the list reaches
 * mSelectedContacts.
 */
public class CloudContactActivity extends BaseActivity implements CloudContactFragment.SelectCallackListener {


    private AccountManager mAccountManager;
    private ImageView im_cloudlist_finish;
    private Account mAccount;
    private TextView cloudlist_textView_toolbar_sub_title;
    private FrameLayout cloudlist_fl;
    private CloudContactFragment cloudContactFragment;
    private ImageButton cloudlist_add;
    /**
     * Cloud_Type and Cloud_Path are written only by the broadcast receiver and stay null until the
     * first broadcast arrives.
     */
    private String Cloud_Type;
    private String Cloud_Path;
    /**
     * Insertion order here is the order of the returned email and name arrays.
     */
    private List<UserEntity> mSelectedContacts = new ArrayList<>();
    private TextView cloudlist_sure_tv;
    /**
     * The two preselected arrays are parallel: the name at index i belongs to the email at index
     * i.
     */
    private String[] preSelectedEmail;
    private String[] preSelectedName;
    public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_EMAIL = "arg_selected_contact_email";
    public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_NAME = "arg_selected_contact_NAME";
    public static final String BUNLDE_KEY_ARG_SELECTED_CONTACT_TYPE = "arg_selected_contact_TYPE";
    public static final String BUNLDE_KEY_RESULT_SELECTED_CONTACT_EMAIL = "result_selected_contact_email";
    public static final String BUNLDE_KEY_RESULT_SELECTED_CONTACT_NAME = "result_selected_contact_name";

    /**
     * True selects picking mode; false, the default, selects browsing mode.
     */
    private Boolean type=false;
    /**
     * Passes no extras, so the activity always opens in browsing mode this way.
     */
    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, CloudContactActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_cloudlist;
    }

    @Override
    public void initView() {
        im_cloudlist_finish = findViewById(R.id.im_cloudlist_finish);
        cloudlist_textView_toolbar_sub_title = findViewById(R.id.cloudlist_textView_toolbar_sub_title);
        cloudlist_add = findViewById(R.id.cloudlist_add);
        cloudlist_fl = findViewById(R.id.cloudlist_fl);
        cloudlist_sure_tv = findViewById(R.id.cloudlist_sure_tv);
    }

    @Override
    public void initData() {
        mAccountManager = AccountManager.getInstance(this);
        // The default account supplies the WebDAV base URL for every create request below.
        mAccount = mAccountManager.getDefaultAccount();

        preSelectedEmail = getIntent().getStringArrayExtra(BUNLDE_KEY_ARG_SELECTED_CONTACT_EMAIL);
        preSelectedName = getIntent().getStringArrayExtra(BUNLDE_KEY_ARG_SELECTED_CONTACT_NAME);
        type = getIntent().getBooleanExtra(BUNLDE_KEY_ARG_SELECTED_CONTACT_TYPE,false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CloudContactFragment.CLOUDFRAFMENTWITHDATA);
        // Passing "net.cynefen.disksend" as the broadcast permission means only senders holding
        // that permission are delivered here.
        registerReceiver(broadcastReceiver, filter,"net.cynefen.disksend",null);
        // Each name is paired with preSelectedEmail[i], so the email array must hold at least as
        // many entries as the name array.
        if (preSelectedName != null) {
            for (int i = 0; i < preSelectedName.length; i++) {
                UserEntity v = new UserEntity();
                v.setRn(preSelectedName[i]);
                v.setEmail(preSelectedEmail[i]);
                v.setSelected(true);
                mSelectedContacts.add(v);
            }
        }
        cloudContactFragment = new CloudContactFragment();
        if (type) {
            cloudContactFragment.setSelectable(true);
            // Arrays.asList needs a non-null array, so picking mode requires the email extra to be
            // present.
            cloudContactFragment.setPreSelectMails(Arrays.asList(preSelectedEmail));
        } else {
            cloudContactFragment.setSelectable(false);
        }
        // commitNow attaches the fragment synchronously, before this method returns.
        getSupportFragmentManager().beginTransaction().add(R.id.cloudlist_fl, cloudContactFragment).commitNow();
        if (type) {
            cloudlist_sure_tv.setVisibility(View.VISIBLE);
            cloudlist_add.setVisibility(View.GONE);
        } else {
            cloudlist_sure_tv.setVisibility(View.GONE);
            cloudlist_add.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setListener() {
        im_cloudlist_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cloudlist_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a type from the fragment the button only writes a debug log.
                if (Cloud_Type != null && !"".equals(Cloud_Type)) {
                    if (Cloud_Type.equals("file")) {
                        new InputDialog.Builder(CloudContactActivity.this)
                                .setTitle(R.string.createfodler_tip_name)
                                .setHint(R.string.createfodler_tip_name)
                                // 确定按钮文本
                                .setConfirm(getString(R.string.sure))
                                .setCancel(getString(R.string.ac_cancel))
                                .setListener(new InputDialog.OnListener() {

                                    @Override
                                    public void onConfirm(Dialog dialog, String content) {
                                        // Empty or null input shows the name hint as a toast and
                                        // creates nothing.
                                        if (!"".equals(content) && content != null) {
                                            // The limit counts encoded bytes, not characters: on
                                            // Android's UTF-8 default, 50 Chinese characters take
                                            // 150 bytes and are rejected, while 128 ASCII
                                            // characters pass.
                                            if (content.getBytes().length > 128) {
                                                ToastUtil.showToast(CloudContactActivity.this, R.string.file_namebigsize);
                                            } else {
                                                // The WebDAV request does network I/O, which Android
                                                // forbids on the main thread, so it runs here and
                                                // reports back through handler.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The target is plain concatenation of base URL,
                                                            // path and typed name with no separator added, so
                                                            // any slash must come from Cloud_Path.
                                                            ProtocolWebDAV.getInstance().addfile(mAccount, ProtocolWebDAV.getBaseUrl(mAccount) + Cloud_Path + content);
                                                            Message message = new Message();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("value", "success");
                                                            message.setData(bundle);
                                                            handler.sendMessage(message);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            Log.e("CloudContactActivity", e.toString());
                                                            Message message = new Message();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("value", "fail");
                                                            message.setData(bundle);
                                                            handler.sendMessage(message);
                                                        }
                                                    }
                                                }).start();

                                            }
                                        } else {
                                            ToastUtil.showToast(CloudContactActivity.this, R.string.createfodler_tip_name);
                                        }
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else if (Cloud_Type.equals("user")) {
                        // For contact entries the editor screen receives the folder URL and does
                        // the creation itself.
                        CreateAndEditUserActivity.actionCreateContact(CloudContactActivity.this, ProtocolWebDAV.getBaseUrl(mAccount) + Cloud_Path);
                    }
                } else {
                    Log.d("111111111", "1111111111");
                }

            }
        });
        cloudlist_sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both result arrays are built from mSelectedContacts in the same order, so their
                // indexes line up.
                intent.putExtra(BUNLDE_KEY_RESULT_SELECTED_CONTACT_EMAIL, toSelectedContactsEmail());
                intent.putExtra(BUNLDE_KEY_RESULT_SELECTED_CONTACT_NAME, toSelectedContactsName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * @return Array of the selected contacts' emails.
     */

    public String[] toSelectedContactsEmail() {
        // Builds the array in list order; an empty selection gives a zero-length array, not null.
        final int count = mSelectedContacts.size();
        final String[] emails = new String[count];
        for (int i = 0; i < count; i++) {
            emails[i] = mSelectedContacts.get(i).getEmail();
        }
        return emails;
    }

    private String[] toSelectedContactsName() {
        final int count = mSelectedContacts.size();
        final String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = mSelectedContacts.get(i).getRn();
        }
        return names;
    }

    /**
     * Receives the fragment's broadcast carrying the current entry type and path.
     */
    BroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();
    public class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (CloudContactFragment.CLOUDFRAFMENTWITHDATA.equals(intent.getAction())){
                // Each broadcast overwrites both fields, so a later broadcast replaces the values
                // the add button uses.
                Cloud_Type = intent.getStringExtra("Cloud_contct_type");
                Cloud_Path = intent.getStringExtra("Cloud_contct");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, for instance when
        // initData did not run, and that exception is swallowed so super.onDestroy still runs.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * show toasts.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String value = msg.getData().getString("value");
            // The worker thread sends only "success" or "fail"; a message without that key would
            // make value null and throw here.
            if (value.equals("success")) {
                //成功
                ToastUtil.showToast(CloudContactActivity.this, getString(R.string.contact_create_suc));

                // On success, ADD_FILE is broadcast so that receivers of that action learn a new
                // entry exists.
                Intent intent = new Intent(CloudContactFragment.ADD_FILE);
                sendBroadcast(intent);
            } else if (value.equals("fail")) {
                //失败
                ToastUtil.showToast(CloudContactActivity.this, getString(R.string.contact_create_ful));
            }
        }
    };

    /**
     * A selected entity is appended without a duplicate check, so selecting one email twice keeps
     * two entries.
     */
    @Override
    public void selectContactsbyCloud(UserEntity userEntity) {
        if(userEntity.isSelected()){
            mSelectedContacts.add(userEntity);
        }else{
            // Deselection removes every stored entry whose email matches, comparing by email
            // rather than object identity, so stored entries need non-null emails.
            Iterator<UserEntity> userIterator = mSelectedContacts.listIterator();
            while(userIterator.hasNext()) {
                UserEntity user = userIterator.next();
                if(user.getEmail().equals(userEntity.getEmail())) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that List.remove would raise mid-loop.
                    userIterator.remove();
                }
            }
        }
    }
}
