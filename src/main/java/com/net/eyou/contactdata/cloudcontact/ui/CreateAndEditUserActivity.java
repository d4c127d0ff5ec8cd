/*
 * Screen for adding a cloud contact or editing an existing one. It reads the form, builds vCard
 * 3.0 text and uploads it through ProtocolWebDAV to a URL under the collection path it was given.
 * The launcher methods set the mode extra, and initData reads it along with the path and, in edit
 * mode, the entity used to prefill the form. onClick checks the fields and passes the card to
 * senddata, which uploads on a worker thread and reports "success", "editsuccess" or "fail" to
 * handler. handler then fills the entity with setdata from the values onClick captured, broadcasts
 * it and closes the screen, or re-enables the save button on failure.
 */
package com.net.eyou.contactdata.cloudcontact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.net.eyou.contactdata.R;
import com.net.eyou.contactdata.cloudcontact.network.ProtocolWebDAV;
import com.net.eyou.contactdata.model.UserEntity;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.util.ToastUtil;

import org.apache.commons.lang3.StringUtils;

public class CreateAndEditUserActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    private Toolbar toolbar;
    //根据不同的情况操作联系人，通过这个数据来区分是添加还是编辑
    private String type;
    /**
     * Collection URL from the caller; in add mode the new card's URL is this plus the generated
     * UID.
     */
    private String path;
    //父传子时获取从父类穿过来的值
    Intent intentdata;
    //姓名
    private String name = "";
    //邮箱
    private String email = "";
    //公司
    private String company = "";
    //部门
    private String department = "";
    //职位
    private String position = "";
    //工号
    private String jobnum = "";
    //手机号
    private String phone = "";
    //传真
    private String fax = "";
    //工作电话
    private String workphone = "";
    /**
     * In edit mode this is the entity passed in, which setdata updates in place; in add mode
     * setdata replaces it with a new one after the upload.
     */
    private UserEntity userEntity;
    private List<UserEntity> userEntityList;
    private TextView creare_title_tv,create_action_tv;
    private EditText edittext_set_name,edittext_set_email,edittext_set_company,edittext_set_department,edittext_set_position,
            edittext_set_jobnum,edittext_set_phone,edittext_set_fax,edittext_set_workphone;
    private AccountManager accountManager;
    private Account account;

    /**
     * Set by onClick in add mode only, and written into the card's UID line.
     */
    String uid;
    /**
     * URL the card was sent to, kept so that setdata can derive acct_id and path once the upload
     * has succeeded.
     */
    private String pathindex;


    public static final String EXTRA_OPERATION_MODE = "operatgion_mode";

    /**
     * Extra key for the collection path; both launcher methods set it.
     */
    public static final String CREATEPATH = "CREATEPATH";

    /**
     * Used both as the add-mode marker stored under EXTRA_OPERATION_MODE and as the extra key that
     * carries the entity in edit mode.
     */
    public static final String EXTRA_CONTACT_EMAIL = "contact_email";
    /**
     * Used as the request code when the edit screen is started and also as the result code this
     * screen returns.
     */
    public static final int REQUEST = 1000;

    @Override
    protected void onResume() {
        super.onResume();
        // onClick disables the save button while a request is pending; coming back to the screen
        // makes it usable again.
        create_action_tv.setEnabled(true);
    }

    /**
     * Runs only after a successful upload. In add mode it makes a fresh entity whose acct_id is
     * the UID part of the URL (path "/c/" and pathindex "/c/1234" give "1234") and whose path is
     * the card's URL.
     */
    private void setdata() {
        if (type.equals(EXTRA_CONTACT_EMAIL)){
            userEntity = new UserEntity();
            userEntity.setAcct_id(pathindex.replace(path,""));
            userEntity.setPath(pathindex);
        }
        userEntity.setRn(name);
        userEntity.setEmail(email);
        userEntity.setDn(company);
        userEntity.setOrg_name(department);
        userEntity.setMobile(phone);
        userEntity.setFax_work(fax);
        userEntity.setWork_num(jobnum);
        userEntity.setTel_work(workphone);
        userEntity.setRole(position);
    }

    /**
     * Opens the screen in add mode without asking for a result; path is the collection the new
     * card is created under.
     */
    public static void actionCreateContact(Activity activity,String path) {
        Intent intent = new Intent(activity, CreateAndEditUserActivity.class);
        intent.putExtra(EXTRA_OPERATION_MODE, EXTRA_CONTACT_EMAIL);
        intent.putExtra(CREATEPATH, path);

        activity.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode for a result under REQUEST; initData reads the entity back
     * with getSerializableExtra and uses its path as the upload URL.
     */
    public static void actionEditact(Activity activity, UserEntity  userEntity,String path) {
        Intent intent = new Intent(activity, CreateAndEditUserActivity.class);
        intent.putExtra(EXTRA_OPERATION_MODE, EXTRA_OPERATION_MODE);

        intent.putExtra(EXTRA_CONTACT_EMAIL,userEntity);
        intent.putExtra(CREATEPATH,path);

        activity.startActivityForResult(intent,REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createandedit_user);
        setSwipeBack();
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }
    private void initView() {
        creare_title_tv = findViewById(R.id.creare_title_tv);
        create_action_tv = findViewById(R.id.create_action_tv);
        edittext_set_name = findViewById(R.id.edittext_set_name);
        edittext_set_email = findViewById(R.id.edittext_set_email);
        edittext_set_company = findViewById(R.id.edittext_set_company);
        edittext_set_department = findViewById(R.id.edittext_set_department);
        edittext_set_position = findViewById(R.id.edittext_set_position);
        edittext_set_jobnum = findViewById(R.id.edittext_set_jobnum);
        edittext_set_phone = findViewById(R.id.edittext_set_phone);
        edittext_set_fax = findViewById(R.id.edittext_set_fax);
        edittext_set_workphone = findViewById(R.id.edittext_set_workphone);
        toolbar = findViewById(R.id.toolbar);

        // Add-mode title by default; initData replaces it with the edit title in edit mode.
        creare_title_tv.setText(getResources().getString(R.string.title_create_contact));
        if(toolbar!=null){
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        create_action_tv.setOnClickListener(this);
    }

    /**
     * Built with no Looper argument while the activity is being created, so it runs on that thread
     * and may touch views and finish the screen for the upload thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String value = bundle.getString("value");
            if (value.equals("success")) {
                ToastUtil.showToast(CreateAndEditUserActivity.this,"添加成功");
                // setdata reads the name, email and other field values that onClick stored before
                // the upload started.
                setdata();
                Intent intent = new Intent(CloudContactFragment.ADD_USER);
                intent.putExtra("useradd", userEntity);
                sendBroadcast(intent);
                finish();
            }else if (value.equals("fail")) {
                ToastUtil.showToast(CreateAndEditUserActivity.this,"添加或编辑失败");
                create_action_tv.setEnabled(true);
            }else if (value.equals("editsuccess")) {
                ToastUtil.showToast(CreateAndEditUserActivity.this,"编辑成功");
                setdata();
                Intent intent = new Intent(CloudContactFragment.EDIT_USER);
                intent.putExtra("useredit", userEntity);
                sendBroadcast(intent);
                // intentdata is the same Intent that getIntent() returns, so the entity put under
                // "data" goes back to the caller with setResult.
                intentdata.putExtra("data",userEntity);
                setResult(REQUEST,getIntent());
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Stays disabled until validation fails or the handler receives "fail", which prevents a
        // second upload from a double tap.
        create_action_tv.setEnabled(false);
        name = edittext_set_name.getText().toString().trim();
        email = edittext_set_email.getText().toString().trim();
        company = edittext_set_company.getText().toString().trim();
        department = edittext_set_department.getText().toString().trim();
        position = edittext_set_position.getText().toString().trim();
        jobnum = edittext_set_jobnum.getText().toString().trim();

        phone = edittext_set_phone.getText().toString().trim();
        fax = edittext_set_fax.getText().toString().trim();
        workphone = edittext_set_workphone.getText().toString().trim();
        StringBuffer dataString = new StringBuffer().append("BEGIN:VCARD\nVERSION:3.0\nPROFILE:VCARD\n");
        // Checks run in this order: name, email present, phone length, email format; each failure
        // shows a toast and re-enables the button.
        if(StringUtils.isBlank(name)){
            ToastUtil.showToast(this,getString(R.string.edituser_tip_emailandname));
            create_action_tv.setEnabled(true);
        }else if(StringUtils.isBlank(email)){
            ToastUtil.showToast(this,getString(R.string.edituser_tip_emailandname));
            create_action_tv.setEnabled(true);
        }else if(StringUtils.isNotBlank(phone) && phone.length() != 11){
            ToastUtil.showToast(this,getString(R.string.edituser_tip_numphone));
            create_action_tv.setEnabled(true);
        }else if(isEmail(email.trim())){
            // N carries the whole name in its first part followed by four empty parts. With only a
            // name and email filled in, the card ends up as the BEGIN/VERSION/PROFILE lines, FN,
            // N, EMAIL, UID and END:VCARD.
            dataString.append("FN:").append(name).append("\n")
                    .append("N:").append(name).append(";").append(";").append(";").append(";\n")
                    .append("EMAIL;TYPE=PREF:").append(email).append("\n");
            // Each optional property is written only when its trimmed field is non-empty.
            if(!phone.equals("")){
                dataString.append("TEL;TYPE=CELL:").append(phone).append("\n");
            }
            if(!company.equals("")){
                dataString.append("ORG:").append(company).append("\n");
            }
            if(!department.equals("")){
                dataString.append("X-DEPARTMENT:").append(department).append("\n");
            }
            if(!position.equals("")){
                dataString.append("TITLE:").append(position).append("\n");
            }
            if(!jobnum.equals("")){
                dataString.append("X-STAFFID:").append(jobnum).append("\n");
            }
            if(!fax.equals("")){
                dataString.append("TEL;TYPE=FAX,WORK:").append(fax).append("\n");
            }
            if(!workphone.equals("")){
                dataString.append("TEL;TYPE=WORK:").append(workphone).append("\n");
            }
            // Add mode names the new resource by a random UUID and writes it as the UID line. Edit
            // mode writes UID from acct_id and sends to the existing path, so the same contact is
            // replaced.
            if (type.equals(EXTRA_CONTACT_EMAIL)) {
                //添加过程中生成UID
                uid = java.util.UUID.randomUUID().toString();
                dataString.append("UID:" + uid).append("\n");
                dataString.append("END:VCARD");//结尾
                pathindex = path + uid;
                senddata(dataString.toString(), pathindex);
            } else {
                dataString.append("UID:" + userEntity.getAcct_id()).append("\n");
                dataString.append("END:VCARD");//结尾
                pathindex = userEntity.getPath();
                senddata(dataString.toString(), pathindex);
            }
        }else{
            ToastUtil.showToast(this,"邮箱格式错误");
            create_action_tv.setEnabled(true);
        }

    }

    /**
     * The upload runs off the UI thread because adduser does network I/O; the outcome is always
     * reported through handler rather than by touching views here.
     */
    private void senddata(final String content, final String urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The same call serves both modes; the URL alone decides whether a new
                    // resource is created or the existing one is overwritten.
                    ProtocolWebDAV.getInstance().adduser(account, urls, content);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // type tells the handler which success branch to take: add broadcasts
                    // ADD_USER, edit also returns a result.
                    if(type.equals(EXTRA_CONTACT_EMAIL)){
                        bundle.putString("value","success");
                    }else{
                        bundle.putString("value","editsuccess");
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("senddata", e.getLocalizedMessage());
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("value","fail");
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    /**
     * 读取当前账户和传入的参数，编辑时填充已有数据
     */
    private void initData() {
        accountManager = AccountManager.getInstance(this);
        account = accountManager.getDefaultAccount();
        intentdata = this.getIntent();
        // Both extras are always set by the launcher methods, so type is expected to be non-null
        // here.
        type = intentdata.getStringExtra(EXTRA_OPERATION_MODE);
        path = intentdata.getStringExtra(CREATEPATH);
        userEntity = (UserEntity) this.getIntent().getSerializableExtra(EXTRA_CONTACT_EMAIL);
        // An intent whose mode matches neither value keeps the create title and leaves the form
        // empty.
        if (type.equals(EXTRA_CONTACT_EMAIL)) {
            creare_title_tv.setText(getResources().getString(R.string.title_create_contact));
        } else if (type.equals(EXTRA_OPERATION_MODE)) {
            creare_title_tv.setText(getResources().getString(R.string.title_edit_contact));
            // Prefills every field from the entity, so saving with no changes re-uploads the same
            // values.
            edittext_set_name.setText(userEntity.getRn());
            edittext_set_company.setText(userEntity.getDn());
            edittext_set_department.setText(userEntity.getOrg_name());
            edittext_set_email.setText(userEntity.getEmail());
            edittext_set_fax.setText(userEntity.getFax_work());
            edittext_set_jobnum.setText(userEntity.getWork_num());
            edittext_set_workphone.setText(userEntity.getTel_work());
            edittext_set_position.setText(userEntity.getRole());
            edittext_set_phone.setText(userEntity.getMobile());
        }
    }

    /**
     * 邮箱地址验证
     */
    public boolean isEmail(String str){
        if(null==str){
            return false;
        }
        // The local part must start with a letter or digit and may go on with letters, digits,
        // '-', '.' or '_'. After '@' come one or more labels ending in '.', each allowing one
        // inner hyphen, and then a final part of at least two letters, so a domain like "b.c"
        // fails.
        String regex = "^[a-z0-9A-Z]+[-a-z0-9A-Z._]*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
