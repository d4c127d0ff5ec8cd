/*
 * Editor for the global mail signature kept in GlobalPreferences. initData fills the field from
 * the preference, puts the cursor at the end and requests focus. Tapping the surrounding row or
 * the field opens the soft keyboard, and saveGlobalMailSignSet writes the current text back.
 */
package net.cynefen.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.KeyboardUtils;

public class MailSignGlobalSettingFragment extends BaseFragment {
    private EditText mEditText;
    private LinearLayout mEditLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_item_mail_sign_global;
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void initView(View view) {
        mEditText = view.findViewById(R.id.et_global_mail_sign);
        mEditLayout = view.findViewById(R.id.layout_mail_sign);
    }

    @Override
    public void initData() {
        String sign = GlobalPreferences.getMailGlobalSign();
        mEditText.setText(sign);
        mEditText.setSelection(mEditText.getText().length());
        mEditText.requestFocus();
    }
    @Override
    public void setListener() {
        mEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row moves the cursor to the end before opening the keyboard, while a tap on
                // the field only opens the keyboard.
                mEditText.setSelection(mEditText.getText().length());
                KeyboardUtils.openSoftKeyboard(mEditText);
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.openSoftKeyboard(mEditText);
            }
        });
    }
    /**
     * Stores whatever the field holds, including an empty string, and returns that same string.
     */
    public String saveGlobalMailSignSet(){
        final  String mailSign =    mEditText.getText().toString();
        GlobalPreferences.setMailGlobalSign(mailSign);
        return mailSign;
    }
}
