package net.cynefen.ares.framework.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.cynefen.ares.framework.R;

/**
 * Base of the app's toolbar screens. onCreate runs onBeforeSetContentLayout, puts the layout of
 * getContentViewLayoutId under a toolbar holding getActionBarCustomView, then calls initView,
 * initData and setListener. Toolbar buttons (textView_sure and the layout_toolbar_menu_* items
 * of a custom view) are sent to onClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Toolbar mToolbar;
    protected View mlayoutToolbarTitle;
    protected TextView mTitleTextView;
    protected TextView mSubTitleTextView;
    protected TextView mRightBtn;
    protected ProgressBar mConnectStateProgressBar;
    protected ImageView mImgotherAccountUnread;
    protected ImageView mMoreAccountsArrow;
    protected View layoutMenuLeftDrawer;
    protected ImageView leftMenuDrawerImage;
    protected TextView leftMenuDrawerText;
    protected View layoutMenuSearch;
    protected ImageView searchMenuImage;
    protected View layoutMenuOther;
    protected ImageView otherMenuImage;
    protected TextView otherMenuText;

    /** Keeps the right button visible while it is disabled. */
    private boolean mRightBtnAlwaysShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeSetContentLayout();
        // The toolbar below takes the place of the theme's action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(this).inflate(R.layout.base_activity, null);
        ViewGroup content = root.findViewById(R.id.layout_base_content);
        LayoutInflater.from(this).inflate(getContentViewLayoutId(savedInstanceState), content, true);
        setContentView(root);
        initToolbar((Toolbar) root.findViewById(R.id.toolbar));
        initView();
        initData();
        setListener();
    }

    private void initToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        View custom = LayoutInflater.from(this).inflate(getActionBarCustomView(), toolbar, false);
        toolbar.addView(custom, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (hasBackButton()) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        mlayoutToolbarTitle = custom.findViewById(R.id.layout_toolbar_title);
        mTitleTextView = custom.findViewById(R.id.textView_toolbar_title);
        mSubTitleTextView = custom.findViewById(R.id.textView_toolbar_sub_title);
        mRightBtn = custom.findViewById(R.id.textView_sure);
        mConnectStateProgressBar = custom.findViewById(R.id.progressBar_toolbar_connect_state);
        mImgotherAccountUnread = custom.findViewById(R.id.imageView_toolbar_other_account_unread);
        mMoreAccountsArrow = custom.findViewById(R.id.imageView_toolbar_more_accounts);
        layoutMenuLeftDrawer = custom.findViewById(R.id.layout_toolbar_menu_folder);
        leftMenuDrawerImage = custom.findViewById(R.id.imageView_toolbar_menu_folder);
        leftMenuDrawerText = custom.findViewById(R.id.textView_toolbar_menu_folder);
        layoutMenuSearch = custom.findViewById(R.id.layout_toolbar_menu_search);
        searchMenuImage = custom.findViewById(R.id.imageView_toolbar_menu_search);
        layoutMenuOther = custom.findViewById(R.id.layout_toolbar_menu_other);
        otherMenuImage = custom.findViewById(R.id.imageView_toolbar_menu_other);
        otherMenuText = custom.findViewById(R.id.textView_toolbar_menu_other);
        for (View button : new View[]{mRightBtn, layoutMenuLeftDrawer, layoutMenuSearch, layoutMenuOther}) {
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        if (mTitleTextView != null) {
            mTitleTextView.setText(getTitle());
        }
    }

    /** Runs before the layout is set, e.g. to read the intent that decides what to show. */
    protected void onBeforeSetContentLayout() {
    }

    protected abstract int getContentViewLayoutId(Bundle savedInstanceState);

    /** The layout shown inside the toolbar; its views are found by the ids read in initToolbar. */
    protected int getActionBarCustomView() {
        return R.layout.base_toolbar_title;
    }

    protected boolean hasBackButton() {
        return false;
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void setListener();

    /**
     * Screens that show toolbar buttons override this; the others have no view sending clicks
     * here, so there is nothing to handle.
     */
    @Override
    public void onClick(View v) {
    }

    public void setToolBarTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /** Sets the title and shows the right button with the given text. */
    public void setToolBarTitle(String title, String rightBtnText) {
        setToolBarTitle(title);
        setToolBarRightBtnText(rightBtnText, true);
    }

    /** An empty subtitle hides the subtitle line. */
    public void setSubTitle(String subTitle) {
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setText(subTitle);
            mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the right button with the text. With alwaysShow false the button is hidden, not
     * greyed, while setToolBarRightBtnEnable(false) holds.
     */
    public void setToolBarRightBtnText(String text, boolean alwaysShow) {
        if (mRightBtn != null) {
            mRightBtnAlwaysShow = alwaysShow;
            mRightBtn.setText(text);
            mRightBtn.setVisibility(mRightBtn.isEnabled() || alwaysShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setToolBarRightBtnEnable(boolean enable) {
        if (mRightBtn != null) {
            mRightBtn.setEnabled(enable);
            if (!TextUtils.isEmpty(mRightBtn.getText())) {
                mRightBtn.setVisibility(enable || mRightBtnAlwaysShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Shows or hides the left toolbar menu; iconRes -1 leaves it without an icon. */
    public void setLeftDrawerMenuVisibility(boolean visible, int iconRes) {
        setMenu(layoutMenuLeftDrawer, leftMenuDrawerImage, leftMenuDrawerText, visible, iconRes, null);
    }

    public void setLeftDrawerMenuVisibilityAddText(boolean visible, int iconRes, String text) {
        setMenu(layoutMenuLeftDrawer, leftMenuDrawerImage, leftMenuDrawerText, visible, iconRes, text);
    }

    public void setRightSearchMenuVisibility(boolean visible, int iconRes) {
        setMenu(layoutMenuSearch, searchMenuImage, null, visible, iconRes, null);
    }

    public void setRightOtherMenuVisibility(boolean visible, int iconRes) {
        setMenu(layoutMenuOther, otherMenuImage, otherMenuText, visible, iconRes, null);
    }

    public void setRightOtherMenuVisibilityAddText(boolean visible, int iconRes, String text) {
        setMenu(layoutMenuOther, otherMenuImage, otherMenuText, visible, iconRes, text);
    }

    private void setMenu(View layout, ImageView image, TextView label, boolean visible, int iconRes,
                         String text) {
        if (layout == null) {
            return;
        }
        setViewVisibility(layout, visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        if (iconRes != -1) {
            image.setImageResource(iconRes);
        }
        setViewVisibility(image, iconRes != -1 ? View.VISIBLE : View.GONE);
        if (label != null) {
            label.setText(text);
            setViewVisibility(label, TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** The arrow next to the title that hints at more accounts to switch to. */
    public void showMoreAccountsArrow(boolean show) {
        setViewVisibility(mMoreAccountsArrow, show ? View.VISIBLE : View.GONE);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
