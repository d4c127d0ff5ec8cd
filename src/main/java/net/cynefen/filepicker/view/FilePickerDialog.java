/*
 * Shows a dialog that lists one directory at a time and lets the user move through folders by
 * tapping rows, breadcrumbs or Back, mark files, create folders and return the chosen paths.
 * onCreate inflates the views, builds the adapter and wires the listeners. onStart, only when
 * storage permission is held, loads the root directory into internalList and resets the
 * breadcrumbs. Each navigation step clears internalList, sets currentPath to the new directory,
 * refills the rows through Utility.prepareFileListEntries with the extension filter, and notifies
 * the adapter. Marked files live in the static MarkedItemList, which the select button reads and
 * dismiss clears.
 */
package net.cynefen.filepicker.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelvora.common.breadcrumbs.BreadcrumbItem;
import com.pelvora.common.breadcrumbs.BreadcrumbsView;
import com.pelvora.common.breadcrumbs.DefaultBreadcrumbsCallback;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.cynefen.filepicker.FilePickerCreateListener;
import net.cynefen.filepicker.FilePickerListener;
import net.cynefen.filepicker.NotifyItemChecked;
import net.cynefen.filepicker.R;
import net.cynefen.filepicker.adapters.FileListAdapter;
import net.cynefen.filepicker.model.FileListItem;
import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.filepicker.model.MarkedItemList;
import net.cynefen.filepicker.utils.ExtensionFilter;
import net.cynefen.filepicker.utils.Utility;

/**
 * A class based on {@link Dialog} used to handle file list and
 * file or directory selection.
 */
public class FilePickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Request code passed to requestPermissions in show; the host Activity's permission result
     * arrives with this value.
     */
    public final static int EXTERNAL_READ_PERMISSION_GRANT=112;

    private Context context;
    private ListView listView;
    private BreadcrumbsView mbreadcrumbs;
    private FileListAdapter mFileListAdapter;
    /**
     * Backing rows for the adapter; each navigation clears it, passes it to
     * Utility.prepareFileListEntries and stores the returned list back here.
     */
    private ArrayList<FileListItem> internalList;
    /**
     * Absolute path of the directory currently listed; the select fallback, folder creation,
     * breadcrumb back-navigation and Back all build from it.
     */
    private String currentPath = "";
    private Button select;
    private Button cancel;
    private Button createFolder;
    private FilePickerParam properties;
    private FilePickerListener callbacks;
    private FilePickerCreateListener cretaeCallbacks;
    /**
     * Built from properties, so it must be rebuilt whenever properties change, as setProperties
     * does.
     */
    private ExtensionFilter filter;

    /**
     * Uses default FilePickerParam values; currentPath starts at their root path until onStart
     * resolves the directory actually listed.
     */
    public FilePickerDialog(Context context) {
        super(context);
        this.context = context;
        this.properties = new FilePickerParam();
        this.filter = new ExtensionFilter(properties);
        this.internalList = new ArrayList<FileListItem>();
        this.currentPath = properties.root.getPath();
    }

    /**
     * The caller's parameters drive both the filter and the starting path, and the same object is
     * held rather than copied.
     */
    public FilePickerDialog(Context context, FilePickerParam properties) {
        super(context);
        this.context = context;
        this.properties = properties;
        filter = new ExtensionFilter(properties);
        internalList = new ArrayList<FileListItem>();
        this.currentPath = properties.root.getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mbreadcrumbs = findViewById(R.id.file_breadcrumbs_view);
        listView = findViewById(R.id.fileList);
        select = findViewById(R.id.select);
        cancel = findViewById(R.id.cancel);
        createFolder = findViewById(R.id.file_breadcrumbs_create);
    }

    /**
     * Wraps one path segment as a breadcrumb; the label list always has a single entry, which
     * onNavigateBack reads back with get(0).
     */
    private BreadcrumbItem createItem(String path){
        List<String> path_=new ArrayList<>();
        path_.add(path);
        BreadcrumbItem bitem = new BreadcrumbItem(path_);

        return bitem;
    }

    /**
     * Resolves the directory treated as the top: the configured root when it exists as a
     * directory, otherwise /sdcard, the same fallback used when loading the list, so onBackPressed
     * can detect the top.
     */
    private String rootPath() {
        if (properties.root.exists() && properties.root.isDirectory()) {
            return properties.root.getAbsolutePath();
        }
        return new File("/sdcard").getAbsolutePath();
    }
    private void initData() {
        // The first crumb gets this fixed label whichever directory properties.root names;
        // onNavigateBack recognises the root crumb by this label.
        String mPath="Download";
        mbreadcrumbs.removeAllItem();
        BreadcrumbItem bitem = createItem(mPath);
        mbreadcrumbs.addItem(bitem);
        // The adapter shares internalList and the dialog's properties; it stays empty until
        // onStart fills the list.
        mFileListAdapter=new FileListAdapter(internalList,context,properties);
        listView.setAdapter(mFileListAdapter);
    }
    private void setListener() {
        mbreadcrumbs.setCallback(new DefaultBreadcrumbsCallback() {

            @Override
            public void onNavigateBack(BreadcrumbItem item, int position) {
                // Tapping the root crumb reloads the root directory, but only with storage
                // permission; without it nothing changes.
                if(item.getItems().toString().contains("Download")){
                    if(Utility.checkStorageAccessPermissions(context)) {
                        File file;
                        //判断该目录是否存在且为目录
                        if(properties.root.exists() && properties.root.isDirectory()) {
                            //设置当前的目录为该存在的目录
                            file = new File(properties.root.getAbsolutePath());
                        } else {
                            // Falls back to /sdcard and warns, the same choice onStart makes.
                            file = new File("/sdcard");
                            Toasty.warning(context,R.string.directory_not_found).show();
                        }
                        //将当前的目录下的所有内容都放到集合中
                        internalList.clear();
                        currentPath = file.getAbsolutePath();
                        internalList = Utility.prepareFileListEntries(internalList, file, filter);
                        mFileListAdapter.notifyDataSetChanged();
                    }
                }else {
                    String path = (String) item.getItems().get(0);
                    String path1 = rootPath();
                    // Rebuilds the tapped crumb's directory from currentPath rather than from the
                    // crumb label: strip the root prefix, split on the separator (quoted so it is
                    // matched literally) and append the first position segments. Example: root
                    // /sdcard/Download, currentPath /sdcard/Download/a/b/c and position 2 give
                    // parts ["", "a", "b", "c"] and the path /sdcard/Download/a/b. Math.min keeps
                    // substring in range when currentPath is shorter than the root.
                    String[] parts = currentPath.substring(Math.min(path1.length(), currentPath.length())).split(Pattern.quote(File.separator));
                    // parts[0] is the empty string before the leading separator, so the loop
                    // starts at 1; the parts.length bound stops at the deepest known segment when
                    // position is larger.
                    for (int i = 1; i <= position && i < parts.length; i++) {
                        path1 = path1 + File.separator + parts[i];
                    }
                    File file = new File(path1);
                    currentPath = file.getAbsolutePath();
                    internalList.clear();
                    internalList = Utility.prepareFileListEntries(internalList, file, filter);
                    mFileListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNavigateNewLocation(BreadcrumbItem item, int position) {
            }

        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is global state held in MarkedItemList, not in this dialog.
                String[] files = MarkedItemList.getSelectedPaths();
                // With no marked files the current directory itself is returned, so the picker
                // also works as a folder chooser; the dialog closes whether or not a listener is
                // set.
                if (callbacks != null) {
                    if (files.length > 0)
                        callbacks.onSelectedFilePaths(files);
                    else {
                        callbacks.onSelectedFilePaths(new String[]{currentPath});
                    }
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mFileListAdapter.setNotifyItemCheckedListener(new NotifyItemChecked() {
            @Override
            public void notifyCheckBoxIsClicked() {
                // Select is usable only while at least one file is marked.
                if (MarkedItemList.getFileCount() == 0) {
                    select.setEnabled(false);
                } else {
                    select.setEnabled(true);
                }
                // In single mode the whole list is redrawn so every row shows the current
                // selection.
                if (properties.selection_mode == FilePickerParam.SINGLE_MODE) {
                    mFileListAdapter.notifyDataSetChanged();
                }
            }
        });
        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
    }

    private void showInputDialog() {
        new XPopup.Builder(context)
                .autoOpenSoftInput(true)
                .isDestroyOnDismiss(true)
                .asInputConfirm(context.getString(R.string.create_save_folder), null, context.getString(R.string.create_save_folder_placeholder),
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // A null or blank name shows the same warning as an unreadable
                                // folder and leaves the current directory unchanged.
                                if(text!=null&&text.trim().length()>0){
                                    // The name is appended to currentPath as typed; mkdirs creates
                                    // it along with any missing parents, and a directory that
                                    // already exists is simply entered.
                                    File file = new File(currentPath+File.separator+text);
                                    if(!file.exists()){
                                        file.mkdirs();
                                    }
                                    //进入新建的目录
                                    currentPath = currentPath + File.separator + text;
                                    // currentPath now points at the new folder; the listing and
                                    // breadcrumb follow only when that folder is readable.
                                    File gotFile = new File(currentPath);
                                    if (gotFile.canRead()) {
                                        BreadcrumbItem bitem = createItem(gotFile.getName());
                                        mbreadcrumbs.addItem(bitem);
                                        internalList.clear();
                                        currentPath = gotFile.getAbsolutePath();
                                        internalList = Utility.prepareFileListEntries(internalList, gotFile, filter);
                                        mFileListAdapter.notifyDataSetChanged();
                                    } else {
                                        Toasty.warning(context,R.string.directory_no_accessed).show();
                                    }

                                }else {
                                    Toasty.warning(context,R.string.directory_no_accessed).show();
                                }
                            }
                        })
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without storage permission the list stays empty and no item click listener is attached,
        // so rows cannot be opened.
        if(Utility.checkStorageAccessPermissions(context)) {
            File file;
            //判断该目录是否存在且为目录
            if(properties.root.exists() && properties.root.isDirectory()) {
                //设置当前的目录为该存在的目录
                file = new File(properties.root.getAbsolutePath());
            } else {
                file = new File("/sdcard");
                Toasty.warning(context,R.string.directory_not_found).show();
            }
            //将当前的目录下的所有内容都放到集合中
            internalList.clear();
            currentPath = file.getAbsolutePath();
            // Each start resets the breadcrumbs to the single root crumb, so reopening the dialog
            // begins at the root.
            mbreadcrumbs.removeAllItem();
            mbreadcrumbs.addItem(createItem("Download"));
            internalList = Utility.prepareFileListEntries(internalList, file, filter);
            mFileListAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View v, int position, long id) {
        //如果当前的点击的位置没有超过集合的话
        if(internalList.size() > position) {
            //列表中获取到被点击的item
            FileListItem fitem = internalList.get(position);
            if(fitem.isDirectory()) {
                File file = new File(fitem.getLocation());
                // An unreadable directory produces a warning, and the view stays where it is.
                if (file.canRead()) {
                    BreadcrumbItem bitem = createItem(file.getName());
                    mbreadcrumbs.addItem(bitem);
                    internalList.clear();
                    currentPath = file.getAbsolutePath();
                    internalList = Utility.prepareFileListEntries(internalList, file, filter);
                    mFileListAdapter.notifyDataSetChanged();
                } else {
                    Toasty.warning(context,R.string.directory_no_accessed).show();
                }
            } else {
                // Files are not opened; they are handed to the adapter's selection handling.
                mFileListAdapter.chooseFile(fitem);
            }
        }
    }

    public FilePickerParam getProperties() {
        return properties;
    }

    /**
     * Rebuilds the filter so listings honour the new parameters; currentPath is not changed here,
     * and onStart reads the new root the next time the dialog starts.
     */
    public void setProperties(FilePickerParam properties) {
        this.properties = properties;
        this.filter = new ExtensionFilter(properties);
    }

    public void setDialogSelectionListener(FilePickerListener callbacks) {
        this.callbacks = callbacks;
    }

    public void setCretaeCallbacks(FilePickerCreateListener callbacks) {
        this.cretaeCallbacks = callbacks;
    }

    @Override
    public void show() {
        // Without storage permission the dialog is not shown. On Android 6.0 and later a toast
        // explains and the permission is requested from the host, which requires context to be an
        // Activity, and the caller must call show again after the grant. On older versions nothing
        // happens.
        if(!Utility.checkStorageAccessPermissions(context)){
           if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
               Toasty.warning(context, R.string.ask_permission_sdcard).show();
               ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_READ_PERMISSION_GRANT);
           }
        }else {
            super.show();
        }

    }

    @Override
    public void onBackPressed() {
        // An empty listing falls through to the default Back handling, which closes the dialog
        // even below the root.
        if (internalList.size() > 0) {
            FileListItem fitem = internalList.get(0);
            File file = new File(currentPath).getParentFile();
            // At the top directory, Back closes the dialog as usual.
            if((currentPath.equals(rootPath())))
                super.onBackPressed();
            else {
                internalList.clear();
                // Unless the parent has the same name as the root, a "..." row pointing at the
                // grandparent is put first; the comparison is by name only. prepareFileListEntries
                // then receives the list with that row already in it.
                if(!file.getName().equals(properties.root.getName())) {
                    fitem = new FileListItem();
                    fitem.setFilename("...");
                    fitem.setDirectory(true);
                    fitem.setLocation(file.getParentFile().getAbsolutePath());
                    fitem.setTime(file.lastModified());
                    internalList.add(fitem);
                }
                currentPath = file.getAbsolutePath();
                // Copies the crumbs before clearing the view, then re-adds all but the last, so
                // the trail loses one level to match the parent directory.
                List<BreadcrumbItem> crumbs = new ArrayList<>(mbreadcrumbs.getItems());
                mbreadcrumbs.removeAllItem();
                for (int i = 0; i < crumbs.size() - 1; i++) {
                    mbreadcrumbs.addItem(crumbs.get(i));
                }
                internalList = Utility.prepareFileListEntries(internalList, file, filter);
                mFileListAdapter.notifyDataSetChanged();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Clears the static selection so the next picker starts with nothing marked, then empties
        // the rows before the window closes.
        MarkedItemList.clearSelectionList();
        internalList.clear();
        super.dismiss();
    }

}
