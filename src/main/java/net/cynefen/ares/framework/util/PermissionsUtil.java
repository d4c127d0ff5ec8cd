/*
 * Handles runtime permissions for storage, location, microphone, phone state and calling. Each
 * check method asks PermissionsManager whether the permission is held and returns that at once. If
 * it is not held, the method either shows an explanatory dialog, when the system asks for a
 * rationale and showTip is set, or starts the system request. The system request reports through
 * PermissionsCallback, and a denial of storage, microphone or location also opens the explanatory
 * dialog. That dialog's positive button opens a permission settings screen, preferring a vendor
 * editor where the ROM check matches and falling back to the app details page; its negative button
 * can finish the host activity.
 */
package net.cynefen.ares.framework.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.R;
import net.cynefen.ares.framework.permissions.PermissionsManager;
import net.cynefen.ares.framework.permissions.PermissionsResultAction;

public class PermissionsUtil {

    public static final String callPhonePermission = Manifest.permission.CALL_PHONE;

    public static final String readPhoneStatePermission = Manifest.permission.READ_PHONE_STATE;
    public static final String sdcardPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String locationPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String voicePermission = Manifest.permission.RECORD_AUDIO;

    /**
     * Request code used for every settings screen opened with startActivityForResult, so
     * onActivityResult can recognise the return from settings.
     */
    public static final int REQUEST_APP_SETTINGS = 1001;

    public static void actionToAppSettings(Fragment fragment) {
        // The package: Uri targets this app's own details page in system settings.
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .parse("package:" + fragment.getActivity().getPackageName()));
        appSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // Started from the fragment so the fragment's own onActivityResult receives
        // REQUEST_APP_SETTINGS.
        fragment.startActivityForResult(appSettings, REQUEST_APP_SETTINGS);
    }

    public static void actionToAppSettings(Activity activity) {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .parse("package:" + activity.getPackageName()));
        appSettings.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(appSettings, REQUEST_APP_SETTINGS);
    }


    /**
     * 小米 手机跳转页面，返回可能要到设置界面
     */
    public static void gotoMiuiPermission(Fragment fragment) {
        try {
            // An explicit vendor permission editor component; if it is not installed,
            // startActivityForResult throws and the catch opens the standard app details page
            // instead.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            localIntent.putExtra("extra_pkgname", fragment.getActivity().getPackageName());
            fragment.startActivityForResult(localIntent, REQUEST_APP_SETTINGS);
        } catch (Exception e) { // 否则跳转到应用详情
            e.printStackTrace();
            actionToAppSettings(fragment);
        }
    }


    public static void gotoMiuiPermission(Activity activity) {

        try {
            // Same as the fragment variant, but the activity starts the screen and receives the
            // result.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            localIntent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivityForResult(localIntent, REQUEST_APP_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
            actionToAppSettings(activity);
        }
    }

    /**
     * 魅族 手机跳转权限管理
     */
    private static void gotoMeizuPermission(Fragment fragment) {
        try {
            // Vendor security screen opened with startActivity, so no result comes back; any
            // failure falls back to the app details page.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "net.cynefen.ares.framework");
            fragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            actionToAppSettings(fragment);
        }
    }

    /**
     * 华为 手机跳转权限管理
     */
    private static void gotoHuaweiPermission(Fragment fragment) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK opens the vendor screen in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            fragment.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            actionToAppSettings(fragment);
        }
    }

    /**
     * 检测是否有SD卡权限
     */
    public static boolean checkSdcardPermissions(Activity activity, Fragment fragment, final boolean showTip, final boolean finish, final PermissionsCallback callback) {
        boolean checkResult;

        // The return value is only the state at call time. true means the permission is already
        // held and nothing else runs; false means a dialog or system request has started, and its
        // outcome arrives later.
        checkResult = isHaveSdcardPermissions(activity);
        if (!checkResult) {
            // shouldShowRequestPermissionRationale is false on a first request and after a
            // permanent denial, so both cases, and any call with showTip false, go to the system
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) && showTip) {
                // This branch passes no callback, so the caller hears nothing until the user comes
                // back from settings.
                showAskSdcardPermissionsDialog(activity, fragment, finish);
            } else {
                showSystemPermissionsDialog(activity, fragment, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, finish, callback);
            }

        }
        return checkResult;
    }

    /**
     * 检测是否有存储定位权限
     */
    public static boolean checkLocationPermissions(Activity activity, Fragment fragment, final
    boolean showTip, final boolean finish, final PermissionsCallback callback) {
        boolean checkResult;

        // Same flow as checkSdcardPermissions, applied to ACCESS_COARSE_LOCATION.
        checkResult = isHaveLocationPermissions(activity);
        if (!checkResult) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest
                    .permission.ACCESS_COARSE_LOCATION) && showTip) {
                showAskLocationPermissionsDialog(activity, fragment, finish);
            } else {
                showSystemPermissionsDialog(activity, fragment, Manifest.permission
                        .ACCESS_COARSE_LOCATION, finish, callback);
            }

        }
        return checkResult;
    }

    /**
     * 检测是否有录音权限
     */
    public static boolean checkVoiceRecordPermissions(Activity activity, Fragment fragment,
                                                      final boolean showTip, final boolean finish, final PermissionsCallback callback) {
        boolean checkResult;
        // Same flow as checkSdcardPermissions, applied to RECORD_AUDIO.
        checkResult = isHaveVoiceRecordPermissions(activity);
        if (!checkResult) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission
                    .RECORD_AUDIO) && showTip) {
                showAskVoiceRecordPermissionsDialog(activity, fragment, finish);
            } else {
                showSystemPermissionsDialog(activity, fragment, Manifest.permission.RECORD_AUDIO,
                        finish, callback);
            }
        }
        return checkResult;
    }

    public static boolean checkReadPhoneStatePermissions(Activity activity, Fragment fragment,
                                                         final boolean showTip, final boolean finish, final PermissionsCallback callback) {
        boolean checkResult;

        // On a system denial of READ_PHONE_STATE, onDenied opens no explanatory dialog; only the
        // callback is told.
        checkResult = isHaveReadPhoneStatePermissions(activity);
        if (!checkResult) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest
                    .permission.READ_PHONE_STATE) && showTip) {
                showAskReadPhoneStatePermissionsDialog(activity, fragment, finish);
            } else {
                showSystemPermissionsDialog(activity, fragment, Manifest.permission
                        .READ_PHONE_STATE, finish, callback);
            }

        }
        return checkResult;
    }


    public static boolean checkCallPhonePermissions(Activity activity, Fragment fragment,
                                                    final boolean showTip, final boolean finish, final PermissionsCallback callback) {
        boolean checkResult;
        // As with phone state, a system denial of CALL_PHONE reaches only the callback, not an
        // explanatory dialog.
        checkResult = isHaveCallPhonePermissions(activity);
        if (!checkResult) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission
                    .CALL_PHONE) && showTip) {
                showAskCallPhoneStatePermissionsDialog(activity, fragment, finish);
            } else {
                showSystemPermissionsDialog(activity, fragment, Manifest.permission.CALL_PHONE,
                        finish, callback);

            }
        }
        return checkResult;
    }


    /**
     * 检测是否有读取手机状态权限
     */
    private static boolean isHaveReadPhoneStatePermissions(Activity activity) {

        // The grant state comes from the shared PermissionsManager instance.
        PermissionsManager mPermissionsManager = PermissionsManager.getInstance();
        if (!mPermissionsManager.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }

        return true;
    }

    /**
     * 检测是否有SD 卡权限
     */
    public static boolean isHaveSdcardPermissions(Activity activity) {

        // Returns true only when PermissionsManager reports WRITE_EXTERNAL_STORAGE as held.
        PermissionsManager mPermissionsManager = PermissionsManager.getInstance();
        if (!mPermissionsManager.hasPermission(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        return true;
    }

    /**
     * 检测是否有存储定位权限
     */
    public static boolean isHaveLocationPermissions(Activity activity) {

        PermissionsManager mPermissionsManager = PermissionsManager.getInstance();
        if (!mPermissionsManager.hasPermission(activity, Manifest.permission
                .ACCESS_COARSE_LOCATION)) {
            return false;
        }

        return true;
    }

    /**
     * 检测是否有录音权限
     */
    public static boolean isHaveVoiceRecordPermissions(Activity activity) {

        PermissionsManager mPermissionsManager = PermissionsManager.getInstance();
        if (!mPermissionsManager.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            return false;
        }

        return true;
    }

    public static boolean isHaveCallPhonePermissions(Activity activity) {

        PermissionsManager mPermissionsManager = PermissionsManager.getInstance();
        if (!mPermissionsManager.hasPermission(activity, Manifest.permission.CALL_PHONE)) {
            return false;
        }

        return true;
    }


    /**
     * 显示向用户请求 SD 卡权限弹窗
     */
    public static void showAskSdcardPermissionsDialog(Activity activity, Fragment fragment,
                                                      boolean finish) {
        // Title and button labels are shared by every permission dialog; only the message string
        // differs.
        String title = activity.getString(R.string.dialog_permissions_tips);
        String content = activity.getString(R.string.dialog_permissions_ask_sdcard_message);
        String to_set = activity.getString(R.string.dialog_to_set);
        String cancel = activity.getString(R.string.dialog_cancel);

        askPermissionsDialog(activity, fragment, title, content, to_set, cancel, finish);
    }

    /**
     * 显示向用户请求 Phone 的权限弹窗
     */
    private static void showAskReadPhoneStatePermissionsDialog(Activity activity, Fragment
            fragment, boolean finish) {
        String title = activity.getString(R.string.dialog_permissions_tips);
        String content = activity.getString(R.string.dialog_permissions_ask_read_phone_state);
        String to_set = activity.getString(R.string.dialog_to_set);
        String cancel = activity.getString(R.string.dialog_cancel);

        askPermissionsDialog(activity, fragment, title, content, to_set, cancel, finish);
    }

    /**
     * 显示向用户请求存储定位信息权限弹窗
     */
    public static void showAskLocationPermissionsDialog(Activity activity, Fragment fragment,
                                                        boolean finish) {
        String title = activity.getString(R.string.dialog_permissions_tips);
        String content = activity.getString(R.string.dialog_permissions_ask_location_message);
        String to_set = activity.getString(R.string.dialog_to_set);
        String cancel = activity.getString(R.string.dialog_cancel);

        askPermissionsDialog(activity, fragment, title, content, to_set, cancel, finish);
    }

    /**
     * 显示向用户请求录音权限弹窗
     */
    public static void showAskVoiceRecordPermissionsDialog(Activity activity, Fragment fragment,
                                                           boolean finish) {
        String title = activity.getString(R.string.dialog_permissions_tips);
        String content = activity.getString(R.string.dialog_permissions_ask_voice_message);
        String to_set = activity.getString(R.string.dialog_to_set);
        String cancel = activity.getString(R.string.dialog_cancel);

        askPermissionsDialog(activity, fragment, title, content, to_set, cancel, finish);
    }

    /**
     * 显示向用户请求拨打电话的权限弹窗
     */
    private static void showAskCallPhoneStatePermissionsDialog(Activity activity, Fragment
            fragment, boolean finish) {
        String title = activity.getString(R.string.dialog_permissions_tips);
        String content = activity.getString(R.string.dialog_permissions_ask_call_phone_state);
        String to_set = activity.getString(R.string.dialog_to_set);
        String cancel = activity.getString(R.string.dialog_cancel);

        askPermissionsDialog(activity, fragment, title, content, to_set, cancel, finish);
    }

    /**
     * 显示向用户请求权限弹窗
     */
    private static void askPermissionsDialog(final Activity activity, final Fragment fragment,
                                             String title, String content, String to_set, String cancel, final boolean finish) {
        // Positive button: when a fragment is given it starts the settings screen, so the fragment
        // gets the result; otherwise the activity does. In both cases the vendor editor is used
        // when MiuiRomUtils.isMIUI() is true.
        showDialog(activity, title, content, to_set, cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //小米手机单独处理跳转权限管理页面
                if (fragment != null) {
                    if (MiuiRomUtils.isMIUI()) {
                        PermissionsUtil.gotoMiuiPermission(fragment);
                        return;
                    }

                    actionToAppSettings(fragment);
                } else {
                    if (MiuiRomUtils.isMIUI()) {
                        PermissionsUtil.gotoMiuiPermission(activity);
                        return;
                    }
                    actionToAppSettings(activity);
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Negative button: dismiss, and when finish is set close the host activity, taken
                // from the fragment when one is given.
                if (finish) {
                    if (fragment != null) {
                        fragment.getActivity().finish();
                    } else {
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * 显示向用户请求权限弹窗，不需要finish的时候
     */
    private static void askPermissionsDialog(final Fragment fragment, String title, String
            content, String to_set, String cancel) {

        // Fragment-only variant that always opens the standard app details page and never finishes
        // the activity.
        showDialog(fragment.getActivity(), title, content, to_set, cancel, new MaterialDialog
                .SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                actionToAppSettings(fragment);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示系统请求权限操作，需要完成操作后回调当前状态
     */
    @SuppressLint("NewApi")
    public static void showSystemPermissionsDialog(final Activity activity, final Fragment
            fragment, final String permission, final boolean finish, final PermissionsCallback callback) {
        PermissionsManager mPermissionsManager = PermissionsManager.getInstance();
        // Requests just the one permission; PermissionsManager reports the user's answer through
        // onGranted or onDenied.
        mPermissionsManager.requestPermissionsIfNecessaryForResult(activity, new String[]{permission},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        Log.d("系统权限", "已获得" + permission + "权限");
                        if (callback != null) {
                            callback.onGranted(permission);
                        }
                    }

                    @Override
                    public void onDenied(String perm) {
                        Log.d("系统权限", "没有获得" + perm + "权限");
                        // A denial of storage, microphone or location opens the matching
                        // explanatory dialog with the same finish flag before the callback runs;
                        // other permissions get only the callback.
                        if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showAskSdcardPermissionsDialog(activity, fragment, finish);
                        } else if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
                            showAskVoiceRecordPermissionsDialog(activity, fragment, finish);
                        } else if (perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            showAskLocationPermissionsDialog(activity, fragment, finish);
                        }

                        if (callback != null) {
                            callback.onDenied(perm);
                        }
                    }
                });
    }

    /**
     * 显示 MaterialDialog
     */
    public static MaterialDialog showDialog(Activity context, String title, String content,
                                            String to_set, String cancel,
                                            MaterialDialog.SingleButtonCallback setCallback,
                                            MaterialDialog.SingleButtonCallback cancelCallback) {

        // canceledOnTouchOutside lets a tap outside dismiss the dialog without running either
        // callback, so the finish step tied to the negative button is skipped.
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(to_set)
                .negativeText(cancel)
                .canceledOnTouchOutside(true)
                .onPositive(setCallback)
                .onNegative(cancelCallback)
                .show();
    }

    /**
     * 权限处理回调接口
     */
    public interface PermissionsCallback {

        /**
         * 同意某个权限
         */
        public void onGranted(String permission);

        /**
         * 拒绝某个权限
         */
        public void onDenied(String permission);
    }

}
