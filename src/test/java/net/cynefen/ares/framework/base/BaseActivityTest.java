package net.cynefen.ares.framework.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.cynefen.ares.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        View clicked;

        @Override
        protected int getContentViewLayoutId(Bundle savedInstanceState) {
            calls.add("layout");
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView() {
            // the layout and the toolbar are both in place before initView
            calls.add("initView " + (findViewById(android.R.id.text1) != null) + " " + (mRightBtn != null));
        }

        @Override
        public void initData() {
            calls.add("initData");
            setToolBarTitle("Sign", "Save");
        }

        @Override
        public void setListener() {
            calls.add("setListener");
        }

        @Override
        public void onClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void onCreateRunsInOrderAndRightButtonReachesOnClick() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(Arrays.asList("layout", "initView true true", "initData", "setListener"), screen.calls);

        TextView right = screen.findViewById(R.id.textView_sure);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertSame(right, screen.clicked);

        // without alwaysShow a disabled button is hidden
        screen.setToolBarRightBtnText("Save", false);
        screen.setToolBarRightBtnEnable(false);
        assertEquals(View.GONE, right.getVisibility());
    }
}
