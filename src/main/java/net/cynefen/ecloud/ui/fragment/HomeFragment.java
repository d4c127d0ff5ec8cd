/*
 * Shows the disk's top folder through DiskFolderList, which is given an empty index id. Each
 * selection change is broadcast inside this app's package, restricted by a permission. A receiver
 * for ACTION_CHECK_FALSE clears the checks. initData registers the receiver and onDestroyView
 * unregisters it, so the two must stay paired. reload lets the main screen load the folder again.
 */
package net.cynefen.ecloud.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.bean.FileList;
import net.cynefen.ecloud.ui.DiskFolderList;

/**
 * The disk tab: the top folder of the disk. Checking files tells the main screen
 * (ACTION_CHECK_TRUE with the checked files under "flag", or ACTION_CHECK_TRUE_ZERO), which then
 * offers to download them; its ACTION_CHECK_FALSE unchecks them all.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Only receivers that hold this permission get the selection broadcasts.
     */
    private static final String PERMISSION = "net.cynefen.disksend";
    private DiskFolderList mFolder;

    /**
     * Relies on mFolder, which initView sets; the receiver is registered later, in initData.
     */
    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFolder.clearSelection();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.disk_home;
    }

    @Override
    public void decodeArguments() {
    }

    @Override
    public void initView(View rootView) {
        RecyclerView list = rootView.findViewById(R.id.disk_home_list);
        SwipeRefreshLayout refresh = rootView.findViewById(R.id.disk_home_refresh);
        TextView empty = rootView.findViewById(R.id.disk_home_empty);
        mFolder = new DiskFolderList(mContext, list, refresh, empty, "", new DiskFolderList.SelectionListener() {
            @Override
            public void onSelectionChanged(ArrayList<FileList.DataBean> selected) {
                // ACTION_CHECK_TRUE_ZERO means nothing is checked. The empty list still travels
                // under "flag".
                Intent intent = new Intent(selected.isEmpty() ? "ACTION_CHECK_TRUE_ZERO" : "ACTION_CHECK_TRUE");
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("flag", selected);
                mContext.sendBroadcast(intent, PERMISSION);
            }
        });
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter("ACTION_CHECK_FALSE");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts away from the
        // receiver; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mCancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCancelReceiver, filter);
        }
        mFolder.load(1);
    }

    /** Loads the top folder again; the main screen calls it once it has saved the disk token. */
    public void reload() {
        mFolder.load(1);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onDestroyView() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // initData must have run before this.
        mContext.unregisterReceiver(mCancelReceiver);
        super.onDestroyView();
    }
}
