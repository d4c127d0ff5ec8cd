/*
 * Shows a single prompt screen whose text joins two string resources, with the second one in bold,
 * and closes when the confirm button is pressed.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cnpc.com.cn.umail.R;

import net.cynefen.ares.framework.base.BaseActivity;

public class No35MailPushPromptActivity extends BaseActivity {

    private Button mSureBt;
    private TextView mPromptTv ;

    /**
     * Starts the prompt from any context without passing any extras.
     */
    public static void action(Context context) {
        context.startActivity(new Intent(context, No35MailPushPromptActivity.class));
    }

    @Override
    public void initView() {
        mSureBt = findViewById(R.id.bt_sure);
        // This view id comes from the push library's R class, not from the app's own R.
        mPromptTv = findViewById(com.pelvora.push.R.id.tv_prompt);
    }

    @Override
    public void initData() {
        // Html.fromHtml turns the joined markup into styled text, so only the second string is
        // shown in bold.
        mPromptTv.setText(Html.fromHtml(getString(R.string.no_35mail_push_prompt_2)+"<b><font size='32'>"+getString(R.string.no_35mail_push_prompt_3)+"</font></b>"));

    }

    @Override
    public void setListener() {
        mSureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the only action; nothing is saved or returned to the caller.
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_no_35mail_push_prompt;
    }

}
