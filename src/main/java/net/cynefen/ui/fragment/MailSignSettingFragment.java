/*
 * Screen that holds the two mail signature pages in a ViewPager fed by MailSignAdapter, with the
 * tab strip wired to the pager but hidden. The strip's page-change listener records the selected
 * page. saveMailSign uses that index to choose which adapter save runs, then finishes the
 * activity.
 */
package net.cynefen.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.pagerslide.PagerSlidingTabStrip;
import net.cynefen.ares.framework.util.DensityUtil;
import net.cynefen.ares.framework.util.KeyboardUtils;
import net.cynefen.lcaldav.R;
import net.cynefen.ui.adapter.MailSignAdapter;

public class MailSignSettingFragment extends BaseFragment {
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mMailSignViewPager;
    private MailSignAdapter mMailSignAdapter;
    /**
     * Starts at 0, so saving without ever changing page takes the account branch.
     */
    private int mCurrentPosition = 0;

    @Override
    protected int getLayoutId() {
        return cnpc.com.cn.umail.R.layout.fragment_setting_mail_sign;
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void initView(View view) {
        mPagerSlidingTabStrip = view.findViewById(R.id.tabs);
        // The strip is hidden, yet initData still gives it the pager and the page listener is
        // registered on it, so page tracking depends on the strip.
        mPagerSlidingTabStrip.setVisibility(View.GONE);
        mMailSignViewPager = view.findViewById(cnpc.com.cn.umail.R.id.vp_mail_sign);

    }

    @Override
    public void initData() {
        mMailSignAdapter = new MailSignAdapter(getActivity(), getChildFragmentManager());
        mMailSignViewPager.setAdapter(mMailSignAdapter);
        mPagerSlidingTabStrip.setViewPager(mMailSignViewPager);
        // Sets the indicator colour and a 2 dp height, converted to pixels for the screen density.
        mPagerSlidingTabStrip.setIndicatorColor(getActivity().getResources().getColor(com.pelvora.push.R.color.lock_right_line));
        mPagerSlidingTabStrip.setIndicatorHeight(DensityUtil.dip2px(getActivity(), 2.0f));
    }
    @Override
    public void setListener() {
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    /**
     * 作为选择0 表示当前账号邮件签名设置
     * 作为选择1 表示全局账号邮件签名设置
     */
    public void saveMailSign(){
       if(mCurrentPosition == 0){
           // Any position other than 0 is treated as the global page.
           mMailSignAdapter.saveAccountMailSignSet();
       }else{
           //全局邮件签名保存后，同时更新当前账号的邮件签名
           String sign =  mMailSignAdapter.saveGlobalMailSignSet();
           mMailSignAdapter.saveAccountMailSignSet(sign);

       }
        // The activity closes after either branch, so saving is the last step on this screen.
        getActivity().finish();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the soft keyboard that the signature editors may have opened once this view goes
        // away.
        KeyboardUtils.closeSoftKeyboard(getActivity());
    }
}
