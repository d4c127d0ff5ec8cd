/*
 * Shows the upload list screen. onCreateView inflates the layout, finds the two ListViews and
 * calls initData. initData fills two string lists and makes taps on the in-progress list show a
 * toast.
 */
package net.cynefen.ecloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.ecloud.R;

/**
 *  上传列表
 */
public class UploadfileFragment extends BaseFragment {
    ListView liv_uplist_ing;
    ListView liv_uplist_over;
    List<String> list;
    List<String> list1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.disk_uplist, container, false);
        liv_uplist_ing=v.findViewById(R.id.liv_uplist_ing);
        liv_uplist_over=v.findViewById(R.id.liv_uplist_over);

        // initData must run after the ListViews are looked up, because it sets a listener on
        // liv_uplist_ing.
        initData();
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.disk_uplist;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void initData() {
        list =new ArrayList<>();
        list.add("1");
        list.add("1");

        list1 =new ArrayList<>();
        list1.add("1");
        list1.add("1");
        // Only the in-progress list gets a click listener; every tap shows the same "ing" toast
        // whatever the position.
        liv_uplist_ing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtil.showToast(getActivity(),"ing");
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void decodeArguments() {

    }
}
