/*
 * Records a new gesture password by having the user draw it twice. The first pattern whose string
 * form has at least four characters is held in mGesturePassword. The second must match it, and is
 * then saved through GesturePasswordManager before the screen closes. mGesturePassword and the
 * last drawn cells in mPattern survive recreation through the saved-instance bundle, and the
 * thumbnail view shows the cells while the first pattern is being drawn.
 */
package net.cynefen.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cnpc.com.cn.umail.R;

import com.net.eyou.contactdata.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ares.framework.view.lockview.LockPatternThumbailView;
import net.cynefen.ares.framework.view.lockview.LockPatternView;
import net.cynefen.gesture.GesturePasswordManager;

public class GesturePasswordSetActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView mGesturePromptTv;
    private LockPatternView mLockPatternView;
    private LockPatternThumbailView mLockPatternThumbailView;
    private GesturePasswordManager mGesturePasswordManager;
    /**
     * This stays null until a valid first pattern is drawn. Whether it is null decides which
     * branch onPatternDetected takes and whether the thumbnail follows the drawing.
     */
    private String mGesturePassword;
    /**
     * Replaced on each added cell with the cells drawn so far. It is only used for saving and
     * restoring state.
     */
    private List<LockPatternView.Cell> mPattern = new ArrayList<>();

    public static void actionGesturePasswordSetActivity(Context context) {
        Intent i = new Intent(context, GesturePasswordSetActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        initView();
        initData();
        setListener();

        // After recreation, the first pattern is restored, and the thumbnail is redrawn from the
        // saved cells only if a first pattern had been recorded.
        if (null != savedInstanceState) {
            mGesturePassword = savedInstanceState.getString("psw");
            // The cast relies on onSaveInstanceState having stored this list under the same key.
            mPattern = (List<LockPatternView.Cell>) savedInstanceState.getSerializable("pattern");
            if (!StringUtil.isEmpty(mGesturePassword)) {
                mLockPatternThumbailView.setPattern(mPattern);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("psw",mGesturePassword);
        outState.putSerializable("pattern", (Serializable) mPattern);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mGesturePromptTv = findViewById(R.id.tv_gesture_prompt);
        mLockPatternThumbailView = findViewById(R.id.view_thumbail_lock);
        mLockPatternThumbailView.setVisibility(View.VISIBLE);
        mLockPatternView = findViewById(R.id.view_lock);;
        initActionBar();
    }

    private void initActionBar() {
        mToolbar = findViewById(com.pelvora.push.R.id.toolbar);
        mToolbar.setNavigationIcon(com.pelvora.push.R.mipmap.toolbar_back_icon_normal);
        mToolbar.setTitle("");
        TextView mActionBarTitle = findViewById(com.pelvora.push.R.id.toolbar_title);
        mActionBarTitle.setText(R.string.text_set_password);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        mGesturePasswordManager = GesturePasswordManager.getInstance(this);
        mLockPatternView.setDiameterFactor(0.1f);
        mLockPatternView.setTactileFeedbackEnabled(true);
    }

    private LockPatternView.OnPatternListener setListener = new LockPatternView.OnPatternListener(){
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {
            // Clearing the drawing also empties the thumbnail.
            mLockPatternThumbailView.resetPattern();
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            // The cells are copied into mPattern's own list, replacing its contents.
            mPattern.clear();
            mPattern.addAll(pattern);
            // The thumbnail follows the finger only during the first drawing. During the
            // confirmation it keeps the first pattern.
            if (null == mGesturePassword) {
                mLockPatternThumbailView.setPattern(pattern);
            }

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            int mskLength = LockPatternView.patternToString(pattern).length();
            String inputMsk = LockPatternView.patternToString(pattern);
            mLockPatternView.clearPattern();
            // First stage: a valid pattern is kept and the prompt asks for it again. A short one
            // shows a toast and empties the thumbnail, and the screen stays in the first stage.
            if (mGesturePassword == null) {
                if (mskLength >= 4) {
                    mGesturePassword = inputMsk;
                    mGesturePromptTv.setText(R.string.text_draw_again);
                } else {
                    ToastUtil.showToast(GesturePasswordSetActivity.this,String.format(getResources().getString(R.string.text_resume_load),4));
                    mLockPatternThumbailView.resetPattern();
                }
            } else {
                // Confirmation stage: a match is saved and the screen closes. A mismatch keeps the
                // first pattern, so the user retries against it, and a short drawing only shows
                // the toast.
                if (mskLength >= 4) {
                    if (mGesturePassword.equals(inputMsk)) {
                        GesturePasswordManager.getInstance(GesturePasswordSetActivity.this).saveGesturePassword(mGesturePassword);
                        mGesturePromptTv.setText(R.string.text_setup_complete);
                        mGesturePromptTv.setTextColor(getResources().getColor(com.pelvora.push.R.color.black));
                        ToastUtil.showToast(GesturePasswordSetActivity.this, R.string.text_setup_complete);
                        finish();
                    } else {
                        mGesturePromptTv.setText(R.string.text_draw_inconformity);
                        mGesturePromptTv.setTextColor(getResources().getColor(R.color.gesture_red));
                        // Turning stealth mode off and using the Wrong display mode shows the
                        // mismatched drawing in the wrong-pattern style.
                        mLockPatternView.setInStealthMode(false);
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        mLockPatternView.invalidate();
                    }
                } else {
                    ToastUtil.showToast(GesturePasswordSetActivity.this,String.format(getResources().getString(R.string.text_resume_load),4));
                }
            }
        }
    };

    private void setListener() {
        mLockPatternView.setOnPatternListener(setListener);
    }
}
