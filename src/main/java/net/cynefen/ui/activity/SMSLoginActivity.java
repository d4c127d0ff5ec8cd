/*
 * Drives the SMS-code step of a multi-factor login. The launching intent supplies request_token,
 * and the send button starts a 60-second countdown while it asks the server to text a code. Submit
 * sends the typed code for verification. On success the activity returns either a new
 * request_token (SMS_NORESULTCODE) or an access_token (MfaListActivity.LOGIN_RESULTCODE) to its
 * caller and finishes. Focus and keyboard callbacks share the keyBoardOpened and netClicked flags
 * to shrink the logo and hide the separators while typing, and to restore them when the keyboard
 * closes.
 */
package net.cynefen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cnpc.com.cn.umail.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.account.Secret;
import net.cynefen.ares.account.listener.KeyboardChangeListener;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.KeyboardUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.http.MultifactorProtocol;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

//短信登录
public class SMSLoginActivity extends BaseActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    /**
     * Public codes for starting this screen and reading its result; SMS_NORESULTCODE means the
     * code was accepted but the server issued a further request_token, so the caller has more
     * steps to run.
     */
    public static int SMS_REQUESTCODE = 1100;
    public static int SMS_RESULTCODE = 1200;
    public static int SMS_NORESULTCODE = 1201;

    private ImageView mBack, mAppLog;
    private EditText mActvAccountPhone, mEtAccountCode;
    private ImageView mImgAccount, mImgPhoneEmpty, mImgPwd, mImgcodeEmpty;
    private Button mBtnSmsCode;
    private Button mBtSubmit;
    private LinearLayout mViewSeparate01, mViewSeparate02, mViewSeparate03, mViewSeparate04;
    private LinearLayout mPhoneLinear;
    private LinearLayout mCodeWrapperLl;
    private Handler mHandler = new Handler();
    /**
     * True while the layout is in its compact state; zoomView sets it, and the focus and keyboard
     * callbacks read it so the layout is compacted only once.
     */
    private boolean keyBoardOpened;
    /**
     * Set when the phone field loses focus; it makes onKeyboardChange skip one collapse for the
     * code field, and onKeyboardChange clears it every time it runs.
     */
    private boolean netClicked;
    private String access_token;
    /**
     * Starts as the intent extra, is sent with both requests, and is replaced when verification
     * returns a new one.
     */
    private String request_token;
    private String email;
    /**
     * Created in initData and cancelled and nulled in onDestroy through clearTimer.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    public void initView() {
        mBack = findViewById(R.id.tv_mfasms_back);
        mViewSeparate01 = findViewById(net.cynefen.ecloud.R.id.view_separate_01);
        mAppLog = findViewById(net.cynefen.ecloud.R.id.app_log);
        mViewSeparate02 = findViewById(net.cynefen.ecloud.R.id.view_separate_02);
        mImgAccount = findViewById(net.cynefen.ecloud.R.id.img_account);
        mImgAccount.setOnClickListener(this);
        mActvAccountPhone = findViewById(R.id.actv_account_phone);
        mImgPhoneEmpty = findViewById(R.id.img_phone_empty);
        mImgPhoneEmpty.setOnClickListener(this);
        mPhoneLinear = findViewById(R.id.phoneLinear);
        mViewSeparate03 = findViewById(net.cynefen.ecloud.R.id.view_separate_03);
        mImgPwd = findViewById(net.cynefen.ecloud.R.id.img_pwd);
        mImgPwd.setOnClickListener(this);
        mEtAccountCode = findViewById(net.cynefen.ecloud.R.id.et_account_code);
        mImgcodeEmpty = findViewById(R.id.img_code_empty);
        mImgcodeEmpty.setOnClickListener(this);
        mBtnSmsCode = findViewById(R.id.btn_sms_code);
        mBtnSmsCode.setOnClickListener(this);
        mCodeWrapperLl = findViewById(net.cynefen.ecloud.R.id.code_wrapper_ll);
        mViewSeparate04 = findViewById(net.cynefen.ecloud.R.id.view_separate_04);
        mBtSubmit = findViewById(R.id.bt_submit);
        mBtSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Tokens are read under MfaListActivity's keys. The timer runs 60000 ms and ticks every
        // 1000 ms, so the button counts down for about a minute.
        Intent intent = getIntent();
        request_token = intent.getStringExtra(MfaListActivity.REQUEST_TOKEN);
        email = intent.getStringExtra(MfaListActivity.EMAIL);
        myCountDownTimer = new MyCountDownTimer(60000, 1000);
    }

    @Override
    public void setListener() {
        // Back finishes without setting a result. Both fields share focusListener, and each text
        // watcher shows its field's clear icon only while the field holds text.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mActvAccountPhone.setOnFocusChangeListener(focusListener);
        mEtAccountCode.setOnFocusChangeListener(focusListener);
        mActvAccountPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mActvAccountPhone.getText().toString())) {

                    mImgPhoneEmpty.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the field does not
                    // shift as text comes and goes.
                    mImgPhoneEmpty.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtAccountCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(mEtAccountCode.getText().toString())) {
                    mImgcodeEmpty.setVisibility(View.VISIBLE);
                } else {
                    mImgcodeEmpty.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.img_code_empty:
                if (mEtAccountCode.length() != 0) {
                    // Setting empty text fires the watcher above, which hides the clear icon.
                    mEtAccountCode.setText("");

                }

                break;
            case R.id.btn_sms_code:
                // The countdown starts before the request, so the button is disabled whatever the
                // outcome; onError does not restart it.
                myCountDownTimer.start();
                // Sends request_token with the secret held by the Secret singleton; the reply body
                // is decoded as UTF-8 into a fastjson object.
                MultifactorProtocol.getInstance(this).mfaSendSMSByAuth(request_token, Secret.getInstance().getSecret(), new VmailCallBack<JSONObject>() {
                    @Override
                    public JSONObject parseNetworkResponse(Response response, int i) throws Exception {
                        return JSON.parseObject(new String(response.body().bytes(), "utf-8"));

                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        super.onError(call, e, i);
                        e.printStackTrace();
                        ToastUtil.showToast(SMSLoginActivity.this, "发送失败:" + e.getMessage());

                    }

                    @Override
                    public void onResponse(JSONObject jsonObject, int i) {

                        Log.i("mfaLogin>>>>>", jsonObject.toString());
                        // errno is compared as a string: "0" is success, codes 4001–4006 map to
                        // localized messages, and any other value shows the server's "error" text.
                        if (jsonObject.getString("errno").equals("0")) {
                            ToastUtil.showToast(SMSLoginActivity.this, getString(R.string.sms_send_success));
                        } else if (jsonObject.getString("errno").equals("4002")) {
                            ToastUtil.showToast(SMSLoginActivity.this, getString(R.string.sms_nobind_phone));
                        } else if (jsonObject.getString("errno").equals("4001")) {
                            ToastUtil.showToast(SMSLoginActivity.this, getString(R.string.sms_sendmore_phone));
                        } else if (jsonObject.getString("errno").equals("4003")) {
                            ToastUtil.showToast(SMSLoginActivity.this, getString(R.string.sms_sendfaid_phone));
                        } else if (jsonObject.getString("errno").equals("4006")) {
                            ToastUtil.showToast(SMSLoginActivity.this, getString(R.string.sms_nosmslogin_phone));
                        } else {
                            ToastUtil.showToast(SMSLoginActivity.this, "发送失败:" + jsonObject.getString("error"));
                        }

                    }
                });


                break;
            case R.id.img_phone_empty:
                if (mActvAccountPhone.length() != 0) {
                    mActvAccountPhone.setText("");

                }

                break;

            case R.id.bt_submit:
                // The code is trimmed, so input of only spaces counts as empty and only prompts
                // the user without any request.
                String sms_code = mEtAccountCode.getText().toString().trim();
                if (StringUtils.isEmpty(sms_code)) {
                    ToastUtil.showToast(this, getString(R.string.account_login_code));
                } else {
                    // Verification sends the code with the same request_token and secret that the
                    // send step used.
                    MultifactorProtocol.getInstance(this).mfaSMSCodeVerify(sms_code, request_token, Secret.getInstance().getSecret(), new VmailCallBack<JSONObject>() {

                        @Override
                        public JSONObject parseNetworkResponse(Response response, int i) throws Exception {
                            JSONObject result = JSON.parseObject(new String(response.body().bytes(), "utf-8"));
                            Log.d("SMSCode---------", result.getString("errno"));
                            return result;
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            super.onError(call, e, i);
                        }

                        @Override
                        public void onResponse(JSONObject jsonObject, int i) {
                            // On errno "0" a non-blank request_token in the reply wins and is
                            // returned with SMS_NORESULTCODE. Only when it is blank is a non-blank
                            // access_token returned with LOGIN_RESULTCODE. If both are blank, the
                            // screen stays open with no message.
                            if (jsonObject.getString("errno").equals("0")) {
                                access_token = jsonObject.getString("access_token");
                                if (StringUtils.isNotBlank(jsonObject.getString("request_token"))) {
                                    request_token = jsonObject.getString("request_token");
                                    Intent intent  = new Intent();
                                    intent.putExtra(MfaListActivity.REQUEST_TOKEN, request_token);
                                    setResult(SMS_NORESULTCODE,intent);
                                    finish();
                                } else if (StringUtils.isNotBlank(access_token)) {
                                    Intent intent  = new Intent();
                                    intent.putExtra(MfaListActivity.ACCESS_TOKEN, access_token);
                                    setResult(MfaListActivity.LOGIN_RESULTCODE,intent);
                                    finish();
                                }
                            } else if (jsonObject.getString("errno").equals("4004")) {
                                ToastUtil.showToast(SMSLoginActivity.this,
                                        getString(R.string.sms_code_expired));
                            } else if (jsonObject.getString("errno").equals("4005")) {
                                ToastUtil.showToast(SMSLoginActivity.this,
                                        getString(R.string.sms_code_fail));
                            } else if (jsonObject.getString("errno").equals("4006")) {
                                ToastUtil.showToast(SMSLoginActivity.this,
                                        getString(R.string.sms_nosmslogin_phone));
                            } else {
                                ToastUtil.showToast(SMSLoginActivity.this,
                                        "请求失败:" + jsonObject.getString("error"));
                            }

                        }
                    });
                }

                break;

            default:
                break;

        }
    }

    /**
     * Locks the send button for the countdown and unlocks it with a "重新获取" label and the normal
     * background on finish.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnSmsCode.setClickable(false);//设置不可点击
            mBtnSmsCode.setBackground(getDrawable(net.cynefen.ecloud.R.drawable.bg_account_gray_bt));
            // Integer division floors the remainder, e.g. 45300 ms left shows "45秒".
            mBtnSmsCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            mBtnSmsCode.setClickable(true);//重新获得点击
            mBtnSmsCode.setText("重新获取");
            mBtnSmsCode.setBackground(getDrawable(net.cynefen.ecloud.R.drawable.bg_account_corners_bt));
        }
    }

    /**
     * Cancelling before nulling stops later ticks from touching views after destroy; the null
     * check makes a second call do nothing.
     */
    private void clearTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearTimer();
    }

    /**
     * Routes focus changes by view id: the phone field to emailFocus, the code field to
     * passwordFocus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.actv_account_phone) {
                emailFocus(hasFocus);
            } else if (id == net.cynefen.ecloud.R.id.et_account_code) {
                passwordFocus(hasFocus);
            }
        }
    };

    /**
     * On gaining focus this clears netClicked, compacts the layout if it is not yet compact, and
     * shows at most the phone field's clear icon. On losing focus it only sets netClicked.
     */
    private void emailFocus(boolean hasFocus) {
        if (hasFocus) {
            netClicked = false;
            if (!keyBoardOpened) {
                zoomView(true);
                keyBoardOpened = true;
            }
            if (!TextUtils.isEmpty(mActvAccountPhone.getText())) {
                mImgPhoneEmpty.setVisibility(View.VISIBLE);
                mImgcodeEmpty.setVisibility(View.INVISIBLE);

            } else {
                mImgPhoneEmpty.setVisibility(View.INVISIBLE);
                mImgcodeEmpty.setVisibility(View.INVISIBLE);
            }
        } else {
            netClicked = true;
        }
    }

    /**
     * Same compacting as emailFocus, but the code's clear icon shows only while that field is both
     * non-empty and focused; losing focus changes nothing.
     */
    private void passwordFocus(boolean hasFocus) {
        if (hasFocus) {
            if (!keyBoardOpened) {
                zoomView(true);
                keyBoardOpened = true;
            }

            if (!TextUtils.isEmpty(mEtAccountCode.getText()) && mEtAccountCode.isFocused()) {
                mImgcodeEmpty.setVisibility(View.VISIBLE);
                mImgPhoneEmpty.setVisibility(View.INVISIBLE);
            } else {
                mImgPhoneEmpty.setVisibility(View.INVISIBLE);
                mImgcodeEmpty.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {

        if (keyBoardOpened && mActvAccountPhone.isFocused() && !isShow) {
            mActvAccountPhone.clearFocus();
            // isShow is false here, so this drops the compact flag, as zoomView(false) also does.
            keyBoardOpened = isShow;
            netClicked = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeSoftKeyboard(mActvAccountPhone);
                }
            }, 20);
            zoomView(false);
        } else if (keyBoardOpened && mEtAccountCode.isFocused() & !isShow && !netClicked) {
            mEtAccountCode.clearFocus();
            keyBoardOpened = isShow;
            netClicked = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeSoftKeyboard(mEtAccountCode);
                }
            }, 20);
            zoomView(false);
        }
        if (netClicked) {
            netClicked = false;
        }
    }

    /**
     * Keeps keyBoardOpened in step with the layout. Compacting halves the logo and sets the four
     * separators to GONE so they free their space; restoring reverses both.
     */
    private void zoomView(boolean isZoom) {
        keyBoardOpened = isZoom;
        if (isZoom) {
            scaleView(mAppLog, 0.5f);
            mViewSeparate01.setVisibility(View.GONE);
            mViewSeparate02.setVisibility(View.GONE);
            mViewSeparate03.setVisibility(View.GONE);
            mViewSeparate04.setVisibility(View.GONE);
        } else {
            scaleView(mAppLog, 1.0f);
            mViewSeparate01.setVisibility(View.VISIBLE);
            mViewSeparate02.setVisibility(View.VISIBLE);
            mViewSeparate03.setVisibility(View.VISIBLE);
            mViewSeparate04.setVisibility(View.VISIBLE);

        }
    }

    private void scaleView(View view, float size) {
        // Each animation starts from 1.0 and pivots on the centre, so restoring (1.0 to 1.0) snaps
        // the logo back to full size. fillAfter keeps the final scale once the 60 ms run ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, size, 1.0f, size,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(60);
        scaleAnimation.setFillAfter(true);
        view.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
    }


    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_sms_login;
    }
}
