/*
 * Shows a browsable list of files and folders, starting from a root folder given in a
 * FilePickerParam, and returns or deletes the files the user marks. The parameters arrive as
 * arguments. initData builds the extension filter and the adapter, and queryFiles loads the root.
 * Navigation keeps internalList, mCurrDir and mRootDir in step, with a "..." entry at index 0
 * whenever the current folder is below the root; onBackPressed uses that entry to climb. Marked
 * files live in the static MarkedItemList, so it is cleared when the picker finishes or is
 * destroyed.
 */
package net.cynefen.ares.framework.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.framework.R;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.listener.FragmentListener;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.FileTypeUtil;
import net.cynefen.ares.framework.util.InputDialog;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.filepicker.NotifyItemChecked;
import net.cynefen.filepicker.adapters.FileListAdapter;
import net.cynefen.filepicker.model.FileListItem;
import net.cynefen.filepicker.model.FilePickerParam;
import net.cynefen.filepicker.model.MarkedItemList;
import net.cynefen.filepicker.utils.ExtensionFilter;
import net.cynefen.filepicker.utils.FileUtil;
import net.cynefen.filepicker.utils.Utility;

import org.apache.commons.lang3.StringUtils;

public class FilePickerFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Must match the key that the host activity reads from the same Bundle.
     */
    public static final String ARG_FILE_PICKER_PARAM = "filePickerParam";

    private ListView listView;
    private TextView dname;
    private FragmentListener mFragmentListener;
    private FileListAdapter mFileListAdapter;
    private ExtensionFilter filter;
    private FilePickerParam properties;
    private File mCurrDir;
    private File mRootDir;
    /**
     * Result extra keys: one for the path array, one for an allowed flag sent as the string "true"
     * or "false", and one for the matched extension when the result is not allowed.
     */
    public static final String REQUEST_CODE_FILE_PICKER = "file_chooses";
    public static final String REQUEST_CODE_FILE_ISALLOW = "is_fileAllow" ;
    public static final String REQUEST_CODE_FILE_NOTALLOWNAME = "notAllow_name" ;

    /**
     * Backing list shown by mFileListAdapter. It is cleared and refilled on each navigation, and
     * the result of Utility.prepareFileListEntries is stored back here.
     */
    private ArrayList<FileListItem> internalList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_picker;
    }

    @Override
    public void decodeArguments() {
        Bundle bundle = getArguments();
        if (bundle != null){
            properties = (FilePickerParam) bundle.getSerializable(ARG_FILE_PICKER_PARAM);
        }
    }

    @Override
    public void initView(View view) {
        listView = view.findViewById(R.id.listview_file);
        dname = view.findViewById(R.id.dname);
    }

    @Override
    public void initData() {
        // Without parameters nothing is built and no listing is loaded.
        if(properties==null){
            return;
        }


        filter = new ExtensionFilter(properties);
        internalList = new ArrayList<FileListItem>();
        mFileListAdapter= new FileListAdapter(internalList, getActivity(), properties);
        listView.setAdapter(mFileListAdapter);

        queryFiles();
    }


    public void queryFiles(){
        if (mFragmentListener != null) {
            // The right button starts disabled, with the no-choice label, until something is
            // marked.
            mFragmentListener.setRightBtnTitle(false, true, getActivity().getString(R.string.label_no_choose));
        }
        // Nothing is listed when storage permission is missing; mRootDir and mCurrDir stay unset
        // in that case.
        if (Utility.checkStorageAccessPermissions(getActivity()))
        {
            File rootFolder;

            // A root that is missing or is not a directory falls back to /sdcard and shows a
            // toast.
            if (properties.root.exists()&&properties.root.isDirectory()){

                rootFolder = new File(properties.root.getAbsolutePath());

            }else {
                final String rootPath = "/sdcard";
                rootFolder = new File(rootPath);
                ToastUtil.showToast(getActivity(),R.string.directory_not_found);
            }
            if (mFragmentListener!=null){
                // In action mode 1 the title is a fixed manage-files label; otherwise it is the
                // folder name.
                mFragmentListener.setTitle((properties.action_Mode==1? getString(R.string.label_manager_file): rootFolder.getName()), rootFolder.getAbsolutePath(),null);

            }

            dname.setText(rootFolder.getName());
            // Both fields start at the root, so the root listing gets no "..." entry.
            mRootDir = rootFolder;
            mCurrDir = rootFolder;
            internalList.clear();
            internalList = Utility.prepareFileListEntries(internalList, rootFolder, filter);
            mFileListAdapter.notifyDataSetChanged();
            // The click listener is attached only after a listing has loaded.
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void setListener() {
        // 监听 选择框的变化
        mFileListAdapter.setNotifyItemCheckedListener(new NotifyItemChecked() {
            @Override
            public void notifyCheckBoxIsClicked() {
                setChoosedCount();
                // Only selection_mode 0 redraws the whole list after a check change.
                if (properties.selection_mode==0){
                    mFileListAdapter.notifyDataSetChanged();
                }

            }
        });
    }
    /**
     * Reads the count from the shared MarkedItemList. With 0 marks the button is disabled and
     * shows the no-choice label. With 3 marks it is enabled and shows the choose label, or the
     * delete label in action mode 1, followed by " (3)".
     */
    private void setChoosedCount(){
        int count = MarkedItemList.getFileCount();
        String bottomLabel = properties.action_Mode==1? getActivity().getString(R.string.label_delete_button): getActivity().getString(R.string.label_choose_button);
        if (mFragmentListener!=null){
            if (count==0){
                mFragmentListener.setRightBtnTitle(false, true, getActivity().getString(R.string.label_no_choose));
            }else{
                mFragmentListener.setRightBtnTitle(true, true, bottomLabel+" ("+count+")");
            }
        }
    }

    /**
     * 弹出创建文件夹的输入框
     */
    public void createFolder(){
        InputDialog.Builder buidler = new InputDialog.Builder(getActivity());
        buidler.setTitle(getString(R.string.choose_folder_create))
                .setcont(getString(R.string.choose_folder_create))
                .setcontRedColor()
                .setHint(getString(R.string.choose_folder_create))
                .setConfirm(getString(R.string.sure))
                .setCancel(getString(R.string.dialog_cancel))
                .setListener(new InputDialog.OnListener() {
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        // Blank names are rejected, and so are names of 30 or more bytes in the
                        // default charset. On Android that charset is UTF-8, so ten three-byte
                        // characters (30 bytes) already fail.
                        if(StringUtils.isBlank(content)||content.getBytes().length >= 30){
                            ToastUtil.showToast(getActivity(),getString(R.string.choose_folder_create));
                        }
                    }
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * Always reports RESULT_OK and closes the picker through finish, which also clears the
     * selection.
     */
    public void sendFiles(){
        // 将选中文件的绝对路径通过 intent 返回给调用方
        String[] paths = MarkedItemList.getSelectedPaths();
        List<String> fileType = FileTypeUtil.getFileType();
        // On this channel the first path with a listed type decides the flag and the reported
        // extension; the loop stops there.
        if (SystemTool.getChannel(getActivity()).equals("cnooc")){
            Intent intent = new Intent();
            boolean isShow = false;
            String fileName = "";
            for (String path: paths
                    ) {
                // The extension keeps its dot: "/sdcard/a.pdf" gives ".pdf", which is the form
                // fileType.contains compares. A dot at index 0, or no dot at all, leaves
                // fileFormat null.
                int index = path.lastIndexOf(".");
                String fileFormat = null;
                if (index > 0){
                    fileFormat = path.substring(index);
                }

                if (StringUtils.isNotBlank(fileFormat) && fileType.contains(fileFormat)){
                    fileName = fileFormat;
                    isShow = true;
                    break;
                }else{
                    isShow = false;
                }
            }

            // A listed extension marks the result as not allowed and names that extension;
            // otherwise the result is allowed and the name is empty.
            if (isShow){
                intent.putExtra(REQUEST_CODE_FILE_ISALLOW,"false");
                intent.putExtra(REQUEST_CODE_FILE_NOTALLOWNAME,fileName);
            }else{
                intent.putExtra(REQUEST_CODE_FILE_ISALLOW,"true");
                intent.putExtra(REQUEST_CODE_FILE_NOTALLOWNAME,"");
            }

            intent.putExtra(REQUEST_CODE_FILE_PICKER,paths);
            getActivity().setResult(getActivity().RESULT_OK,intent);
            finish();
        }else{
            Intent intent = new Intent();

            intent.putExtra(REQUEST_CODE_FILE_ISALLOW,"true");
            intent.putExtra(REQUEST_CODE_FILE_NOTALLOWNAME,"");
            // With nothing marked, the root path is returned as a one-element array.
            intent.putExtra(REQUEST_CODE_FILE_PICKER, paths.length==0? new String[]{properties.root.getPath()}:paths);
            getActivity().setResult(getActivity().RESULT_OK,intent);
            finish();
        }


    }

    /**
     * Uses mCurrDir, which is assigned when the listing is loaded and on navigation. It is
     * reached from the confirm callback of showDeleteDialog.
     */
    private void deleteFiles(){
        String[] paths = MarkedItemList.getSelectedPaths();
        // Delete...
        for(String path: paths){
            FileUtil.deleteFileOrFolder(path);
        }
        // The marked paths are dropped, since they were just deleted.
        if (MarkedItemList.getFileCount()>0){
            MarkedItemList.clearSelectionList();
        }
        internalList.clear();
        // Whether a "..." parent entry is added is decided by comparing full paths against the
        // top folder.
        if (!mCurrDir.getAbsolutePath().equals(mRootDir.getAbsolutePath())){

            FileListItem itemFromFile = new FileListItem();
            itemFromFile.setFilename("...");
            itemFromFile.setDirectory(true);
            itemFromFile.setLocation(mCurrDir.getParentFile().getAbsolutePath());
            itemFromFile.setTime(mCurrDir.lastModified());
            internalList.add(itemFromFile);
        }
        // The listing is rebuilt for the same folder. setChoosedCount then sees zero marks and
        // resets the button.
        internalList = Utility.prepareFileListEntries(internalList, mCurrDir, filter);
        mFileListAdapter.notifyDataSetChanged();
        setChoosedCount();
    }

    /**
     * Shows a confirm dialog. Only the confirm button runs deleteFiles; cancel just dismisses the
     * dialog.
     */
    public void showDeleteDialog(){
        String title = getString(R.string.dialog_tips);
        String cont = getString(R.string.delete_file);
        String confirmText =getString(R.string.sure);
        String cancelText =getString(R.string.dialog_cancel);
        DialogHelper.getInstance().showDialog(getActivity(),
                title,cont,
                confirmText,cancelText,new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteFiles();
                    }
                },new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list are ignored.
        if (internalList.size()>position){
            FileListItem item = internalList.get(position);
            if(item.isDirectory()){
                // open directory
                File file = new File(item.getLocation());
                // An unreadable folder only shows a toast, and the listing stays as it is.
                if(file.canRead()){

                    file = new File(item.getLocation());

                    dname.setText(file.getName());
                    if (mFragmentListener!=null){
                        mFragmentListener.setTitle((properties.action_Mode==1? getString(R.string.label_manager_file): file.getName()), file.getAbsolutePath(),null);

                    }

                    internalList.clear();
                    // Example with root /sdcard: opening /sdcard/a adds a "..." entry pointing to
                    // /sdcard, while returning to /sdcard itself adds none.
                    if (!file.getAbsolutePath().equals(mRootDir.getAbsolutePath()))
                    {
                        FileListItem itemFromFile = new FileListItem();
                        itemFromFile.setFilename("...");
                        itemFromFile.setDirectory(true);
                        itemFromFile.setLocation(file.getParentFile().getAbsolutePath());
                        itemFromFile.setTime(file.lastModified());
                        internalList.add(itemFromFile);
                    }
                    mCurrDir = file;
                    internalList = Utility.prepareFileListEntries(internalList, file, filter);
                    mFileListAdapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showToast(getActivity(),R.string.directory_no_accessed);
                }
            }else{
                // select/deselect file
                if(item.getSize()==0){
                    ToastUtil.showToast(getActivity(), R.string.message_compose_attachment_size_zero);
                    return;
                }else if(item.getSize()>1024*1024*1024){
                    ToastUtil.showToast(getActivity(), R.string.message_compose_attachment_size);
                    return;
                }
                mFileListAdapter.chooseFile(item);
            }
            // Runs after both folder and file clicks, so the button label follows the shared
            // count.
            setChoosedCount();
        }
    }

    public FilePickerParam getProperties() {
        return properties;
    }

    /**
     * The filter is rebuilt so that it follows the new parameters.
     */
    public void setProperties(FilePickerParam properties) {
        this.properties = properties;
        filter = new ExtensionFilter(properties);
    }

    @Override
    public boolean onBackPressed() {
        // The folder label marks the current location. When the current directory is the top
        // folder, back leaves the picker.
        String dialogName = dname.getText().toString();

        // Below the root, index 0 is the "..." entry, so its location is the parent folder to go
        // back to. At the root, or with an empty list, back closes the picker.
        if(internalList.size() > 0){
            FileListItem item = internalList.get(0);
            File file = new File(item.getLocation());
            if (mCurrDir == null || mCurrDir.getAbsolutePath().equals(mRootDir.getAbsolutePath()))
            {
                finish();
                return super.onBackPressed();
            }else {

                if (mFragmentListener!=null){
                    mFragmentListener.setTitle((properties.action_Mode==1? getString(R.string.label_manager_file): file.getName()), file.getAbsolutePath(),null);

                }
                dname.setText(file.getName());
                internalList.clear();
                mCurrDir = file;
                // Example with root /sdcard, at /sdcard/a/b: item 0 leads to /sdcard/a, which gets
                // its own "..." entry pointing to /sdcard. One more back reaches /sdcard with no
                // such entry, and the back after that finishes.
                if (!file.getAbsolutePath().equals(mRootDir.getAbsolutePath()))
                {
                    FileListItem itemFromFile = new FileListItem();
                    itemFromFile.setFilename("...");
                    itemFromFile.setDirectory(true);
                    itemFromFile.setLocation(file.getParentFile().getAbsolutePath());
                    itemFromFile.setTime(file.lastModified());
                    internalList.add(itemFromFile);
                }
                internalList = Utility.prepareFileListEntries(internalList, file, filter);
                mFileListAdapter.notifyDataSetChanged();
                setChoosedCount();
                // Returning true reports that the back press was handled here.
                return true;
            }

        }
        else{
            finish();
            return super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // MarkedItemList is static, so its marks would otherwise carry over to the next picker.
        if (MarkedItemList.getFileCount()>0){
            MarkedItemList.clearSelectionList();
        }
        if (internalList!=null&& internalList.size()>0){
            internalList.clear();
        }

        super.onDestroy();
    }

    /**
     * Clears the shared selection and the listing, then closes the host activity. sendFiles and
     * onBackPressed close the screen through this method.
     */
    public void finish(){
        MarkedItemList.clearSelectionList();
        internalList.clear();
        getActivity().finish();
    }

    public FragmentListener getFragmentListener() {
        return mFragmentListener;
    }

    public void setFragmentListener(FragmentListener mFragmentListener) {
        this.mFragmentListener = mFragmentListener;
    }
}
