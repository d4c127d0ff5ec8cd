/*
 * Shows the details of a scanned QR login request and lets the user confirm or cancel it for the
 * default account. The scanned text arrives as the "result" intent extra and is kept in res.
 * initData first asks the server for the requesting device's details, then wires the buttons.
 * Confirm and cancel each send res back with a confirmed or canceled state. A zero errno fills in
 * the device name, IP, title and icon, or finishes the activity after a state change; any other
 * errno shows a mapped toast.
 */
package net.cynefen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.http.MultifactorProtocol;

import okhttp3.Call;
import okhttp3.Response;

public class QRLoginActivity extends BaseActivity {
    private AccountManager mAccountManager;
    private Account mAccount;
    ImageView tv_qrlogin_back;
    TextView tv_qrlogin_name, tv_qrlogin_ip,im_qrlogin_tip,im_qrlogin_title;
    LinearLayout lin_qrlogin_info;
    Button bt_qrcode_cancal, bt_qrcode_ok;
    ImageView im_qrlogin_icon;
    /**
     * Scanned QR content from the launching intent; the same value is sent unchanged to both the
     * info request and the state request.
     */
    String res;
    /**
     * Tracks whether the info panel is shown; its default of false matches the GONE visibility set
     * in initData before any click.
     */
    boolean isShowinfo;

    /**
     * Left empty because the click listeners are set in initData, after res has been read, since
     * they send it.
     */
    @Override
    public void setListener() {
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_qrlogin;
    }

    @Override
    public void initView() {
        tv_qrlogin_back = findViewById(R.id.tv_qrlogin_back);
        tv_qrlogin_name = findViewById(R.id.tv_qrlogin_name);
        tv_qrlogin_ip = findViewById(R.id.tv_qrlogin_ip);
        lin_qrlogin_info = findViewById(R.id.lin_qrlogin_info);
        im_qrlogin_tip = findViewById(R.id.im_qrlogin_tip);
        im_qrlogin_title = findViewById(R.id.im_qrlogin_title);
        im_qrlogin_icon = findViewById(R.id.im_qrlogin_icon);
        bt_qrcode_cancal = findViewById(R.id.bt_qrcode_cancal);
        bt_qrcode_ok = findViewById(R.id.bt_qrcode_ok);
    }

    @Override
    public void initData() {
        // Both requests use this default account, so it must be loaded before getQrcodeinfo runs
        // just below.
        mAccountManager = AccountManager.getInstance(QRLoginActivity.this);
        mAccount = mAccountManager.getDefaultAccount();
        res = getIntent().getStringExtra("result");
        // This relies on initView having already bound lin_qrlogin_info; otherwise this call would
        // throw on a null view.
        lin_qrlogin_info.setVisibility(View.GONE);
        // The info request is sent once per initData call; nothing here repeats it on failure.
        getQrcodeinfo(res);
        bt_qrcode_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQrcodeState(res, true);
            }
        });
        bt_qrcode_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQrcodeState(res, false);
            }
        });
        im_qrlogin_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips both the panel visibility and the flag, so the two stay in step:
                // hidden becomes visible, then hidden again.
                if (isShowinfo) {
                    lin_qrlogin_info.setVisibility(View.GONE);
                    isShowinfo = false;
                } else {
                    lin_qrlogin_info.setVisibility(View.VISIBLE);
                    isShowinfo = true;
                }
            }
        });
        tv_qrlogin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getQrcodeinfo(String res) {
        // Looks up the device behind the scanned code using the default account and the shared
        // secret; the callback below turns the raw body into a JSONObject.
        MultifactorProtocol.getInstance(this).mfaQrcodeCNPCLoginInfo(mAccount, res, Secret.getInstance().getSecret(), new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String dataStr = null;
                JSONObject jsonObject;
                // The whole body is read as bytes and decoded as UTF-8 before fastjson parses it,
                // so the server text is not decoded with the platform default charset.
                dataStr = new String(response.body().bytes(), "utf-8");
                jsonObject = JSON.parseObject(dataStr);
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Log.e("mfaQrcodeLoginInfo", e.getLocalizedMessage());
                ToastUtil.showToast(QRLoginActivity.this, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(final JSONObject response, int id) {
                Log.i("mfaQrcodeLoginInfo>>>>>", response.toString());
                // errno is compared as a string, and only "0" counts as success; a missing errno
                // would make getString return null and equals would then throw.
                if (response.getString("errno").equals("0")) {
                    // The nested device value is turned back into text and parsed again, giving a
                    // JSONObject whose fields can be read below.
                    final JSONObject device = JSON.parseObject(response.get( "device").toString());
                    // The view changes are posted with runOnUiThread so they run on the UI thread
                    // whatever thread delivers this callback.
                    runOnUiThread(new  Runnable() {
                        @Override
                        public void run() {
                            //获取登录信息成功
                            tv_qrlogin_name.setText(device.get("device").toString());
                            tv_qrlogin_ip.setText(device.get("ip").toString());
                            // Example: device_type "1" selects the iPad title and icon, while "3"
                            // falls to the last branch, which shows the other title with the web
                            // icon.
                            if (device.get("device_type").toString().equals("0")) {
                                im_qrlogin_title.setText(R.string.qrlogin_web);
                                im_qrlogin_icon.setImageResource(R.mipmap.qrlogin_web);
                            } else if (device.get("device_type").toString().equals("1")) {
                                im_qrlogin_title.setText(R.string.qrlogin_ipad);
                                im_qrlogin_icon.setImageResource(R.mipmap.qrlogin_ipad);
                            } else if (device.get("device_type").toString().equals("2")) {
                                im_qrlogin_title.setText(R.string.qrlogin_pc);
                                im_qrlogin_icon.setImageResource(R.mipmap.qrlogin_pc);
                            } else {
                                im_qrlogin_title.setText(R.string.qrlogin_other);
                                im_qrlogin_icon.setImageResource(R.mipmap.qrlogin_web);
                            }
                        }
                    });
                } else {
                    // Each known nonzero errno maps to its own string resource. An unlisted code
                    // shows no toast but still reaches the failure update below.
                    if (response.getString("errno").equals("2001")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_inalidrequest));
                    } else if (response.getString("errno").equals("3001")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_accessfail));
                    } else if (response.getString("errno").equals("2013")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_needcode));
                    } else if (response.getString("errno").equals("2014")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_inaildcode));
                        // Only this code also opens the dialog, whose single button then closes
                        // the activity.
                        showDilog();
                    } else if (response.getString("errno").equals("2015")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_expired));
                    } else if (response.getString("errno").equals("2016")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_statenot));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding both buttons means no confirm or cancel can be sent for a
                            // code whose details could not be loaded. The server's error field is
                            // appended to the title.
                            im_qrlogin_title.setText("信息获取失败，请重新扫描"+response.get("error"));
                            bt_qrcode_cancal.setVisibility(View.GONE);
                            bt_qrcode_ok.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a one-button tip dialog from string resources; tapping the button finishes the
     * activity, so the user leaves this screen.
     */
    final void showDilog() {
        //信息获取失败，弹出对话框并关闭
        String title = getString(R.string.mc_mail_dialog_title_tip);
        String hint = getString(R.string.qr_login_tip_content);
        String mTextPos = getString(com.pelvora.push.R.string.sure);
        DialogHelper.getInstance().showDialog(this, title, hint, mTextPos, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        });
    }

    private void getQrcodeState(String qrcode, final boolean islogin) {
        // Confirm sends "STATE_CONFIRMED" and cancel sends "STATE_CANCELED"; islogin is the only
        // thing that decides which one.
        String auth = "STATE_CONFIRMED";
        if (!islogin) {
            auth = "STATE_CANCELED" ;
        }
        // Reports the user's choice for the same scanned code, with the same account and secret as
        // the info request.
        MultifactorProtocol.getInstance(this).mfaQrcodeCNPCLoginState(mAccount, qrcode, auth, Secret.getInstance().getSecret(), new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                String dataStr = null;
                JSONObject jsonObject;
                dataStr = new String(response.body().bytes(), "utf-8");
                jsonObject = JSON.parseObject(dataStr);
                return jsonObject;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                Log.e("mfaQrcodeLoginState", e.getLocalizedMessage());
                ToastUtil.showToast(QRLoginActivity.this, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(final JSONObject response, int id) {
                Log.i("mfaQrcodeLoginState>>>>>", response.toString());
                // Success closes the screen for both choices, but only a confirmation shows the
                // success toast first.
                if (response.getString("errno").equals("0")) {
                    if(islogin) {
                        ToastUtil.showToast(QRLoginActivity.this, "登陆成功");
                    }
                    finish();
                } else {
                    // On failure the activity stays open and both buttons stay visible, so the
                    // user can tap again. An unlisted errno gives no feedback at all.
                    if (response.getString("errno").equals("2001")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_inalidrequest));
                    } else if (response.getString("errno").equals("3001")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_accessfail));
                    } else if (response.getString("errno").equals("2013")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_needcode));
                    } else if (response.getString("errno").equals("2014")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_inaildcode));
                    } else if (response.getString("errno").equals("2015")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_expired));
                    } else if (response.getString("errno").equals("2016")) {
                        ToastUtil.showToast(QRLoginActivity.this, QRLoginActivity.this.getString(R.string.mfa_qrcode_statenot));
                    }
                }
            }
        });
    }

}
