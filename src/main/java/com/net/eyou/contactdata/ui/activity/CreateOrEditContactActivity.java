/*
 * Lets the user create a new contact or edit an existing one, picking the mode from the launching
 * Intent. onCreate reads the mode first, then initView binds the views and sets labels and
 * validation for that mode, then initData builds or loads the ContactInfoWrapper kept in mContact
 * and fills the form. When the confirm button is tapped, onClick copies the form into mContact and
 * passes it to ContactManager. ContactManager reports the result through the add, update and
 * delete callback methods this class implements. Phone numbers are rows inflated at run time into
 * mPhonesLinearLayout.
 */
package com.net.eyou.contactdata.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.business.ContactManager;
import com.net.eyou.contactdata.business.callback.AddNewContactCallback;
import com.net.eyou.contactdata.business.callback.DeleteContactCallback;
import com.net.eyou.contactdata.business.callback.UpdateContactCallback;
import com.net.eyou.contactdata.model.ContactInfo;
import com.net.eyou.contactdata.model.ContactInfoWrapper;
import com.net.eyou.contactdata.model.ContactRemarkInfo;
import com.net.eyou.contactdata.ui.view.maildialog.MailDialog;
import com.net.eyou.contactdata.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.util.ToastUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建/编辑联系人页面
 */
public class CreateOrEditContactActivity extends BaseSwipeBackActivity implements View.OnClickListener, AddNewContactCallback, UpdateContactCallback,
        DeleteContactCallback {

    /**
     * 本页面intent传递参数 key
     */
    //操作模式
    public static final String EXTRA_OPERATION_MODE = "operatgion_mode";
    //传递联系人邮箱
    public static final String EXTRA_CONTACT_EMAIL = "contact_email";
    //本页面操作模式：创建联系人、编辑联系人
    public enum OperationMode {
        /**
         * In CREATE the name and email are required and checked, and they are written into the
         * contact's own info; in MODIFY the email box is locked and the typed name is stored as a
         * remark name.
         */
        CREATE,        //创建联系人，即对不存在的联系人添加
        MODIFY        //在此模式下进入本页面，需要一个传递过来的联系人邮箱参数
    }

    //本页面操作模式，依据传递过来的模式参数,设置为CREATE, MODIFY
    private OperationMode mMode;
    //联系人
    private ContactInfoWrapper mContact;
    //邮箱布局
    private RelativeLayout mSetEmailRelativeLayout;
    //姓名输入
    private EditText mSetNameEditText;
    //姓名标签
    private TextView mNameLabelTextView;
    //电话 动态
    private LinearLayout mPhonesLinearLayout;
    //添加电话按钮
    private LinearLayout mAddPhoneLinearLayout;
    //邮箱输入
    private EditText mSetEmailEditText;
    //公司输入
    private EditText mSetCompanyEditText;
    //部门输入
    private EditText mSetDepartmentEditText;
    //职位输入
    private EditText mSetPositionEditText;
    //地址输入
    private EditText mSetAddressEditText;
    //其他信息
    private EditText mSetOtherEditText;
    //确定按钮
    private TextView mSureButton;
    //标题栏
    private TextView mTitleTextView;
    //姓名后星号标识
    private TextView mNameStarHintTextView;
    //删除联系人按钮
    private Button mDeleteContactButton;
    //是否重要联系人复选框
    private CheckBox mSetImportantCheckBox;
    /**
     * Optional in the layout: initView only wires its back arrow when it is found.
     */
    private Toolbar toolbar;
    //传进来的需要删除的联系人的 邮箱
    private String mEmail;
    //操作联系人管理器
    private ContactManager mContactManager;
    /**
     * Default account from AccountManager, passed to every ContactManager call made here.
     */
    private Account account;
    private AccountManager accountManager;
    /**
     * 跳转到创建联系人界面
     *
     * @param activity
     */
    public static void actionCreateContact(Activity activity) {
        Intent intent = new Intent(activity, CreateOrEditContactActivity.class);
        // The enum travels as a Serializable extra and is read back with getSerializableExtra in
        // onCreate; no email extra is added, so mEmail stays null in this mode.
        intent.putExtra(EXTRA_OPERATION_MODE, OperationMode.CREATE);
        activity.startActivity(intent);
    }

    /**
     * 跳转到编辑联系人界面
     *
     * @param activity
     */
    public static void actionModifyContact(Activity activity, String email) {
        Intent intent = new Intent(activity, CreateOrEditContactActivity.class);
        intent.putExtra(EXTRA_OPERATION_MODE, OperationMode.MODIFY);
        // This email is both the lookup key initData uses to load the contact and the key the
        // delete dialog passes to ContactManager.
        intent.putExtra(EXTRA_CONTACT_EMAIL, email);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_or_edit_contact);
        setSwipeBack();
        // Read before initView and initData because both branch on mMode by calling equals on it,
        // so every launch must carry this extra.
        mMode = (OperationMode) getIntent().getSerializableExtra(EXTRA_OPERATION_MODE);
        // initView must run before initData, since initData writes into the EditTexts that
        // initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Splits a comma-joined string into numbers: "123,456" gives ["123", "456"], "123" gives
     * ["123"], and a blank or null input gives an empty list; String.split drops trailing empties,
     * so "123," gives ["123"].
     */
    private List<String> toPhoneList(String phones){
        List<String> phoneLst = new ArrayList<>();
        if(StringUtils.isBlank(phones)) return phoneLst;
        if(phones.contains(",")){
            String[] phoneArr = phones.split(",");
            for(String phone: phoneArr) {
                phoneLst.add(phone);
            }
        }else{
            phoneLst.add(phones);
        }
        return phoneLst;
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Managers and the account are fetched here rather than in onCreate, so they exist before
        // either mode branch below uses them.
        accountManager = AccountManager.getInstance(this);
        mContactManager = ContactManager.getInstance();
        account = accountManager.getDefaultAccount();
        //得到从上一个页面传过来的数据
        mEmail = getIntent().getStringExtra(EXTRA_CONTACT_EMAIL);

        // A fresh wrapper with empty contact and remark objects, so onClick can set fields on both
        // without creating them.
        if (mMode.equals(OperationMode.CREATE)) {
            mContact = new ContactInfoWrapper();
            ContactInfo contactInfo = new ContactInfo();
            ContactRemarkInfo remarkInfo = new ContactRemarkInfo();
            mContact.contactInfo = contactInfo;
            mContact.remarkInfo = remarkInfo;
        } else if (mMode.equals(OperationMode.MODIFY)) {//编辑联系人模式
            //获取联系人
            mContact = mContactManager.getContact(mEmail, true, account);
            mContact.contactInfo.isEISContact();
            ContactRemarkInfo remarkInfo = mContact.remarkInfo;
            //设置邮箱
            mSetEmailEditText.setText(mContact.contactInfo.getEmail());
            //设置名字
            mSetNameEditText.setText(mContact.getShowName());
            // Each stored number becomes its own editable row; addInputPhoneRow also refreshes the
            // add-phone entry after every row.
            List<String> phones = ContactInfoWrapper.phoneStringToList(remarkInfo.getPhones());
            if (phones != null && phones.size() > 0) {
                for (String phone : phones) {
                    addInputPhoneRow(phone);
                }
            }
            //键盘输入焦点放在名字编辑框
            mSetNameEditText.requestFocus();
            //设置公司
            mSetCompanyEditText.setText(remarkInfo.getCompany());
            //设置部门
            mSetDepartmentEditText.setText(remarkInfo.getDepartment());
            //设置职位
            mSetPositionEditText.setText(remarkInfo.getPosition());
            //设置地址
            mSetAddressEditText.setText(remarkInfo.getAddress());
            //设置其他
            mSetOtherEditText.setText(remarkInfo.getOthers());
            //设置是否为重要联系人的 复选框
            if (remarkInfo != null && remarkInfo.isImportant()) {
                // Ticked only when the remark exists and is marked important; every other case
                // leaves the box clear.
                mSetImportantCheckBox.setChecked(true);
            } else {
                mSetImportantCheckBox.setChecked(false);
            }
        }
    }

    /**
     * 根据输入框的多少，控制添加电话的提示是否显示
     */
    public void updateAddPhoneHint() {
        // The add-phone entry stays visible only below the cap: with 4 rows it shows, adding the
        // fifth hides it, and deleting any row shows it again.
        if (mPhonesLinearLayout.getChildCount() < maxPhoneNumber) {
            mAddPhoneLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mAddPhoneLinearLayout.setVisibility(View.GONE);
        }
    }

    //电话输入行的最大数量
    private static final int maxPhoneNumber = 5;

    @Override
    public void onClick(View v) {
        // The three click targets registered in initView are told apart by identity; the checks
        // are not exclusive, but a view matches only one of them.
        if (v == mSureButton) {
            //姓名编辑框值
            String name = mSetNameEditText.getText().toString().trim();
            //邮箱编辑框值
            String email = mSetEmailEditText.getText().toString().trim();
            //公司编辑框值
            String company = mSetCompanyEditText.getText().toString().trim();
            //部门编辑框值
            String department = mSetDepartmentEditText.getText().toString().trim();
            //职位编辑框值
            String position = mSetPositionEditText.getText().toString().trim();
            //地址编辑框值
            String address = mSetAddressEditText.getText().toString().trim();
            //其他编辑框值
            String others = mSetOtherEditText.getText().toString();
            //重要联系人组件是否被选择
            boolean isImportant = mSetImportantCheckBox.isChecked();
            // Both fields are checked before returning, so both errors appear in one pass. The
            // focus moves on the way also trigger the blur validators set in initView.
            if (mMode == OperationMode.CREATE) {
                //对姓名和邮箱不为空的判断
                boolean nameOK = true;
                boolean emailOK = true;
                //姓名输入聚焦在姓名输入框
                mSetNameEditText.requestFocus();
                if (StringUtils.isBlank(name)) {
                    mSetNameEditText.setError(getString(R.string.must_set_contact_name));
                    nameOK = false;
                }
                //邮箱输入聚焦在邮箱输入框
                mSetEmailEditText.requestFocus();
                if (StringUtils.isBlank(email)) {
                    mSetEmailEditText.setError(getString(R.string.must_set_email));
                    emailOK = false;
                } else if (!StringUtil.isValidEmailAddress(email)) {
                    mSetEmailEditText.setError(getString(R.string.contact_email_error));
                    emailOK = false;
                }
                // Final focus lands on the first field that failed, with name checked before
                // email.
                if (!nameOK) {
                    //姓名输入聚焦在姓名输入框
                    mSetNameEditText.requestFocus();
                } else if (!emailOK) {
                    //邮箱输入聚焦在邮箱输入框
                    mSetEmailEditText.requestFocus();
                }
                // Nothing in mContact has been changed yet, so returning here leaves the contact
                // as it was.
                if (!nameOK || !emailOK)
                    return;
                ContactInfo contactInfo = mContact.contactInfo;
                contactInfo.setName(name);
                contactInfo.setEmail(email.toLowerCase());
            }
            // The remark fields are written in both modes; only CREATE also sets the name and
            // email on contactInfo.
            ContactRemarkInfo remarkInfo = mContact.remarkInfo;
            //修改联系人姓名
            if (mMode == OperationMode.MODIFY) {//模式是编辑，则设置联系人的名字
                // In MODIFY the name is not checked, so a blank entry is saved as a blank remark
                // name.
                remarkInfo.setName(name);
            }
            //设置企业名
            remarkInfo.setCompany(company);
            //设置部门
            remarkInfo.setDepartment(department);
            //设置职位
            remarkInfo.setPosition(position);
            //设置地址
            remarkInfo.setAddress(address);
            //设置其他
            remarkInfo.setOthers(others);
            //设置是否为重要联系人
            remarkInfo.setImportant(isImportant);
            //清空所有电话，重新设置
            remarkInfo.clearPhones();
            // Phones are rebuilt in row order after clearPhones, so removed rows drop out and the
            // order on screen is kept.
            for (int i = 0; i < mPhonesLinearLayout.getChildCount(); i++) {
                View eachChildLayout = mPhonesLinearLayout.getChildAt(i);
                EditText editText = eachChildLayout.findViewById(R.id.edittext_phone);
                //过滤掉字符串中的 英文的 ’，‘
                String phoneNumber = editText.getText().toString();
                // Commas are removed from each number, for example "12,34" becomes "1234"; rows
                // left blank are skipped and not saved as empty numbers.
                phoneNumber = phoneNumber.replaceAll(",", "");
                if(StringUtils.isBlank(phoneNumber)) continue;
                remarkInfo.addPhone(phoneNumber);
            }
            // ContactManager answers through addNewContactSuccess, addNewContactFail or
            // contactExist, or through updateContactSuccess or updateContactFail; only the success
            // paths close this screen.
            if (mMode == OperationMode.CREATE) {
                //添加新的联系人
                mContactManager.addNewContactManual(mContact, this, account);
            } else if (mMode == OperationMode.MODIFY) {
                //更新联系人
                mContactManager.updateContactAndRemark(mContact, this, account);
            }

        }
        if (v == mAddPhoneLinearLayout) {
            // An empty row; the user can only reach this entry while it is visible, which means
            // fewer than maxPhoneNumber rows.
            addInputPhoneRow("");
        }
        if (v == mDeleteContactButton) {
            //确定要删除本联系人？删除后不可恢复。
            ShowDeleteContactDialog(mEmail);
        }
    }

    /**
     * Asks for confirmation first; the delete request is sent only from the positive button.
     */
    private void ShowDeleteContactDialog(String email) {
        MailDialog.Builder dialog = new MailDialog.Builder(CreateOrEditContactActivity.this);
        dialog.setTitle(R.string.ct_operate_notice);
        dialog.setMessage(getString(R.string.contact_delete_tips, email));
        dialog.setPositiveButton(getString(R.string.ct_okay_action),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Uses the field mEmail, which is the same value the dialog message was
                        // built from.
                        mContactManager.deleteContact(mEmail, CreateOrEditContactActivity.this, account);
                    }
                });
        dialog.setNeutralButton(getString(R.string.ct_cancel_action),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the contact and the form
                        // unchanged.
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    @Override
    public void addNewContactSuccess(String email) {
        // Success closes the screen without a toast; failures below keep it open so the user can
        // retry.
        finish();
    }

    @Override
    public void addNewContactFail(String email) {
        // Posted through runOnUiThread so the toast runs on the main thread whichever thread
        // delivers the callback.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(CreateOrEditContactActivity.this, R.string.mc_contact_add_contact_fail);
            }
        });

    }

    @Override
    public void contactExist(String email) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A duplicate address leaves the form open and only shows a message.
                ToastUtil.showToast(CreateOrEditContactActivity.this, R.string.mc_contact_contact_already_exist);
            }
        });
    }

    @Override
    public void updateContactSuccess(ContactInfoWrapper dto) {
        finish();
    }

    @Override
    public void updateContactFail(ContactInfoWrapper dto, Exception exception) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(CreateOrEditContactActivity.this, R.string.mc_contact_update_remark_fail);
            }
        });
    }

    @Override
    public void deleteSuccess(String email) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast is posted to the main thread, and finish is called right away instead
                // of waiting for it.
                ToastUtil.showToast(CreateOrEditContactActivity.this, R.string.mc_contact_delete_success);
            }
        });
        finish();
    }

    @Override
    public void deleteFail(String email, Exception exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(CreateOrEditContactActivity.this, R.string.mc_contact_delete_fail_try_again_later);
            }
        });
    }

    /**
     * 添加一个电话输入行。
     *
     * @param phone
     *            电话内容
     */
    private void addInputPhoneRow(String phone) {
        // 装载 item_operation_contact_phone布局
        LayoutInflater mInflater = getLayoutInflater();
        // The parent is passed so the row gets proper layout params, but attachToRoot is false
        // because the row is added explicitly at the end of the list below.
        final ViewGroup inputPhoneLayout = (ViewGroup) mInflater.inflate(
                R.layout.item_operation_contact_phone, mPhonesLinearLayout, false);
        EditText editText = inputPhoneLayout.findViewById(R.id.edittext_phone);
        editText.setText(phone);
        // 垃圾箱控件，点击垃圾箱后 垃圾箱隐藏，"删除"显示
        final ImageView deleteImageView = inputPhoneLayout.findViewById(R.id.imageview_delete_phone);
        final TextView deleteTextView = inputPhoneLayout.findViewById(R.id.textview_delete_phone);

        // 垃圾箱点击事件监听
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            // Deleting takes two taps: the trash icon first swaps itself for a delete label, and
            // only tapping that label removes the row.
            public void onClick(View v) {
                deleteImageView.setVisibility(View.GONE);
                deleteTextView.setVisibility(View.VISIBLE);
            }
        });
        // 点击删除后，删除当前eidtext
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The row removes itself, and the hint is refreshed so the add-phone entry comes
                // back once the count falls below the cap.
                mPhonesLinearLayout.removeView(inputPhoneLayout);
                updateAddPhoneHint();
            }
        });

        // 添加到动态的电话list
        mPhonesLinearLayout.addView(inputPhoneLayout, mPhonesLinearLayout.getChildCount());
        inputPhoneLayout.requestFocus();
        // Called after addView so the new count counts toward the cap.
        updateAddPhoneHint();
    }

    /**
     * Looks up the views, routes clicks to onClick, and sets title, labels and validators
     * according to mMode.
     */
    private void initView() {
        // 姓名输入框
        mSetNameEditText = findViewById(R.id.edittext_set_name);
        // 邮箱输入框
        mSetEmailEditText = findViewById(R.id.edittext_set_email);
        // 添加进一个电话布局
        mAddPhoneLinearLayout = findViewById(R.id.linearlayout_add_phone);
        // 公司输入框
        mSetCompanyEditText = findViewById(R.id.edittext_set_company);
        // 部门输入框
        mSetDepartmentEditText = findViewById(R.id.edittext_set_department);
        // 职位输入框
        mSetPositionEditText = findViewById(R.id.edittext_set_position);
        // 地址输入框
        mSetAddressEditText = findViewById(R.id.edittext_set_address);
        // 其他输入框
        mSetOtherEditText = findViewById(R.id.edittext_set_other);
        // 删除联系人按钮
        mDeleteContactButton = findViewById(R.id.button_delete_contact);
        // 确认按钮
        mSureButton = findViewById(R.id.action_tv);
        // 邮箱布局，左标题邮箱，右输入框
        mSetEmailRelativeLayout = findViewById(R.id.layout_email);
        // 电话 动态布局
        mPhonesLinearLayout = findViewById(R.id.layout_phones);
        // 姓名标签
        mNameLabelTextView = findViewById(R.id.textview_name_label);
        // 标题栏
        mTitleTextView = findViewById(R.id.title_tv);
        // 姓名后星号标识
        mNameStarHintTextView = findViewById(R.id.textview_name_star);
        // 是否重要联系人按钮
        mSetImportantCheckBox = findViewById(R.id.set_important_cb);

        toolbar = findViewById(R.id.toolbar);
        if(toolbar != null){
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // All three targets share the activity's onClick, which tells them apart by identity.
        mSureButton.setOnClickListener(this);
        mAddPhoneLinearLayout.setOnClickListener(this);
        mDeleteContactButton.setOnClickListener(this);
        mSureButton.setVisibility(View.VISIBLE);

        // The blur validators repeat the onClick checks so errors appear as soon as the user
        // leaves a required field, not only when confirming.
        if (mMode.equals(OperationMode.CREATE)) {
            mTitleTextView.setText(getResources().getString(R.string.title_create_contact));

            mSetNameEditText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean gainFocus) {
                    if (!gainFocus) {
                        if (StringUtils.isBlank(mSetNameEditText.getText().toString().trim())) {
                            mSetNameEditText.setError(getString(R.string.must_set_contact_name));
                        }
                    }
                }
            });
            mSetEmailEditText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean gainFocus) {
                    if (!gainFocus) {
                        if (StringUtils.isBlank(mSetEmailEditText.getText().toString().trim())) {
                            mSetEmailEditText.setError(getString(R.string.must_set_email));
                        } else if (!StringUtil.isValidEmailAddress(mSetEmailEditText.getText().toString().trim())) {
                            mSetEmailEditText.setError(getString(R.string.contact_email_error));
                        }
                    }
                }
            });
        } else if (mMode.equals(OperationMode.MODIFY)) {
            // The required star is hidden and the name is relabeled as a remark name. The email
            // box is disabled because the contact was looked up by that address.
            mNameStarHintTextView.setVisibility(View.INVISIBLE);
            mNameLabelTextView.setText(getResources().getString(R.string.remark_name));
            mTitleTextView.setText(getResources().getString(R.string.title_edit_contact));
            mSetEmailEditText.setEnabled(false);
        }
    }
}
