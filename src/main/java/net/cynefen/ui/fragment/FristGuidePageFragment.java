/*
 * Supplies one page of a sliding tutorial: it inflates a fixed guide-page layout and returns an
 * empty transform-item array.
 */
package net.cynefen.ui.fragment;

import cnpc.com.cn.umail.R;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;

public class FristGuidePageFragment extends PageFragment {

    @Override
    protected TransformItem[] provideTransformItems() {
        return new TransformItem[0];
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_frist_guide_page;
    }
}
