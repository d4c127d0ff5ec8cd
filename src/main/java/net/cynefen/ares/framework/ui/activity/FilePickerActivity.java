/*
 * Hosts a file picker screen. Callers start it for a result through one of the two actionPickFile
 * methods, passing an argument Bundle. onCreate reads the FilePickerParam from that Bundle and
 * inflates the layout, then adds a FilePickerFragment under a fixed tag, giving it the same Bundle
 * as its arguments. The toolbar buttons find that fragment by its tag and hand the create-folder
 * and confirm actions to it; the fragment then sets the activity result and finishes the activity.
 */
package net.cynefen.ares.framework.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.cynefen.ares.framework.R;
import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.ui.fragment.FilePickerFragment;
import net.cynefen.filepicker.model.FilePickerParam;

public class FilePickerActivity extends BaseSwipeBackActivity {

    private Toolbar toolbar;
    private TextView mTitleTextView;
    private TextView mCreateTextView;
    private TextView mSureTextView;
    private Intent data;
    private FilePickerParam properties;
    /**
     * Default title. initData overwrites it from the arguments, or with the choose_file string,
     * before setListener puts it on the toolbar.
     */
    private String title = "选择文件";


    /**
     * Tag used both to avoid adding the picker fragment twice and by the button handlers to find
     * that fragment again.
     */
    public static final String PICK_FILE_FRAGMENT_TAG = "pick_file_fragment_tag";
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";
    /**
     * Read from the argument Bundle, not from the Intent extras directly.
     */
    public static final String EXTRA_KEY_TITLE = "BUNDLE_KEY_TITLE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent();
        if (data == null) {
            finish();
        }else {
            Bundle bundle = data.getBundleExtra(BUNDLE_KEY_ARGS);
            // This key matches FilePickerFragment.ARG_FILE_PICKER_PARAM, so one Bundle serves both
            // the activity and the fragment.
            properties = (FilePickerParam)bundle.getSerializable("filePickerParam");
        }
        // The order matters: initView reads properties to get the selection type, and setListener
        // shows the title that initData loads.
        setContentView(R.layout.activity_pick_file);
        setSwipeBack();
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The result comes back to context's onActivityResult with requestCode. argsBundle should
     * carry the FilePickerParam and may carry a title under EXTRA_KEY_TITLE.
     */
    public static void actionPickFile(Activity context, int requestCode, Bundle argsBundle) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(BUNDLE_KEY_ARGS, argsBundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 从 Fragment 启动 FilePickerActivity
     * @param fragment
     * @param requestCode
     */
    public static void actionPickFile(Fragment fragment, int requestCode, Bundle argsBundle) {
        // Started through the fragment, so the result is routed to that fragment's
        // onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class);
        intent.putExtra(BUNDLE_KEY_ARGS, argsBundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        mTitleTextView = findViewById(R.id.title_tv);
        mCreateTextView = findViewById(R.id.create_tv);
        mSureTextView = findViewById(R.id.sure_tv);
        // The create-folder button appears only when picking directories.
        if (properties.selection_type == FilePickerParam.DIR_SELECT){
            mCreateTextView.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        FilePickerFragment filePickFragment = new FilePickerFragment();
        Bundle args = data.getBundleExtra(BUNDLE_KEY_ARGS);
        title = args.getString(EXTRA_KEY_TITLE, getString(R.string.choose_file));
        filePickFragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the tagged fragment, so a new one is
        // committed only when none is found.
        if (fm.findFragmentByTag(PICK_FILE_FRAGMENT_TAG) == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout_container, filePickFragment, PICK_FILE_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }

    public void setListener() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilePickerActivity.this.finish();
                }
            });
            // The title is set only when the layout has a toolbar.
            mTitleTextView.setText(title);
        }

        mCreateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fragment is looked up at click time rather than cached, so the instance
                // restored after recreation is the one used.
                FilePickerFragment filePickerFragment = (FilePickerFragment) getSupportFragmentManager().findFragmentByTag(PICK_FILE_FRAGMENT_TAG);
                filePickerFragment.createFolder();


            }
        });
        mSureTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FilePickerFragment filePickerFragment = (FilePickerFragment) getSupportFragmentManager().findFragmentByTag(PICK_FILE_FRAGMENT_TAG);
                filePickerFragment.sendFiles();
            }
        });
    }

}
