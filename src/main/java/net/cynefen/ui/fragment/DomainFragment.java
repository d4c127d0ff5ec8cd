/*
 * Fills a list with the mail suffixes from MailConfigManager and reports the tapped one to a
 * LoginListener, if one is set. initView must find the list first. initData then adds a footer
 * button that zips a folder and shares it, and setListener attaches the row handler.
 */
package net.cynefen.ui.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cnpc.com.cn.umail.R;

import java.io.File;
import java.util.List;

import net.cynefen.ShareFileUtils;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ui.adapter.ListPickDomainAdapter;

/**
 * 选择邮箱域名后缀的页面
 */

public class DomainFragment extends BaseFragment {
    private String TAG = "DomainFragment";

    private ListView mListView;

    private LoginListener loginListener;
    /**
     * A raw list, indexed by row position in setListener, where each entry is cast to String.
     */
    private List list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_domain;
    }

    @Override
    public void decodeArguments() {
    }

    @Override
    public void initView(View view) {
        mListView = view.findViewById(R.id.domain_list);
    }

    @Override
    public void initData() {
        list = MailConfigManager.getInstance().getMailSuffix();
        // Inflated with no parent, so layout attributes on the footer's root are not applied from
        // a container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pickfoot_button, null);
        Button btn_get_share = view.findViewById(R.id.btn_share_log);
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(view);
        btn_get_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure while zipping or sharing is only logged, so the tap then has no
                // visible effect.
                try {
                    File shareFile = ShareFileUtils.getInstance(mContext).ZipFolder();
                    ShareFileUtils.getInstance(mContext).shareFile(shareFile);
                } catch (Exception e) {
                    Log.e(TAG, ">>>>" + e.getLocalizedMessage());
                }
            }
        });


        mListView.setAdapter(new ListPickDomainAdapter(mContext, list));
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, row taps are ignored.
                if (loginListener != null) {
                    loginListener.selectDomain((String) list.get(position));
                }
            }
        });
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
