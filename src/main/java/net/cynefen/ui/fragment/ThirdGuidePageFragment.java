/*
 * Gives the sliding-tutorial page base class the third guide page's layout and an empty transform
 * array, so swiping animates no views.
 */
package net.cynefen.ui.fragment;

import cnpc.com.cn.umail.R;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;

public class ThirdGuidePageFragment extends PageFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_third_guide_page;
    }

    @Override
    protected TransformItem[] provideTransformItems() {
        return new TransformItem[]{};
    }

}
