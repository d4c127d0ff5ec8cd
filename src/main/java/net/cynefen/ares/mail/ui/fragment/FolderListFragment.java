package net.cynefen.ares.mail.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.mail.MailManager;
import net.cynefen.ares.mail.R;
import net.cynefen.ares.mail.core.BaseMailListener;
import net.cynefen.ares.mail.core.MailUpdateCallback;
import net.cynefen.ares.mail.model.MailAccount;
import net.cynefen.ares.mail.model.MailFolder;
import net.cynefen.ares.mail.ui.adapter.FolderListAdapter;

/**
 * The folder drawer of the main screen: the current account's folder tree, cached first and then
 * from the server. The live instance is kept in sInstance so the mail screens can look folders up
 * by type, id or server id.
 */
public class FolderListFragment extends Fragment {
    private static final String TAG = "FolderListFragment";

    public static FolderListFragment sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MailManager mMailManager;
    private FolderListAdapter mAdapter;
    private RecyclerView mFolderList;
    /** The root folders; children hang below them. */
    private List<MailFolder> mFolders = new ArrayList<>();
    private MailAccount mShownAccount;

    /**
     * Another account's folders are loaded when the mail screens switch to it; a folder switch
     * only moves the highlight.
     */
    private final BaseMailListener mMailListener = new BaseMailListener() {
        @Override
        public void onSwitch(MailAccount account, MailFolder folder, boolean isAccountSwitch) {
            mMainHandler.post(() -> {
                if (account != mShownAccount) {
                    refresh(false);
                } else if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mMailManager = MailManager.getInstance(requireContext());
        mMailManager.addMailListener(mMailListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_folder_list, container, false);
        mFolderList = view.findViewById(R.id.recycler_folder_list);
        mFolderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        refresh(false);
        return view;
    }

    @Override
    public void onDestroy() {
        mMailManager.removeMailListener(mMailListener);
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /**
     * The drawer was opened: show the stored list again with the current folder marked.
     */
    public void open() {
        refresh(false);
    }

    /**
     * Loads the current account's folders, from the server when remote is set (or nothing is
     * stored yet), else from the database.
     */
    public void refresh(boolean remote) {
        final MailAccount account = mMailManager.getCurrentAccount();
        if (account == null) {
            return;
        }
        mMailManager.loadFolders(account, remote, new MailUpdateCallback<List<MailFolder>>() {
            @Override
            public void onRefresh(List<MailFolder> folders) {
                show(account, folders);
            }

            @Override
            public void onUpdate(int progress) {
                // Folder loads report no progress.
            }

            @Override
            public void onSuccess(List<MailFolder> folders) {
                show(account, folders);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Log.e(TAG, "loadFolders failed: %s %s", errorCode, errorMessage);
            }
        });
    }

    private void show(final MailAccount account, final List<MailFolder> folders) {
        if (folders == null) {
            return;
        }
        mMainHandler.post(() -> {
            if (!isAdded()) {
                return;   // the screen went away before the folders came
            }
            mShownAccount = account;
            mFolders = new ArrayList<>(folders);
            List<MailFolder> rows = new ArrayList<>();
            flatten(mFolders, rows);
            if (mAdapter == null) {
                mAdapter = new FolderListAdapter(requireActivity(), rows);
            } else {
                mAdapter.setData(rows);
            }
            if (mFolderList != null && mFolderList.getAdapter() != mAdapter) {
                mFolderList.setAdapter(mAdapter);
            }
        });
    }

    /** Parents come before their children, as the adapter's rows need. */
    private static void flatten(List<MailFolder> folders, List<MailFolder> out) {
        for (MailFolder folder : folders) {
            out.add(folder);
            flatten(folder.getChildren(), out);
        }
    }

    private MailFolder find(List<MailFolder> folders, FolderTest test) {
        for (MailFolder folder : folders) {
            if (test.matches(folder)) {
                return folder;
            }
            MailFolder child = find(folder.getChildren(), test);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private interface FolderTest {
        boolean matches(MailFolder folder);
    }

    /** The first folder of that type in the tree, or null. */
    public MailFolder getFolderByType(MailFolder.Type type) {
        return find(mFolders, folder -> folder.getType() == type);
    }

    public MailFolder getFolderById(long id) {
        return find(mFolders, folder -> folder.getId() == id);
    }

    /** The folder with that server id (MA id) or, as notifications name folders, that path. */
    public MailFolder getFolderByMaId(String maId) {
        return find(mFolders, folder -> maId.equals(folder.getMaId()) || maId.equals(folder.getPath()));
    }
}
