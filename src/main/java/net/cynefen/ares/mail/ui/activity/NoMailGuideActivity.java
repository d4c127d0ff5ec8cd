package net.cynefen.ares.mail.ui.activity;

import android.os.Bundle;
import android.view.View;

import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.mail.R;

/**
 * Opened from the empty mail list: explains why a folder may show no mail and what to check.
 */
public class NoMailGuideActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_mail_guide);
        setSwipeBack();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
