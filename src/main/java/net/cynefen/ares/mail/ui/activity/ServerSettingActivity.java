/*
 * Edits the IMAP and SMTP server settings of a mail account, and runs in one of two modes chosen
 * in onCreate from the intent action. In Normal mode the form is filled from a stored MailAccount,
 * and pressing complete runs a test login through MailManager with the entered values; only a
 * successful login saves them and finishes with RESULT_OK. In Login_Server_Setting mode the form
 * is filled from intent extras, and complete only returns the entered values as result extras,
 * with no check. initView creates the views and listeners before onCreate fills them, and each
 * spinner listener ignores the first position it is told about, so filling the form never
 * overwrites the values onCreate just set.
 */
package net.cynefen.ares.mail.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.ServerConfig;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.config.Item;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.model.MailAccount;

public class ServerSettingActivity extends BaseSwipeBackActivity {
    /**
     * Keys of the result intent built in Login_Server_Setting mode: ports and security positions
     * are put as ints, and the rest as strings.
     */
    public static String EXTRA_KEY_IMAP_HOST = "EXTA_KEY_IMAP_HOST";
    public static String EXTRA_KEY_IMAP_USERNAME = "EXTA_KEY_IMAP_USERNAME";
    public static String EXTRA_KEY_IMAP_PASSWORD = "EXTA_KEY_IMAP_PASSWORD";
    public static String EXTRA_KEY_IMAP_PORT = "EXTA_KEY_IMAP_PORT";
    public static String EXTRA_KEY_IMAP_SECURITY = "EXTA_KEY_IMAP_SECURITY";
    public static String EXTRA_KEY_SMTP_HOST = "EXTA_KEY_SMTP_HOST";
    public static String EXTRA_KEY_SMTP_USERNAME = "EXTA_KEY_SMTP_USERNAME";
    public static String EXTRA_KEY_SMTP_PASSWORD = "EXTA_KEY_SMTP_PASSWORD";
    public static String EXTRA_KEY_SMTP_PORT = "EXTA_KEY_SMTP_PORT";
    public static String EXTRA_KEY_SMTP_SECURITY = "EXTA_KEY_SMTP_SECURITY";
    /**
     * Argument keys read by onCreate only in Login_Server_Setting mode; a missing port or security
     * falls back to the int default given in the getIntExtra call.
     */
    public static String EXTRA_ARG_KEY_IMAP_HOST = "EXTA_ARG_KEY_IMAP_HOST";
    public static String EXTRA_ARG_KEY_IMAP_PORT = "EXTA_ARG_KEY_IMAP_PORT";
    public static String EXTRA_ARG_KEY_IMAP_SECURITY = "EXTA_ARG_KEY_IMAP_SECURITY";
    public static String EXTRA_ARG_KEY_SMTP_HOST = "EXTA_ARG_KEY_SMTP_HOST";
    public static String EXTRA_ARG_KEY_SMTP_PORT = "EXTA_ARG_KEY_SMTP_PORT";
    public static String EXTRA_ARG_KEY_SMTP_SECURITY = "EXTA_ARG_KEY_SMTP_SECURITY";
    /**
     * The value under this key is passed to AccountManager.getAccountByEmail, so callers must put
     * the account's email here.
     */
    public static String EXTRA_ARG_KEY_SETTING_ACCOUNT_UUID = "EXTRA_ARG_KEY_SETTING_ACCOUNT_UUID";

    public static String EXTRA_ARG_KEY_EMAIL = "EXTRA_ARG_KEY_EMAIL";
    public static String EXTRA_ARG_KEY_ACCOUNT = "EXTA_ARG_KEY_ACCOUNT";
    public static String EXTRA_ARG_KEY_PASSWORD = "EXTRA_ARG_KEY_PASSWORD";
    public static String EXTRA_ARG_KEY_SETTING_SHOW_PRO = "EXTRA_ARG_KEY_SETTING_SHOW_PRO";
    /**
     * Login_Server_Setting mode is chosen only when the intent action equals this string; neither
     * launcher method below sets an action, so both open Normal mode.
     */
    public static String INTENT_ACTION_LOGIN_SERVER_SETTING = "INTENT_ACTION_LOGIN_SERVER_SETTING";
    /**
     * Proxy hosts that the proxy spinner writes into both host fields at positions 0 and 1;
     * onCreate also compares the stored hosts against them to choose the spinner's starting
     * position.
     */
    private static final String Domestic_Proxy_Server = "proxy-domestic.example";
    private static final String Abroad_Proxy_Server = "proxy-abroad.example";
    /**
     * Holds the string extra "true" or "false", not a boolean; it is read and compared only in
     * Normal mode.
     */
    String isShowPassword;
    public static String IS_SHOW_PASSWORD ="IS_SHOW_PASSWORD";
    private Toolbar toolbar;
    private TextView completeTextView;
    private EditText imapHostEditText;
    private  LinearLayout mAccountPasswordLayout;
    private EditText imapPortText;
    private EditText smtpHostEditText;
    private EditText smtpPortText;
    private EditText passwordText;
    private Spinner accountSpinner;
    private Spinner imapSecuritySpinner;
    private Spinner smtpSecuritySpinner;
    private Spinner switchProxySpinner;
    private  ImageView arrowImageView;
    private RelativeLayout toggleProSettingRelativeLayout;
    private LinearLayout proSettingWrapperLinearLayout;
    private LinearLayout switchProxyLinearLayout;
    /**
     * Set once in onCreate, then read by the complete button to choose between a checked save and
     * returning the values as extras.
     */
    private Mode mode;

    private MailManager mailManager;
    /**
     * Set only in Normal mode, from the account looked up by email; in Login_Server_Setting mode
     * it and mailAccount stay unset.
     */
    private Account account;
    private MailAccount mailAccount;
    private AccountManager accountManager;

    private MaterialDialog materialProgressDialog;
    private MaterialDialog.Builder materialProgressDialogBuilder;

    /**
     * Read at the end of onCreate to show or hide the advanced section; it is assigned only in
     * Normal mode, so Login_Server_Setting mode always starts with that section hidden.
     */
    private boolean initShowProSetting;
    /**
     * The hosts stored on the account when the screen opened; proxy position 2 writes them back
     * into the host fields.
     */
    private String origImapHost, origSmtpServer;

    public static final int REQUEST_CODE_FROM_SERVER_SETTING = 1001;

    // Email stuff
    private String loginEmail, loginAccount, loginpassword, loginImapHost, loginSmtpHost;
    /**
     * Values passed in for Login_Server_Setting mode; loginEmail is also set in Normal mode from
     * the stored account.
     */
    private int loginSmtpPort, loginSmtpSecurity, loginImapPort, loginImapSecurity;

    /**
     * Opens Normal mode with the password row hidden, and starts the screen without a request
     * code, so the result set on success reaches no caller.
     */
    public static void actionServerSetting(Activity activity, String accountUuid, boolean showPro) {
        Intent intent = new Intent(activity, ServerSettingActivity.class);
        intent.putExtra(IS_SHOW_PASSWORD,"false");
        intent.putExtra(EXTRA_ARG_KEY_SETTING_ACCOUNT_UUID, accountUuid);
        intent.putExtra(EXTRA_ARG_KEY_SETTING_SHOW_PRO, showPro);
        activity.startActivity(intent);
    }

    /**
     * Same as actionServerSetting, but shows the password row and starts for a result, so the
     * caller gets RESULT_OK with an empty intent after a successful check.
     */
    public static void showSimpleBackForResult(Activity activity, int reqCode, String accountUuid, boolean val){
        Intent intent = new Intent(activity, ServerSettingActivity.class);
        intent.putExtra(IS_SHOW_PASSWORD,"true");
        intent.putExtra(EXTRA_ARG_KEY_SETTING_ACCOUNT_UUID, accountUuid);
        intent.putExtra(EXTRA_ARG_KEY_SETTING_SHOW_PRO, val);
        activity.startActivityForResult(intent, reqCode);
    }

    public enum Mode {
        Normal,// 设置页面
        Login_Server_Setting // 登录失败相关问题时启动此界面进行设置
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_setting);
        setSwipeBack();

        // Must run first: it finds the views and attaches the spinner listeners that the code
        // below fills through setSelection and setText.
        initView();

        //默认正常的模式
        mode = Mode.Normal;
        if(getIntent() != null){
            // Only this exact action selects Login_Server_Setting; any other action, or none,
            // keeps Normal mode.
            if(INTENT_ACTION_LOGIN_SERVER_SETTING.equals(getIntent().getAction())){
                mode = Mode.Login_Server_Setting;

                loginEmail = getIntent().getStringExtra(EXTRA_ARG_KEY_EMAIL);
                loginAccount = getIntent().getStringExtra(EXTRA_ARG_KEY_ACCOUNT);
                loginpassword = getIntent().getStringExtra(EXTRA_ARG_KEY_PASSWORD);
                loginImapHost = getIntent().getStringExtra(EXTRA_ARG_KEY_IMAP_HOST);
                loginImapPort = getIntent().getIntExtra(EXTRA_ARG_KEY_IMAP_PORT, 993);
                loginImapSecurity = getIntent().getIntExtra(EXTRA_ARG_KEY_IMAP_SECURITY, 2);
                loginSmtpHost = getIntent().getStringExtra(EXTRA_ARG_KEY_SMTP_HOST);
                loginSmtpPort = getIntent().getIntExtra(EXTRA_ARG_KEY_SMTP_PORT, 465);
                loginSmtpSecurity = getIntent().getIntExtra(EXTRA_ARG_KEY_SMTP_SECURITY, 2);

                // Leaves before any field is filled if the passed email fails the check, so the
                // split below only runs on values that passed it.
                if (!StringUtils.isEmail(loginEmail)) {
                    finish();
                    return;
                }
            }
        }
        // login
        if(mode == ServerSettingActivity.Mode.Login_Server_Setting) {
            String[] pre = loginEmail.split("@");
            String pre0 = pre[0];
            String pre1 = pre[1];

            // The account spinner always offers exactly two user names: the full email and its
            // local part.
            List<String> accountList = new ArrayList<>();
            accountList.add(loginEmail);
            accountList.add(pre0);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, accountList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(arrayAdapter);
            // Selects the entry equal to the passed account name; if neither entry matches, the
            // spinner stays on position 0, the full email.
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.get(i).equals(loginAccount)) {
                    accountSpinner.setSelection(i);
                }
            }

            passwordText.setText(loginpassword);
            imapHostEditText.setText(org.apache.commons.lang3.StringUtils.isBlank(loginImapHost) ? "mail." + pre1 : loginImapHost);
            // The security value is used directly as a spinner position: 0 none, 1 STARTTLS, 2
            // SSL/TLS, which is the order of the lists built in initView.
            imapSecuritySpinner.setSelection(loginImapSecurity);
            // A port of -1 is shown as the default port instead of "-1"; the SMTP port below does
            // the same with 465.
            imapPortText.setText(loginImapPort == -1 ? "993" : loginImapPort + "");

            smtpHostEditText.setText(org.apache.commons.lang3.StringUtils.isBlank(loginSmtpHost) ? "mail." + pre1 : loginSmtpHost);
            smtpSecuritySpinner.setSelection(loginSmtpSecurity);
            smtpPortText.setText(loginSmtpPort == -1 ? "465" : loginSmtpPort + "");
        }
        else{
            accountManager = AccountManager.getInstance(this);
            mailManager = MailManager.getInstance(this);
            // The value read under the UUID key is used as an email for the account lookup.
            String email = getIntent().getStringExtra(EXTRA_ARG_KEY_SETTING_ACCOUNT_UUID);
            isShowPassword = getIntent().getStringExtra(IS_SHOW_PASSWORD);
            // The string is compared to "true", so "false", or any other text, hides the password
            // row.
            if(isShowPassword.equals("true")){
                mAccountPasswordLayout.setVisibility(View.VISIBLE);
            }else{
                mAccountPasswordLayout.setVisibility(View.GONE);
            }
            initShowProSetting = getIntent().getBooleanExtra(EXTRA_ARG_KEY_SETTING_SHOW_PRO,false);
            account = accountManager.getAccountByEmail(email);
            mailAccount = mailManager.getAccount(account);
            // Leaves if no MailAccount belongs to the account, before any field is read from it.
            if(mailAccount == null){
                finish();
                return;
            }
            loginEmail = mailAccount.getEmail();
            String[] pre = loginEmail.split("@");
            String pre0 = pre[0];

            List<String> accountList = new ArrayList<>();
            accountList.add(loginEmail);
            accountList.add(pre0);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, accountList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(arrayAdapter);
            for (int i = 0; i < accountList.size(); i++) {
                // Selects whichever of the two names equals the stored IMAP user; if neither does,
                // position 0 (the full email) stays selected.
                if (accountList.get(i).equals(mailAccount.getImapUser())) {
                    accountSpinner.setSelection(i);
                }
            }

            passwordText.setText(mailAccount.getPassword());
            origImapHost = mailAccount.getImapServer();
            imapHostEditText.setText(mailAccount.getImapServer());
            // Security.getValue() is used as the spinner position, so the order of the security
            // lists in initView must match the Security values.
            imapSecuritySpinner.setSelection(mailAccount.getImapSecurity().getValue());
            imapPortText.setText(mailAccount.getImapPort()+"");

            origSmtpServer = mailAccount.getSmtpServer();
            smtpHostEditText.setText(mailAccount.getSmtpServer());
            smtpSecuritySpinner.setSelection(mailAccount.getSmtpSecurity().getValue());
            smtpPortText.setText(mailAccount.getSmtpPort()+"");
            // Position 0 or 1 is chosen only when both stored hosts equal the same proxy host; any
            // other mix, such as one proxy host and one real host, selects position 2.
            if(Domestic_Proxy_Server.equals(origImapHost)
                    && Domestic_Proxy_Server.equals(origSmtpServer)){
                switchProxySpinner.setSelection(0);
            }else if(Abroad_Proxy_Server.equals(origImapHost)
                    && Abroad_Proxy_Server.equals(origSmtpServer)){
                switchProxySpinner.setSelection(1);
            }else{
                switchProxySpinner.setSelection(2);
            }
        }

        // Sets both the visibility and the arrow icon, so toggleDisplayProSetting later reads a
        // visibility that matches the icon.
        if (initShowProSetting) {
            showProSetting();
        } else {
            hideProSetting();
        }
    }

    /**
     * Chooses the next state from the wrapper's current visibility, so each tap flips the section.
     */
    private void toggleDisplayProSetting() {
        if (proSettingWrapperLinearLayout.getVisibility() == View.VISIBLE) {
            hideProSetting();
        } else {
            showProSetting();
        }
    }

    private void showProSetting() {
        proSettingWrapperLinearLayout.setVisibility(View.VISIBLE);
        arrowImageView.setImageResource(R.drawable.expander_open_up);
    }

    private void hideProSetting() {
        proSettingWrapperLinearLayout.setVisibility(View.GONE);
        arrowImageView.setImageResource(R.drawable.expander_open_holo_light);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finds every view and attaches the listeners; the progress dialog is built here once and
     * reused by each checkNewSetting call.
     */
    private void initView() {
        // init material progress dialog

        materialProgressDialogBuilder = DialogHelper.getMaterialProgressDialogBuilder(ServerSettingActivity.this, getString(R.string.mc_mail_checking_setting), true);
        // The progress dialog cannot be dismissed by the user; only the success or failure
        // callback of the login closes it.
        materialProgressDialogBuilder.cancelable(false);
        materialProgressDialog = materialProgressDialogBuilder.build();

        this.toolbar = findViewById(R.id.toolbar);
        this.completeTextView = findViewById(R.id.complete_tv);
        this.mAccountPasswordLayout = findViewById(R.id.account_pwd_wrapper_ll);
        this.accountSpinner = findViewById(R.id.account_sp);
        this.passwordText = findViewById(R.id.pwd_et);
        this.proSettingWrapperLinearLayout = findViewById(R.id.pro_setting_wrapper);
        this.arrowImageView = findViewById(R.id.img_arrow);
        this.toggleProSettingRelativeLayout = findViewById(R.id.toggle_pro_rl);
        toggleProSettingRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDisplayProSetting();
            }
        });

        this.imapHostEditText = findViewById(R.id.imap_host_et);
        imapHostEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.imapPortText = findViewById(R.id.imap_port_et);
        this.imapSecuritySpinner = findViewById(R.id.imap_security_sp);
        // The order none, STARTTLS, SSL/TLS sets the positions 0, 1 and 2 that onCreate selects
        // and that the complete button passes on as the security value.
        List<String> imapSecurityList = new ArrayList<>();
        imapSecurityList.add(getString(R.string.mc_mail_none));
        imapSecurityList.add(getString(R.string.mc_mail_starttls));
        imapSecurityList.add(getString(R.string.mc_mail_ssltls));
        ArrayAdapter<String> imapSecurityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, imapSecurityList);
        imapSecurityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        imapSecuritySpinner.setAdapter(imapSecurityAdapter);
        imapSecuritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Last position reported to this listener; INVALID_POSITION marks that none has been
            // reported yet, so the first report is skipped.
            private int shown = AdapterView.INVALID_POSITION;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking another security mode overwrites the port field with that mode's usual
                // port: 143 for none and STARTTLS, 993 for SSL/TLS. The mode shown first, the one
                // set in onCreate, keeps the port set there, however often it is reported.
                int before = shown;
                shown = position;
                if (before == AdapterView.INVALID_POSITION || before == position) {
                    return;
                }
                switch (position) {
                    case 0:
                        imapPortText.setText("143");
                        break;
                    case 1:
                        imapPortText.setText("143");
                        break;
                    case 2:
                        imapPortText.setText("993");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.smtpHostEditText = findViewById(R.id.smtp_host_et);
        smtpHostEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.smtpPortText = findViewById(R.id.smtp_port_et);
        this.smtpSecuritySpinner = findViewById(R.id.smtp_security_sp);
        List<String> smtpSecurityList = new ArrayList<>();
        smtpSecurityList.add(getString(R.string.mc_mail_none));
        smtpSecurityList.add(getString(R.string.mc_mail_starttls));
        smtpSecurityList.add(getString(R.string.mc_mail_ssltls));
        ArrayAdapter<String> smtpSecurityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, smtpSecurityList);
        smtpSecurityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        smtpSecuritySpinner.setAdapter(smtpSecurityAdapter);
        smtpSecuritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int shown = AdapterView.INVALID_POSITION;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // SMTP usual ports, kept for the mode shown first as for IMAP: 25 for none, 587
                // for STARTTLS, 465 for SSL/TLS.
                int before = shown;
                shown = position;
                if (before == AdapterView.INVALID_POSITION || before == position) {
                    return;
                }
                switch (position) {
                    case 0:
                        smtpPortText.setText("25");
                        break;
                    case 1:
                        smtpPortText.setText("587");
                        break;
                    case 2:
                        smtpPortText.setText("465");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The proxy spinner lists domestic, abroad and closed, matching positions 0, 1 and 2 in
        // onCreate and in the listener below.
        switchProxyLinearLayout = findViewById(R.id.switch_proxy_ll);
        this.switchProxySpinner = findViewById(R.id.switch_proxy_sp);
        List<String> switchProxyList = new ArrayList<>();
        switchProxyList.add(getString(R.string.mc_mail_switch_proxy_domestic));
        switchProxyList.add(getString(R.string.mc_mail_switch_proxy_abroad));
        switchProxyList.add(getString(R.string.mc_mail_switch_proxy_close));
        ArrayAdapter<String> switchProxyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, switchProxyList);
        switchProxyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        switchProxySpinner.setAdapter(switchProxyAdapter);
        switchProxySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private int shown = AdapterView.INVALID_POSITION;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0 and 1 write the same proxy host into both host fields. Position 2
                // restores the hosts captured in onCreate, which are set only in Normal mode.
                // The position shown first keeps the hosts set in onCreate.
                int before = shown;
                shown = position;
                if (before == AdapterView.INVALID_POSITION || before == position) {
                    return;
                }
                switch (position) {
                    case 0:
                        Log.i("ServerSettingActivity.this","set_domestic_proxy");
                        imapHostEditText.setText(Domestic_Proxy_Server);
                        smtpHostEditText.setText(Domestic_Proxy_Server);
                        break;
                    case 1:
                        Log.i("ServerSettingActivity.this","set_abroad_proxy");
                        imapHostEditText.setText(Abroad_Proxy_Server);
                        smtpHostEditText.setText(Abroad_Proxy_Server);
                        break;
                    case 2:
                        // In Login_Server_Setting mode the original hosts were never captured, so
                        // picking this position there writes unset values into both fields.
                        imapHostEditText.setText(origImapHost);
                        smtpHostEditText.setText(origSmtpServer);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerSettingActivity.this.finish();
            }
        });

        // Reads every field when complete is pressed; in Normal mode nothing is saved until the
        // login check succeeds.
        completeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imapHost = imapHostEditText.getEditableText().toString().trim();
                // Both the IMAP and SMTP user come from the one account spinner, and both
                // passwords from the one password field.
                String imapUser = accountSpinner.getSelectedItem().toString();
                String imapPassword = passwordText.getEditableText().toString().trim();
                int imapPort;
                try {
                    // A port that is not a whole number, e.g. empty text or "abc", throws
                    // NumberFormatException and falls back to 993; the SMTP port falls back to 465
                    // the same way.
                    imapPort = Integer.valueOf(imapPortText.getEditableText().toString().trim());
                } catch (Exception ex) {
                    Log.e("serversetting", ex.getLocalizedMessage());
                    imapPort = 993;
                }
                int imapSecurity = imapSecuritySpinner.getSelectedItemPosition();

                String smtpHost = smtpHostEditText.getEditableText().toString().trim();
                String smtpUser = accountSpinner.getSelectedItem().toString();
                String smtpPassword = passwordText.getEditableText().toString().trim();
                int smtpPort;
                try {
                    smtpPort = Integer.valueOf(smtpPortText.getEditableText().toString().trim());
                } catch (Exception ex) {
                    Log.e("serversetting", ex.getLocalizedMessage());
                    smtpPort = 465;
                }
                int smtpSecurity = smtpSecuritySpinner.getSelectedItemPosition();
                // Normal mode checks the values by logging in with the stored account's email; the
                // dialog and result are handled in checkNewSetting.
                if(mode == Mode.Normal) {
                    checkNewSetting(account.getEmail(), imapPassword, imapUser, imapHost, imapPort, imapSecurity, smtpUser, smtpHost, smtpPort, smtpSecurity);
                }else{
                    // Login_Server_Setting mode does no check here: it returns the raw values to
                    // the caller under the EXTRA_KEY_* keys and closes.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_KEY_IMAP_HOST, imapHost);
                    intent.putExtra(EXTRA_KEY_IMAP_USERNAME, imapUser);
                    intent.putExtra(EXTRA_KEY_IMAP_PASSWORD, imapPassword);
                    intent.putExtra(EXTRA_KEY_IMAP_PORT, imapPort);
                    intent.putExtra(EXTRA_KEY_IMAP_SECURITY, imapSecurity);

                    intent.putExtra(EXTRA_KEY_SMTP_HOST, smtpHost);
                    intent.putExtra(EXTRA_KEY_SMTP_USERNAME, smtpUser);
                    intent.putExtra(EXTRA_KEY_SMTP_PASSWORD, smtpPassword);
                    intent.putExtra(EXTRA_KEY_SMTP_PORT, smtpPort);
                    intent.putExtra(EXTRA_KEY_SMTP_SECURITY, smtpSecurity);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Tests the entered settings with a real login and saves them only if it succeeds; the
     * progress dialog stays up until one of the two outcome callbacks runs.
     */
    private void checkNewSetting(String email, String loginpassword, final String imapUser, final String imapHost, final int imapPort, final int imapSeucurity, final String smtpUser, final String smtpHost, final int smtpPort, final int smtpSecurity) {
        materialProgressDialog.show();
        // A new Account built from the email and the entered password is used for the test, so the
        // stored account's data is not touched until onLoginSuccess.
        final Account account = new Account(ServerSettingActivity.this, email);
        account.setPassword(loginpassword);
        // MailManager calls back into setImapSmtpSetting to get the server values, then reports
        // the result through onLoginSuccess or onLoginFail.
        mailManager.login(account, true, new MailManager.LoginProcessController() {
            @Override
            public void setImapSmtpSetting(MailAccount mailAccount) {
                // The int security position is turned back into a Security value with parseValue,
                // the reverse of getValue used in onCreate.
                mailAccount.setImap(imapHost, imapUser, imapPort, MailAccount.Security.parseValue(imapSeucurity));
                mailAccount.setSmtp(smtpHost, smtpUser, smtpPort, MailAccount.Security.parseValue(smtpSecurity));
            }

            @Override
            public void onLoginSuccess(MailAccount mailAccount) {
                // Marks and saves through the activity's stored MailAccount, not the one created
                // for the test; saveMailServerSetting is given both, the tested one first.
                ServerSettingActivity.this.mailAccount.setAuthenticated(true);
                mailManager.saveMailServerSetting(mailAccount, ServerSettingActivity.this.mailAccount);
                materialProgressDialog.dismiss();

                Item imapItem = new Item(imapHost, imapPort, imapSeucurity);
                Item smtpItem = new Item(smtpHost, smtpPort, smtpSecurity);
                Log.d("setting", imapItem.host.toString());
                // Writes the checked values into the shared ServerConfig and sets it on the stored
                // account field, which differs from the local test account of the same name.
                ServerConfig config = ServerConfig.getInstance();
                config.setImap(imapItem);
                config.setSmtp(smtpItem);
                ServerSettingActivity.this.account.setConfig(config);
                // The empty RESULT_OK intent only signals success; the caller has to read the
                // saved settings itself.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onLoginFail(MailAccount mailAccount, String mainTip, String errorLog) {
                materialProgressDialog.dismiss();

                // The dialog views are built inside runOnUiThread, so this works whichever thread
                // the callback runs on.
                ServerSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_login, null);
                        TextView mainTipTv = dialogLayout.findViewById(R.id.main_tip_tv);
                        TextView neteaseTipTv = dialogLayout.findViewById(R.id.netease_tip_tv);
                        TextView errorLogTv = dialogLayout.findViewById(R.id.error_log_tv);

                        // The tip and error text shown are read from mailManager.
                        mainTipTv.setText(mailManager.getCurrentLoginMainTip());
                        neteaseTipTv.setVisibility(View.GONE);
                        errorLogTv.setText(mailManager.getCurrentValidateError());
                        MaterialDialog mProgressDialog = new MaterialDialog.Builder(ServerSettingActivity.this)
                                .title(getString(R.string.mc_mail_check_fail))
                                .customView(dialogLayout, true)
                                .positiveText(R.string.mc_mail_dialog_btn_sure)
                                .build();
                        // Unlike the progress dialog, this failure dialog can be dismissed, and
                        // the screen stays open so the user can edit and try again.
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.show();
                    }
                });

            }
        });
    }
}
