/*
 * Screen for changing the device PIN. The user types the old PIN, the new PIN and the new PIN
 * again into three code views. On submit the new PIN is checked locally before old and new go to
 * Sm9Login.changeDevicesPassword. A failed local check clears all three views. The remote result
 * shows a toast, and on success the screen closes.
 */
package net.cynefen.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.VerificationCodeView;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

/**
 * 修改密码
 */
public class ChangePINActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_changepin_title;
    private ImageView im_changepin_back;
    private VerificationCodeView et_pin_oldcode;
    private VerificationCodeView et_pin_newcode;
    private VerificationCodeView et_pin_trycode;
    private Button bt_change_submit;

    /**
     * Starts the screen as a plain activity, not for a result, so the caller gets no outcome back.
     */
    public static void action(Activity activity) {
        Intent intent = new Intent(activity, ChangePINActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_changepassword;
    }

    @Override
    public void initView() {
        tv_changepin_title = findViewById(R.id.tv_changepin_title);
        im_changepin_back = findViewById(R.id.im_changepin_back);
        et_pin_oldcode = findViewById(R.id.et_pin_oldcode);
        et_pin_newcode = findViewById(R.id.et_pin_newcode);
        et_pin_trycode = findViewById(R.id.et_pin_trycode);
        bt_change_submit = findViewById(R.id.bt_change_submit);
        bt_change_submit.setOnClickListener(this);
        im_changepin_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_change_submit:
                //修改密码
                String oldcode_string = et_pin_oldcode.getResult();
                String newcode_string = et_pin_newcode.getResult();
                String trycode_string = et_pin_trycode.getResult();
                // Only a minimum length is checked here: "12345" (5 characters) is rejected, while
                // "123456" goes on to the match check. All three fields are cleared, old PIN
                // included, so the user starts over.
                if (newcode_string.length() < 6) {
                    ToastUtil.showToast(ChangePINActivity.this, "新密码只能为6位数字");
                    et_pin_oldcode.setEmpty();
                    et_pin_newcode.setEmpty();
                    et_pin_trycode.setEmpty();
                } else if (!newcode_string.equals(trycode_string)) {
                    ToastUtil.showToast(ChangePINActivity.this, "新密码两次密码不一致");
                    et_pin_oldcode.setEmpty();
                    et_pin_newcode.setEmpty();
                    et_pin_trycode.setEmpty();
                } else {
                    Sm9Login.getInstance().changeDevicesPassword(oldcode_string, newcode_string, new SecurityCallBack() {
                        // Nothing is shown or closed in this case, so the screen stays as it is.
                        @Override
                        public void noAction() {

                        }

                        @Override
                        public void success() {
                            ToastUtil.showToast(ChangePINActivity.this, "修改成功");
                            finish();
                        }

                        @Override
                        public void fail(String message) {
                            ToastUtil.showToast(ChangePINActivity.this, "修改失败");
                        }
                    });
                }
                break;
            case R.id.im_changepin_back:
                finish();
                break;
            default:
                break;
        }
    }
}
