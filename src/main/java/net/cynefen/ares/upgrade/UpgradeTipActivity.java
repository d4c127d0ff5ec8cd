/*
 * Builds an upgrade prompt from the mode, upgrade info, apk path and prompt-setting flag that
 * onCreate reads from the launching intent, then sends each button tap to UpgradeManager. The ok
 * button installs the downloaded apk, opens the upgrade web page or starts the download service,
 * depending on the mode and the upgrade's approach. The cancel button only saves the "don't
 * prompt" choice, and only when the checkbox is shown. A forced upgrade hides cancel and ignores
 * outside touches and back presses, so within the dialog only ok dismisses it.
 */
package net.cynefen.ares.upgrade;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks the user about a new version. NORMAL_UPGRADE_HINT offers to download now or later (later
 * may also stop the prompt for this version), FORCE_UPGRADE_HINT offers only the download, and
 * READY_TO_INSTALL installs an apk that was downloaded silently.
 */
public class UpgradeTipActivity extends AppCompatActivity implements View.OnClickListener {

    public enum MODE {
        FORCE_UPGRADE_HINT, NORMAL_UPGRADE_HINT, READY_TO_INSTALL
    }

    private MODE mMode;
    private UpgradeInfo mUpgradeInfo;
    private String mApkPath;
    private CheckBox mNotPromptCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_tip);
        // If the mode extra is absent, mMode is null, and every check below treats that as a
        // prompt that is neither forced nor ready to install.
        mMode = (MODE) getIntent().getSerializableExtra("intent_extra_mode");
        mUpgradeInfo = (UpgradeInfo) getIntent().getSerializableExtra("intent_extra_upgrade_info");
        mApkPath = getIntent().getStringExtra("intent_extra_downloaded_apk_path");
        boolean showPromptSetting = getIntent().getBooleanExtra("intent_extra_show_prompt_setting", false);

        TextView content = findViewById(R.id.tv_upgrade_content);
        Button ok = findViewById(R.id.btn_upgrade_ok);
        Button cancel = findViewById(R.id.btn_upgrade_cancel);
        mNotPromptCheckBox = findViewById(R.id.cb_upgrade_not_prompt);

        // Without upgrade info the notes text stays empty.
        content.setText(mUpgradeInfo != null ? getString(R.string.upgrade_version_notes, mUpgradeInfo.getmVersion(), mUpgradeInfo.getUpgrade()) : "");
        ok.setText(mMode == MODE.READY_TO_INSTALL ? R.string.upgrade_install : R.string.upgrade_now);
        cancel.setVisibility(mMode == MODE.FORCE_UPGRADE_HINT ? View.GONE : View.VISIBLE);
        mNotPromptCheckBox.setVisibility(showPromptSetting ? View.VISIBLE : View.GONE);
        // Tapping outside closes the prompt for the normal and install modes only.
        setFinishOnTouchOutside(mMode != MODE.FORCE_UPGRADE_HINT);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UpgradeManager manager = UpgradeManager.getInstance();
        if (v.getId() == R.id.btn_upgrade_ok) {
            // Install mode needs only mApkPath; the other two branches read mUpgradeInfo, so those
            // modes need the upgrade info extra.
            if (mMode == MODE.READY_TO_INSTALL) {
                manager.installApk(mApkPath);
            } else if (mUpgradeInfo.getApproach() == UpgradeApproach.THIRD_PART_PAGE) {
                manager.forceStartUpgradeWebView(mUpgradeInfo);
            } else {
                manager.startUpgradeService(mUpgradeInfo.getmUrl(), mUpgradeInfo, true);
            }
        } else if (mNotPromptCheckBox.getVisibility() == View.VISIBLE && mUpgradeInfo != null) {
            // Reached on cancel; the checkbox state is stored against this upgrade's version, and
            // only if the checkbox was shown.
            manager.saveNotPromptSetting(mNotPromptCheckBox.isChecked(), mUpgradeInfo.getmVersion());
        }
        // Every tap closes the prompt, whichever branch ran.
        finish();
    }

    @Override
    public void onBackPressed() {
        // a forced upgrade cannot be put off
        if (mMode != MODE.FORCE_UPGRADE_HINT) {
            // Back closes the prompt only when the upgrade is not forced.
            super.onBackPressed();
        }
    }
}
