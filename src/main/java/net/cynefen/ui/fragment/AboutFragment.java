/*
 * Shows the app's About screen: the current version, a privacy page and an options page from
 * bundled assets, a link to the store page, and an upgrade hint. The fragment registers with the
 * upgrade manager in onCreate. Each manager callback, and initView, maps the manager's situation
 * to one of four hint states, and refreshUpgradeHint applies that state to the views on the UI
 * thread. Row clicks reach onClick through the generated binding class, which also fills the view
 * fields. Taps and long presses on the logo share one counter that starts sharing a zipped folder.
 */
package net.cynefen.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import com.tencent.mars.xlog.Log;

import net.cynefen.AppHelper;
import net.cynefen.ShareFileUtils;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.AccountManager;
import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.util.SystemTool;
import net.cynefen.ares.upgrade.UpgradeInfo;
import net.cynefen.ares.upgrade.UpgradeManager;

public class AboutFragment extends BaseFragment implements UpgradeManager.UpgradeInfoListener {
    /**
     * Local asset pages that onClick opens in the in-app web view: this one from the privacy text,
     * the next one from the options row.
     */
    public static final String URL_SECRET = "file:///android_asset/xieyi.html";
    public static final String URL_OPTIONS = "file:///android_asset/vlist.html";
    
    /**
     * Each state sets the hint text, the red dot and the progress bar together. Only HasNewVersion
     * shows the dot, and only Checking and Downloading show the progress bar.
     */
    private enum UpgradeHintState
    {
        Normal,HasNewVersion,Checking,Downloading
    }

    @BindView(R.id.about_option_layout)
    protected LinearLayout mLayoutAboutOptions;

    @BindView(R.id.layout_setting_check_new_version)
    protected RelativeLayout mLayoutCheckNewVersion;

    @BindView(R.id.layout_setting_open_market)
    protected RelativeLayout mLayoutOpenMarket;

    @BindView(R.id.tv_privacy_agreement)
    protected TextView mTextViewPrivacyAgreement;

    @BindView(R.id.tv_current_version)
    protected TextView mTextViewCurrentVersion;

    @BindView(R.id.img_logo)
    protected ImageView mImgLogo;

    @BindView(R.id.tv_check_version_title)
    protected TextView mUpgradeHintTextView;

    @BindView(R.id.imageView_have_new_version)
    protected ImageView mNewVersionRedPoint;

    @BindView(R.id.progressbar)
    protected ProgressBar mProgressBar;

    private Account account;
    private AccountManager accountManager;
    Unbinder unbinder;
    /**
     * Counts logo taps and long presses together. It is only ever incremented, so once it reaches
     * 4, every further tap or long press shares again.
     */
    int logoClickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.accountManager = AccountManager.getInstance(getContext());
        this.account = accountManager.getDefaultAccount();

        // Registering here lets the manager's callbacks below drive the hint while this fragment
        // stays registered.
        UpgradeManager.getInstance().addNewVersionListner(this);
    }

    @Override
    public void hasNewVersion(boolean hasNewVersion, final UpgradeInfo upgradeInfo) {
        if ( hasNewVersion){
            refreshUpgradeHint(UpgradeHintState.HasNewVersion);
        } else {
            refreshUpgradeHint(UpgradeHintState.Normal);
        }

    }

    @Override
    public void onStartDownloadUpgradeFile() {
        refreshUpgradeHint(UpgradeHintState.Downloading);
    }

    @Override
    public void onEndDownloadUpgradeFile() {
        refreshUpgradeHint(UpgradeHintState.Normal);
    }

    @Override
    public void onStartCheckUpgrade() {
        refreshUpgradeHint(UpgradeHintState.Checking);
    }

    @Override
    public void onEndCheckUpgrade() {
        // The result is read from the manager rather than passed in, so the hint follows the
        // manager's flag as it stands when the check ends.
        if ( UpgradeManager.getInstance().ismCanUpgrade() ){
            refreshUpgradeHint(UpgradeHintState.HasNewVersion);
        } else {
            refreshUpgradeHint(UpgradeHintState.Normal);
        }

    }

    @Override
    public void decodeArguments() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    /**
     * Does nothing when the fragment has no activity, for example after it is detached. Otherwise
     * the view changes run on the UI thread, so callbacks may arrive from any thread.
     */
    private void refreshUpgradeHint(final UpgradeHintState upgradeHintState) {
        if ( getActivity() != null ){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (upgradeHintState){
                        case Normal:
                            mUpgradeHintTextView.setText( R.string.setting_check_new_version );
                            mNewVersionRedPoint.setVisibility( View.GONE);
                            mProgressBar.setVisibility( View.GONE);
                            break;
                        case HasNewVersion:
                            mUpgradeHintTextView.setText( R.string.setting_has_new_version );
                            mNewVersionRedPoint.setVisibility( View.VISIBLE);
                            mProgressBar.setVisibility( View.GONE);
                            break;
                        case Checking:
                            mUpgradeHintTextView.setText( R.string.setting_checking_new_version );
                            mNewVersionRedPoint.setVisibility( View.GONE);
                            mProgressBar.setVisibility( View.VISIBLE);
                            break;
                        case Downloading:
                            mUpgradeHintTextView.setText( R.string.setting_downloading_new_version );
                            mNewVersionRedPoint.setVisibility( View.GONE);
                            mProgressBar.setVisibility( View.VISIBLE);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void initView(View view) {
        mTextViewCurrentVersion.setText(getString( R.string.current_version, SystemTool.getAppVersionName(getActivity())));

        // The order sets precedence: a running download wins over a running check, which wins over
        // a known new version. For example, with both isDownloading and ismCanUpgrade true, the
        // hint shows Downloading.
        if ( UpgradeManager.getInstance().isDownloading() ){
            refreshUpgradeHint(UpgradeHintState.Downloading);
        }else if ( UpgradeManager.getInstance().isChecking() ){
            refreshUpgradeHint(UpgradeHintState.Checking);
        } else if ( UpgradeManager.getInstance().ismCanUpgrade()){
            refreshUpgradeHint(UpgradeHintState.HasNewVersion);
        } else {
            refreshUpgradeHint(UpgradeHintState.Normal);
        }
        
    }

    @Override
    public void setListener() {
        // From the fourth tap on the logo, the zipped folder is shared
        mImgLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the click listener does not also
                // fire on release. One long press counts once.
                ++logoClickCount;
                // For example, three plain taps followed by one long press bring the count to 4
                // here, so the long press shares.
                if (logoClickCount >= 4) {
                    try {
                        // The result of ZipFolder is passed to shareFile. An exception from either
                        // is logged, and the tap still counts toward the total.
                        ShareFileUtils.getInstance(getActivity()).shareFile(ShareFileUtils.getInstance(getActivity()).ZipFolder());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ShareFileUtils", e.getMessage());
                    }
                }
                return true;
            }
        });
        mImgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the long press, on the same field, so both kinds of tap add to one
                // count.
                ++logoClickCount;
                if (logoClickCount >= 4) {
                    try {
                        ShareFileUtils.getInstance(getActivity()).shareFile(ShareFileUtils.getInstance(getActivity()).ZipFolder());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ShareFileUtils", e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * The binding class attaches these four ids to this method through debouncing listeners.
     */
    @OnClick({R.id.layout_setting_app_options,R.id.tv_privacy_agreement, R.id.layout_setting_check_new_version, R.id.layout_setting_open_market})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_privacy_agreement:
                AppHelper.actionWebViewFragment(getActivity(),URL_SECRET);
                break;
            case R.id.layout_setting_check_new_version:
                // Only starts the check. This method leaves the hint alone; only the listener
                // callbacks and initView change it.
                UpgradeManager.getInstance().manualCheck(MailConfigManager.getInstance().upgradeDomain());
                break;
            case R.id.layout_setting_app_options:
                AppHelper.actionWebViewFragment(getActivity(),URL_OPTIONS);
                break;
            case R.id.layout_setting_open_market:
                // The app's page in the installed store; the host screen tells when there is none.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                break;
            default:
                break;
        }
    }
}
