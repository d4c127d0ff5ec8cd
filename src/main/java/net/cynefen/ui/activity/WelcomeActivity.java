/*
 * Runs the launch screen and decides where the app goes next. Each onStart checks storage and
 * phone-state permissions and whether notifications are enabled; once those checks pass,
 * pendingToNext starts logging and, until the stored "isClean" flag is set, looks for legacy
 * ".mail.db" files. If it finds them, it deletes the old data and restarts the process; otherwise
 * a one-second delay on the main-looper handler leads to actionJoin. actionJoin opens the main
 * screen when a default account exists and the login screen when none does. checkNet,
 * probePubServerUrl and getToken probe the account's server address, switching between LAN and
 * public hosts, and extend the session token with timeout retries.
 */
package net.cynefen.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cnpc.com.cn.umail.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.net.eyou.contactdata.util.network.Protocol;
import com.tencent.mars.xlog.Log;
import com.wenld.downloadutils.DownloadUtils;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.cynefen.AppHelper;
import net.cynefen.LoginHelper;
import net.cynefen.NotificationManager;
import net.cynefen.ares.account.Account;
import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.config.MailConfigManager;
import net.cynefen.ares.framework.log.XlogApi;
import net.cynefen.ares.framework.mmkv.GMMKV;
import net.cynefen.ares.framework.permissions.PermissionsManager;
import net.cynefen.ares.framework.util.DialogHelper;
import net.cynefen.ares.framework.util.OpenFileTypeUtil;
import net.cynefen.ares.framework.util.PathUtil;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.olym.SecurityCallBack;
import net.cynefen.olym.Sm9Login;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class WelcomeActivity extends AppCompatActivity {
	
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_PERMISSION = 100;
	private final int REQUEST_CODE = 200;

	protected ImageView mBgImageView, mIconImageView;

	/**
	 * Created in initView and used only for the delayed jump; onDestroy clears it so actionJoin
	 * cannot fire after the activity is gone.
	 */
	private Handler mMyHandler;
	/**
	 * Counts retries of token extension after socket timeouts; showNotice resets it to 0 when the
	 * user chooses to retry.
	 */
	private int reTryMun = 0;
    /**
     * Starts true and becomes false only when cleanSingleUserUpgradeMultiUserCache finds a legacy
     * database file.
     */
    private boolean isNew = true;
	private final int MIM_STAY_DURATION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is launched into a task that already has other activities, it finishes
		// at once, so the existing task shows without a second launch screen.
		if (!this.isTaskRoot()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_welcome);
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mMyHandler != null) {
			mMyHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runtime permissions exist only from API 23, so older devices go straight to the
		// notification check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}

			// Only permissions not yet granted are requested; if both are held, no permission
			// dialog appears.
			if (permissions.size() > 0) {
				requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE_PERMISSION);
			}else{
				// The flow continues only with notifications enabled; otherwise the dialog sends
				// the user to settings, and returning runs onStart and this check again.
				if (NotificationManager.isNotificationEnabled(this)) {
					pendingToNext();

				}else{
					setNotice();
				}
			}
		}else{
			if (NotificationManager.isNotificationEnabled(this)) {
				pendingToNext();

			}else{
				setNotice();
			}
		}
	}
	
	public void initView() {
		mMyHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super. handleMessage(msg);
			}
		};
		mBgImageView = findViewById(R.id.welcome_bg);
		mIconImageView = findViewById(R.id.mIconImageView);

		// The icon is hidden when the slogan string is empty.
		if (getString(R.string.mc_app_slogan).isEmpty()){
			mIconImageView.setVisibility(View.GONE);
		}
	}

	protected boolean isHaveSdcardPermissions() {
		return PermissionsManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only request code 1001 and only when storage permission is now held; it then
		// resumes the same notification check as onStart.
		if (requestCode == 1001 && isHaveSdcardPermissions()) {
			ToastUtil.showToast(WelcomeActivity.this, getString(R.string.have_sdcard_permissions));
			if (NotificationManager.isNotificationEnabled(this)) {
				pendingToNext();

			}else{
				setNotice();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void pendingToNext() {
		// Starts xlog at most once per process, because this path can run on every onStart.
		if (!XlogApi.isStarted) {
			XlogApi.startXlog(this, false);
		}
		// Runs the legacy-install check until "isClean" is stored as true; later launches go
		// straight to the one-second delay.
		if (!GMMKV.decodeBool("isClean", false)) {
			cleanSingleUserUpgradeMultiUserCache();

		}else{
			normalDelay(1);
		}

	}

	private void cleanCnoocDeprecatedMultipleDirCache(){
		// Deletes the private "multiple" directory and then the stored key-value data tied to it.
		File multipleDir = this.getDir("multiple", 0);
		String multipleDirP = multipleDir.getAbsolutePath();
		File multipleFile = new File(multipleDirP);
		if (multipleFile.exists() && multipleFile.isDirectory()){
			OpenFileTypeUtil.deleteDirectory(multipleDirP, this);
			// Deletes the private key for the stored default account email only when
			// Sm9Login.isCnooc() is true; every callback is empty, so cleanup continues without
			// waiting for the result.
			if (Sm9Login.isCnooc() && StringUtils.isNotBlank(GMMKV.decodeString("defaultAccountEmail", null))){
				Sm9Login.getInstance().initolymSdk(this);
				Sm9Login.getInstance().deletePrivate(GMMKV.decodeString("defaultAccountEmail", null), new SecurityCallBack() {
					@Override
					public void noAction() {

					}

					@Override
					public void success() {

					}

					@Override
					public void fail(String msg) {

					}
				});
			}
			GMMKV.clearAll();
			GMMKV.sync();
		}
		// Written after clearAll so the flag survives the wipe and this cleanup does not repeat.
		GMMKV.encode("isClean", true);
		normalDelay(1);
	}

	private void cleanSingleUserUpgradeMultiUserCache(){
		//判断是不是新安装的APP
		File[] fileLists = new File(PathUtil.getInstance().getOldDbDir()).listFiles();
		try {
			// Any plain file whose name contains ".mail.db" marks an upgrade from the old layout;
			// for example, "a.mail.db" sets isNew to false, while directories are skipped.
			for(int i = 0; i < fileLists.length; i++){
				if(fileLists[i].isDirectory()){
					continue;
				}
				if (fileLists[i].getName().contains(".mail.db")){
					isNew = false;
				}
			}
		}catch (Exception e){

			Log.e("cleanSingleUserUpgradeMultiUserCache", e.getMessage());
			isNew = true;
		}
		// On an upgrade, the old key-value and database directories are removed, "isClean" is
		// recorded, and the process restarts so nothing keeps state loaded from the deleted files.
		if (!isNew) {
			/*清理数据*/
			clearOldData();

			GMMKV.encode("isClean", true);
			restartAppAndCleanCacheData();

		}else{
			GMMKV.encode("isClean", true);
			normalDelay(1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			// If grantResults is empty, allGranted stays true.
			boolean allGranted = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}
			}
			// Both branches act the same, so refused permissions do not block startup; only the
			// notification state decides the path.
			if (allGranted) {
				if (NotificationManager.isNotificationEnabled(this)) {
					pendingToNext();
				}else{
					setNotice();
				}
			} else {

				if (NotificationManager.isNotificationEnabled(this)) {
					pendingToNext();
				}else{
					setNotice();
				}
			}
		}
	}

	/**
	 * The time is in seconds. Pending callbacks are removed first so that repeated calls from
	 * onStart leave a single scheduled actionJoin.
	 */
	private void normalDelay(int time){
		mMyHandler.removeCallbacksAndMessages(null);
		mMyHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				actionJoin();
			}
		}, time * 1000);
	}

	private void deloldDiskDb(Account mAccount){
		// The folder is named after the account email under the public Downloads directory.
		File accountDownloadDir = new File(Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+mAccount.getEmail());
		if (accountDownloadDir.exists()) {
			OpenFileTypeUtil.delete(Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+mAccount.getEmail(), this);
		}
		DownloadUtils.deleteAll();
	}

	private void restartApp(){
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("REBOOT","reboot");
		startActivity(i);
	}

	/**
	 * Starts the launch activity right away and also schedules it through AlarmManager one second
	 * later (RTC, wall-clock time, does not wake the device). It then kills its own process, so
	 * the app comes back up with fresh in-memory state after the deletion.
	 */
	private void restartAppAndCleanCacheData() {
		Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		mStartActivity.putExtra("REBOOT","reboot");
		getBaseContext().startActivity(mStartActivity);
		int mPendingIntentId = 0;
		PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, mPendingIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void actionJoin() {
		// A null result means no default account, which leads to the login screen.
		Account mAccount = AppHelper.isHaveDefalutAccount(this);
		if (mAccount != null) {
			// The Secret email is set to the node host when one is present and to the account
			// email otherwise.
			if (StringUtils.isNotBlank(mAccount.getNodeHost())) {
				Secret.getInstance().setEmail(mAccount.getNodeHost());
			}else{
				Secret.getInstance().setEmail(mAccount.getEmail());
			}
			actionMain();
			
		} else {
			LoginActivity.actionLogin(this, true, false, "");
			finish();
		}
	}
	
	private void checkNet(final Account acount) {
		// With a default configuration for the domain, probing is skipped and the token is
		// extended directly.
		if (MailConfigManager.getInstance().havedefultConfig(acount.getDomain())) {
			getToken(acount);
		}else{
			// Reachability checks run on a background thread because they use the network.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (LoginHelper.fetchServerUrlActive(acount.getmServerUrl())) {
							getToken(acount);
						}else{
							// If the current URL contains the domain's LAN host, the public host
							// is tried; if it contains the public host, the LAN host is tried; if
							// it contains neither, nothing more happens.
							if (acount.getmServerUrl().contains(MailConfigManager.getInstance().getLanUrl(acount.getDomain()))) {
								probePubServerUrl(acount, MailConfigManager.getInstance().getPubUrl(acount.getDomain()));
							}else if (acount.getmServerUrl().contains(MailConfigManager.getInstance().getPubUrl(acount.getDomain()))) {
								probePubServerUrl(acount, MailConfigManager.getInstance().getLanUrl(acount.getDomain()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Tries https, then http, on whichever host is passed in. On the first reachable scheme it
	 * stores the URL, reloads the domain's mail config, points CardDAV at the new URL and extends
	 * the token; if neither scheme responds, it shows a toast.
	 */
	private void probePubServerUrl(final Account acount, final String pubServerUrl) {
		new Thread(){

			@Override
			public void run() {
				super.run();
				if (LoginHelper.fetchServerUrlActive("https://" + pubServerUrl)) {
					acount.setmServerUrl("https://" + pubServerUrl);
					acount.getConfig().SetServerConfig(MailConfigManager.getInstance().reloadMailConfig(acount.getDomain()));
					acount.getConfig().setCarddav(acount.getmServerUrl());
					getToken(acount);
				}else if (LoginHelper.fetchServerUrlActive("http://" + pubServerUrl)) {
					acount.setmServerUrl("http://" + pubServerUrl);
					acount.getConfig().SetServerConfig(MailConfigManager.getInstance().reloadMailConfig(acount.getDomain()));
					acount.getConfig().setCarddav(acount.getmServerUrl());
					getToken(acount);
				}else{
					ToastUtil.showToast(WelcomeActivity.this, getString(R.string.service_configuration));
				}
			}}.start();
	}
	
	private void actionMain() {
		MainActivity.actionMain(this, false);
		finish();
	}

	/**
	 * Extends the account's token through Protocol; the parser reads the body and returns null,
	 * and any successful response opens the main screen.
	 */
	private void getToken(Account mAccount) {
	Protocol.getInstance(this).extendToken(mAccount, new ContactCallBack(this) {
		@Override
		public Object parseNetworkResponse(Response response, int id) throws Exception {
			String str = new String(response.body().bytes(), "utf-8");
			Log.i("result", "token延时");
			return null;
		}

		@Override
		public void onError(Call call, Exception e, int id) {
			super.onError(call, e, id);
			Log.e("WelcomeActivity", "extendToken.:" + e.getLocalizedMessage());
			// Only socket timeouts are retried, and other errors are only logged. Counter values
			// 0, 1 and 2 retry, so the fourth timeout in a row shows the dialog.
			if (e instanceof SocketTimeoutException) {
				if (reTryMun < 3) {
					getToken(mAccount);
					reTryMun++;
				}else{
					showNotice(mAccount);
				}
			}
		}

		@Override
		public void onResponse(Object response, int id) {
			actionMain();
		}
	});
}

	/**
	 * Single-button dialog that opens the system notification settings.
	 */
	private void setNotice(){
		String title = getString(R.string.dilog_title);
		String message = getString(R.string.dilog_shownotic_setnotification);
		String sure = getString(R.string.dilog_shownotic_setnotificationbutton);
		DialogHelper.getInstance().showDialog(this, title, message, sure, null, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
				NotificationManager.goToNotificationSettings(WelcomeActivity.this);
			}
		}, null);
	}

	/**
	 * "Sure" resets the retry count and tries again; "cancel" kills the app's background processes
	 * and exits the VM.
	 */
	private void showNotice(Account mAccount){
		String title = getString(R.string.dilog_title);
		String message = getString(R.string.dilog_shownotic_message);
		String sure = getString(com.pelvora.push.R.string.sure);
		String cancel = getString(com.pelvora.push.R.string.dialog_cancel);
		DialogHelper.getInstance().showDialog(this, title, message, sure, cancel, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
				reTryMun = 0;
				getToken(mAccount);
			}
		}, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
				((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
				System.exit(0);
			}
		});
	}

	private void clearOldxlog(){
	}

	/**
	 * An exception from the first deletion skips the second; it is only logged.
	 */
	private void clearOldData(){
		try {
			Log.i("clearOldData", "----------" + PathUtil.getInstance().getMMKVDir(this));
			OpenFileTypeUtil.deleteDirectory(PathUtil.getInstance().getMMKVDir(this), this);

			Log.i("clearOldData", "----------" + PathUtil.getInstance().getOldDbDir());
			OpenFileTypeUtil.deleteDirectory(PathUtil.getInstance().getOldDbDir(), this);
		}catch (Exception e){
			Log.e("clearOldData", "----------" + e);
		}
	}
}
