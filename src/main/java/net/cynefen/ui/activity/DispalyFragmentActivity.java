/*
 * Hosts one fragment-based page, chosen by an integer code in the launch Intent. The static
 * launchers put DisplayFragmentEnum.getValue() under BUNDLE_KEY_PAGE and an optional argument
 * Bundle under BUNDLE_KEY_ARGS. onBeforeSetContentLayout turns the code back into an enum
 * constant. initData then sets the toolbar from that constant, creates the fragment class by
 * reflection, hands it the arguments and commits it under a tag built from the class and the
 * constant. Clicks on textView_sure reach onClick, which finds the page's fragment by that tag and
 * calls its save or submit action, or opens a browser menu for web pages. Back presses and toolbar
 * changes flow the other way, from the fragment through onBackPressed and mFragmentListener.
 */
package net.cynefen.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelvora.push.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.listener.FragmentListener;
import net.cynefen.ares.framework.model.BottomMenuBean;
import net.cynefen.ares.framework.ui.dialog.BottomGridviewMenuDialog;
import net.cynefen.ares.framework.ui.fragment.FilePickerFragment;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ui.fragment.FeedbackFragment;
import net.cynefen.ui.fragment.LanguageSettingFragment;
import net.cynefen.ui.fragment.MailSignSettingFragment;
import net.cynefen.ui.fragment.WebViewFragment;

/**
 * 通用activity，用于展示一般，用于仅展示，说明信息展示的Activity，可仅使用Fragment来实现
 */
public class DispalyFragmentActivity extends BaseActivity {

    /**
     * Intent extra keys shared by every launcher below and read back in onBeforeSetContentLayout
     * and initData, so both sides depend on these exact strings.
     */
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";

    /**
     * The launch Intent, kept so initData can read the argument Bundle after the page has been
     * resolved.
     */
    private Intent data;

    /**
     * Weak handle to the hosted fragment, used only for back-press delegation; it stays null until
     * initData commits a fragment.
     */
    private WeakReference<Fragment> mFragment;

    /**
     * Resolved page; it is never null after onBeforeSetContentLayout, because that method throws
     * instead.
     */
    private DisplayFragmentEnum page;

    private int rightSubmitBtnText;

    /**
     * Raw page code from the Intent, kept for the error messages.
     */
    private int pageValue;

    /**
     * Strong reference to the same fragment as mFragment, used for listener wiring and by the web
     * page menu, which casts it to WebViewFragment.
     */
    private Fragment mCurrentragment;

    /**
     * 通过Fragment开始一个基本的可以返回的页面
     *
     * @param fragment
     * @param requestCode
     * @param page
     * @param data
     */
    public static void showSimpleBackForResult(Fragment fragment, int requestCode,
                                               DisplayFragmentEnum page, Bundle data) {
        Intent intent = new Intent(fragment.getActivity(), DispalyFragmentActivity.class);
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        intent.putExtra(BUNDLE_KEY_ARGS, data);
        // Started through the fragment, so the result is delivered to that fragment's
        // onActivityResult rather than only to its activity.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 通过Activity开始一个基本的可以返回的页面
     *
     * @param activity
     * @param requestCode
     * @param page
     * @param data
     */
    public static void showSimpleBackForResult(Activity activity, int requestCode,
                                               DisplayFragmentEnum page, Bundle data) {
        Intent intent = new Intent(activity, DispalyFragmentActivity.class);
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        intent.putExtra(BUNDLE_KEY_ARGS, data);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showSimpleBackForResult(Activity activity, int requestCode,
                                               DisplayFragmentEnum page) {
        // Same as the Activity overload above but with no argument Bundle, so the hosted fragment
        // receives no arguments.
        Intent intent = new Intent(activity, DispalyFragmentActivity.class);
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开一个基本的可以返回的页面
     *
     * @param context
     * @param page
     */
    public static void showSimpleBack(Context context, DisplayFragmentEnum page) {
        Intent intent = new Intent(context, DispalyFragmentActivity.class);
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        context.startActivity(intent);
    }

    /**
     * 打开一个基本的可以返回的页面
     *
     * @param context
     * @param page
     */
    public static void showSimpleBack(Context context, DisplayFragmentEnum page, Bundle data) {
        Intent intent = new Intent(context, DispalyFragmentActivity.class);
        intent.putExtra(BUNDLE_KEY_ARGS, data);
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        // NEW_TASK lets this overload be called with a non-Activity Context, such as an
        // application or service context, which Android otherwise refuses.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 生成打开指定页面并携带参数的Intent
     *
     * @param context
     * @param page
     * @param bundle
     * @return
     */
    public static Intent actionNotifyWebviewForIntent(Context context, DisplayFragmentEnum page,
                                                      Bundle bundle) {
        // Only builds the Intent; the caller decides how and when to start it.
        Intent intent = new Intent(context, DispalyFragmentActivity.class);
        intent.putExtra(BUNDLE_KEY_ARGS, bundle);
        intent.putExtra(BUNDLE_KEY_PAGE, page.getValue());

        return intent;
    }

    @Override
    protected void onBeforeSetContentLayout() {
        data = getIntent();
        if (data == null) {
            throw new RuntimeException("you must provide a page info to display");
        }
        // A missing page extra reads as 0, which getPageByValue maps to ACCOUNT_SETTING, so such
        // an Intent opens that page instead of failing; an unknown code such as 1 yields null and
        // the check below throws.
        pageValue = data.getIntExtra(BUNDLE_KEY_PAGE, 0);
        page = DisplayFragmentEnum.getPageByValue(pageValue);

        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:" + pageValue);
        }

        rightSubmitBtnText = page.getRightSubmitBtnText();
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return cnpc.com.cn.umail.R.layout.activity_dispaly_fragment;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * The fragment gets the first chance to handle back: when its onBackPressed returns true, the
     * press is consumed here. Otherwise, or when the fragment is gone or is not a BaseFragment,
     * the default back behavior runs.
     */
    @Override
    public void onBackPressed() {
        // 如果Fragment处理了返回事件的话，就不再自行处理返回
        if (mFragment != null && mFragment.get() != null
                && mFragment.get() instanceof BaseFragment) {
            BaseFragment baseFragment = ((BaseFragment) mFragment.get());
            boolean handleOnBack = baseFragment.onBackPressed();
            if (handleOnBack) {
                // 跳过
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        setToolBarTitle(getString(page.getTitle()));

        try {
            // newInstance needs a public no-argument constructor. Any failure here, or in the
            // toolbar and transaction calls below, is rethrown as an IllegalArgumentException
            // carrying pageValue.
            mCurrentragment = (Fragment) page.getClz().newInstance();
            // In the enum, -1 means there is no right button, and the same holds for secTitle
            // below; any other value must be a string resource id.
            if (page.getRightSubmitBtnText() != -1) {
                setToolBarRightBtnText(getString(page.getRightSubmitBtnText()), true);
            }
            if (page.getSecTitle() != -1) {
                setSubTitle(getString(page.getSecTitle()));
            }
            // 处理Fragment传递参数的方式
            Bundle args = data.getBundleExtra(BUNDLE_KEY_ARGS);
            // Arguments are optional; without them the fragment's getArguments stays null.
            if (args != null) {
                mCurrentragment.setArguments(args);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The tag is the class string plus the enum name, e.g. "class
            // net.cynefen.ui.fragment.FeedbackFragment" + "SETTING_FEEDBACK". The get*Fragment
            // lookups rebuild this exact string, so both sides must change together.
            ft.replace(R.id.frameLayout_container, mCurrentragment,
                    page.getClz().toString() + page);
            // commit is asynchronous, so the fragment cannot be found by tag until the transaction
            // runs; the get*Fragment lookups are reached only from later clicks.
            ft.commit();

            mFragment = new WeakReference<Fragment>(mCurrentragment);
            setCurrentFragmentListener();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("generate fragment error. by value:" + pageValue);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Only the textView_sure click is handled, and the page decides which fragment action
        // runs. Each get*Fragment lookup matches the committed tag only for its own page, and the
        // page check before it guarantees that.
        if (v.getId() == R.id.textView_sure) {
            if (page == DisplayFragmentEnum.SETTING_FEEDBACK) { 
                getFeedbackFragment().submitFeedBack();
            }

            if (page == DisplayFragmentEnum.SETTING_MAIL_SIGN) { 
                getMailSignSettingFragment().saveMailSign();
            }

            if (page == DisplayFragmentEnum.SETTING_LANGUAGE) { 
                getLanguageSettingFragment().save();
            }

            if (page == DisplayFragmentEnum.WEBVIEW) {
                final  BottomGridviewMenuDialog bottomGridviewMenuDialog=new  BottomGridviewMenuDialog(this);
                bottomGridviewMenuDialog.setCancelable(true);
                bottomGridviewMenuDialog.setCanceledOnTouchOutside(true);
                bottomGridviewMenuDialog.setBottomMenuInfo(null, getBrowserBottomMenuList());
                // 回调
                bottomGridviewMenuDialog.setGridViewMenuItemClickListener(new BottomGridviewMenuDialog.GridViewMenuItemClickListener() {
                    @Override
                    public void onGridViewMenuItemClickListener(BottomMenuBean menuBean) {
                        // The cast holds because this callback is created only in the WEBVIEW
                        // branch, whose class is WebViewFragment.
                        WebViewFragment webViewFragment = (WebViewFragment) mCurrentragment;

                        BottomMenuBean.MenuEnum sendToFriend = BottomMenuBean.MenuEnum.SEND_TO_FRIEND;
                        BottomMenuBean.MenuEnum shareToWxCircle = BottomMenuBean.MenuEnum.SHARE_TO_WX_CIRCLE;
                        BottomMenuBean.MenuEnum shareToWxFriend = BottomMenuBean.MenuEnum.SHARE_TO_WX_FRIEND;

                        // 仅处理复制链接和打开外部浏览器
                        if (menuBean.getMenuId() == BottomMenuBean.MenuEnum.COPY_LINK) {
                            SystemTool.copyTextToBoard(DispalyFragmentActivity.this, webViewFragment.getUrl());
                            ToastUtil.showToast(DispalyFragmentActivity.this, R.string.copy_share_success);
                        }
                        if (menuBean.getMenuId() == BottomMenuBean.MenuEnum.OPEN_OUT_BROWSER) {
                            SystemTool.openExternalBrowser(DispalyFragmentActivity.this, webViewFragment.getUrl());
                        }
                    }
                });
                bottomGridviewMenuDialog.show();
            }
        }
    }

    /**
     * Rebuilds the tag used in initData. With page SETTING_FEEDBACK, the class string plus the
     * constant name is exactly the replace tag, so the committed fragment is found; under any
     * other page the strings differ and the lookup returns null.
     */
    private FeedbackFragment getFeedbackFragment() {
        return (FeedbackFragment) getSupportFragmentManager().findFragmentByTag(
                page.getClz().toString() + DisplayFragmentEnum.SETTING_FEEDBACK);
    }

    private FilePickerFragment getFilePickerFragment() {
        return (FilePickerFragment) getSupportFragmentManager().findFragmentByTag(
                page.getClz().toString() + DisplayFragmentWithBackBtnEnum.FILE_PICKER);
    }

    private MailSignSettingFragment getMailSignSettingFragment() {
        return (MailSignSettingFragment) getSupportFragmentManager().findFragmentByTag(
                page.getClz().toString() + DisplayFragmentEnum.SETTING_MAIL_SIGN);
    }

    private LanguageSettingFragment getLanguageSettingFragment() {
        return (LanguageSettingFragment) getSupportFragmentManager().findFragmentByTag(
                page.getClz().toString() + DisplayFragmentEnum.SETTING_LANGUAGE);
    }

    /**
     * Gives mFragmentListener to the three fragment types that accept one; any other fragment has
     * no way to change the toolbar.
     */
    public void setCurrentFragmentListener() {
        if (mCurrentragment instanceof WebViewFragment) {
            ((WebViewFragment)mCurrentragment).setFragmentListener(mFragmentListener);
        }
        if (mCurrentragment instanceof FilePickerFragment) {
            ((FilePickerFragment)mCurrentragment).setFragmentListener(mFragmentListener);
        }
        if (mCurrentragment instanceof LanguageSettingFragment) {
            ((LanguageSettingFragment)mCurrentragment).setFragmentListener(mFragmentListener);
        }
    }

    /**
     * Lets the hosted fragment retitle the toolbar at run time, where each null argument leaves
     * that part unchanged. setTitle passes false as the right button's second flag.
     * setRightBtnTitle passes the caller's alwayShow and always applies visibleType as the enabled
     * state, even when rightBtnText is null.
     */
    FragmentListener mFragmentListener =  new FragmentListener() {

        @Override
        public void setTitle(String title, String subTitle, String rightBtnText) {
            if (title != null) {
                setToolBarTitle(title);
            }

            if (subTitle != null) {
                setSubTitle(subTitle);
            }

            if (rightBtnText != null) {
                setToolBarRightBtnText(rightBtnText, false);
            }
        }

        @Override
        public void setRightBtnTitle(boolean visibleType, boolean alwayShow, String rightBtnText) {
            if (rightBtnText != null) {
                setToolBarRightBtnText(rightBtnText, alwayShow);
            }
            setToolBarRightBtnEnable(visibleType);
        }


    };

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Every start from this activity, including plain startActivity calls, which Activity
        // routes through this method, first checks that some installed app can handle the Intent;
        // if none can, a toast is shown instead of an ActivityNotFoundException being thrown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            ToastUtil.showToast(this, R.string.error_app_not_found);
        }
    }
    /**
     * 外接浏览器底部弹出列表
     * @return
     */
    private List<BottomMenuBean> getBrowserBottomMenuList() {
        // Menu order is positional: entry i pairs menuIds[i] with the i-th name in
        // browser_menu_names and the i-th icon in browser_menu_image_ids. Both arrays therefore
        // need at least three items in this same order, and a missing icon reads as 0.
        BottomMenuBean.MenuEnum[] menuIds = new BottomMenuBean.MenuEnum[]{
                BottomMenuBean.MenuEnum.SEND_TO_FRIEND,
                BottomMenuBean.MenuEnum.COPY_LINK,
                BottomMenuBean.MenuEnum.OPEN_OUT_BROWSER,
        };
        String[] menuNames = getResources().getStringArray(
                cnpc.com.cn.umail.R.array.browser_menu_names);

        TypedArray menuIcons = getResources().obtainTypedArray(cnpc.com.cn.umail.R.array.browser_menu_image_ids);

        List<BottomMenuBean> list = new ArrayList<BottomMenuBean>();
        for (int i = 0; i < menuIds.length; i++) {
            list.add(new BottomMenuBean(menuIds[i], menuNames[i], menuIcons.getResourceId(i, 0)));
        }
        return list;
    }
}
