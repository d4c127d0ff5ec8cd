/*
 * Shows the name and on-disk size of a local file, given by the "path" and "name" extras, and
 * hands the path to OpenFileTypeUtil when the open button is tapped. The size is read once, when
 * the view is set up.
 */
package net.cynefen.ecloud.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ecloud.R;
import net.cynefen.ecloud.utils.BytetoKbUtils;

/**
 * A downloaded disk file (route /disk/preview, extras "path" and "name"): its name and size, and
 * opening it with an app that shows its type.
 */
public class PreviewActivity extends BaseActivity {
    private String mPath;

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.disk_preview;
    }

    @Override
    public void initView() {
        // The "path" extra must be present, because new File(null) throws NullPointerException. A
        // path with no file behind it has length 0 and shows "0B".
        mPath = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_preview_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_preview_size)).setText(
                BytetoKbUtils.getNetFileSizeDescription(new File(mPath).length()));
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_preview_back).setOnClickListener(this);
        findViewById(R.id.bt_preview_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_preview_back) {
            finish();
        } else if (v.getId() == R.id.bt_preview_open) {
            // Uses the path stored in initView, so the opened file is the one whose size is shown.
            OpenFileTypeUtil.openAssignFolder(mPath, this);
        }
    }
}
