/*
 * Security settings screen with a fingerprint unlock switch and a gesture password switch with a
 * reset row. The fingerprint row is shown only when the device reports it can authenticate, and
 * its switch state is kept in GlobalPreferences as the string "suc". Gesture state belongs to
 * GesturePasswordManager and is read again on every resume, because enabling, closing or resetting
 * it happens in separate activities. A successful fingerprint enable turns the gesture password
 * off, and checking the gesture switch turns fingerprint off.
 */
package net.cynefen.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import cnpc.com.cn.umail.R;

import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.base.BaseFragment;
import net.cynefen.ares.framework.preferences.GlobalPreferences;
import net.cynefen.ares.framework.util.StringUtils;
import net.cynefen.ares.framework.util.biometricprompt.fingerprint.FingerprintAndrM;
import net.cynefen.ares.framework.util.biometricprompt.fingerprint.FingerprintAndrP;
import net.cynefen.ares.framework.util.biometricprompt.fingerprint.FingerprintCallback;
import net.cynefen.ares.framework.util.biometricprompt.fingerprint.FingerprintVerifyManager;
import net.cynefen.gesture.GesturePasswordManager;
import net.cynefen.ui.activity.GesturePasswordCheckActivity;
import net.cynefen.ui.activity.GesturePasswordSetActivity;

public class SecretProtectedFragment extends BaseFragment {


    @BindView(R.id.layout_setting_gesture_password_reset)
    protected RelativeLayout mLayoutSettingGusturePwdReset;

    @BindView(R.id.cb_gusture_pwd)
    protected CheckBox mCheckBoxGusturePwd;

    @BindView(R.id.view_gusture_pwd_reset)
    protected View mResetLineView;

    @BindView(R.id.layout_setting_gusture_pwd)
    protected RelativeLayout mLayoutSettingGusturePwd;
    @BindView(R.id.cb_gusture_fingerprint)
    protected CheckBox fingerprint;
    @BindView(R.id.layout_setting_fingerprint)
    protected RelativeLayout mlayoutsettingfingerprint;

    Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_secret_protected_setting;
    }

    @Override
    public void decodeArguments() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the gesture switch and reset row with GesturePasswordManager each time the
        // screen returns. This replaces the tentative check set in onClick whenever the set or
        // close activity left the state unchanged.
        gesturePasswordViewShow();
    }

    @Override
    public void initView(View view) {
        // Any exception while probing fingerprint support hides the row, just as for a device that
        // cannot authenticate.
        try {
            if(checkFingerprint(getActivity())){
                mlayoutsettingfingerprint.setVisibility(View.VISIBLE);
                // Checked only for the exact value "suc"; null, empty or any other stored value
                // leaves the switch off.
                if (!StringUtils.isEmpty(GlobalPreferences.getPrintPassword()) && GlobalPreferences.getPrintPassword().equals("suc")){
                    fingerprint.setChecked(true);
                }else {
                    fingerprint.setChecked(false);
                }
            }else {
                mlayoutsettingfingerprint.setVisibility(View.GONE);
            }

        }catch (Exception e){
            mlayoutsettingfingerprint.setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.cb_gusture_fingerprint,R.id.layout_setting_gusture_pwd,R.id.layout_setting_gesture_password_reset,R.id.cb_gusture_pwd})
    public void onClick(View view) {
        // For the two checkboxes the box has already toggled before this runs, so isChecked holds
        // the state the user asked for.
        switch (view.getId()) {
            case R.id.cb_gusture_fingerprint:
                if (fingerprint.isChecked()){
                    // Turning fingerprint on is provisional: the hardware, enrolment, failure and
                    // cancel callbacks uncheck the box, and only onSucceeded stores the
                    // preference.
                    new FingerprintVerifyManager.Builder(getActivity())
                            .callback(new FingerprintCallback() {
                                @Override
                                public void onHwUnavailable() {
                                    fingerprint.setChecked(false);
                                }

                                @Override
                                public void onNoneEnrolled() {
                                    fingerprint.setChecked(false);
                                }

                                @Override
                                public void onSucceeded() {
                                    GlobalPreferences.setPrintPassword("suc");
                                    // On success an active gesture password is switched off: the
                                    // manager flag is set, the stored gesture password is cleared,
                                    // and the gesture views are refreshed.
                                    if (GesturePasswordManager.getInstance(getActivity()).isGesture()) {
                                        GesturePasswordManager.getInstance(getActivity()).setGesturePasswordUnlock(true);
                                        GlobalPreferences.setGesturePassword("");
                                        mCheckBoxGusturePwd.setChecked(false);
                                        gesturePasswordViewShow();
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    fingerprint.setChecked(false);
                                }

                                // Leaves the switch and the preferences unchanged.
                                @Override
                                public void onUsepwd() {

                                }

                                @Override
                                public void onCancel() {
                                    fingerprint.setChecked(false);
                                    // Cancel also clears the stored value, so a cancelled enable
                                    // leaves fingerprint fully off.
                                    GlobalPreferences.setPrintPassword("");
                                }
                            })
                            .build();
                }else {
                    // Unchecking fingerprint sets the print-unlock flag and clears the stored
                    // value.
                    GlobalPreferences.setPrintUnlock(true);
                    GlobalPreferences.setPrintPassword("");
                }
                break;
            case R.id.layout_setting_gusture_pwd:
                // The row toggles the checkbox and then falls through into the checkbox case, so
                // tapping the row acts like tapping the box.
                mCheckBoxGusturePwd.setChecked(!mCheckBoxGusturePwd.isChecked());
            case R.id.cb_gusture_pwd:
                // Checking gesture first turns fingerprint off, with the same preference writes as
                // unchecking it, then opens the set screen. Unchecking opens the check screen with
                // the close action.
                if (mCheckBoxGusturePwd.isChecked()) {
                    if (fingerprint.isChecked()){
                        fingerprint.setChecked(false);
                        GlobalPreferences.setPrintPassword("");
                        GlobalPreferences.setPrintUnlock(true);
                    }
                    GesturePasswordSetActivity.actionGesturePasswordSetActivity(getActivity());
                } else {
                    GesturePasswordCheckActivity.actionGesturePasswordCheckActivity(getActivity(), "ACTION_CLOSE_GESTURE_PASSWORD");
                }

                if (mCheckBoxGusturePwd.isChecked()) {
                    Log.i("mCheckBoxGusturePwd", "open_gesture_password");
                } else {
                    Log.i("mCheckBoxGusturePwd", "close_gesture_password");
                }
                break;
            case R.id.layout_setting_gesture_password_reset:
                // A reset has to go through the check screen with the reset action.
                GesturePasswordCheckActivity.actionGesturePasswordCheckActivity(getActivity(), "ACTION_RESET_GESTURE_PASSWORD");
                break;
            default:
                break;
        }
    }

    private void gesturePasswordViewShow(){
        // The switch mirrors GesturePasswordManager, and the reset row and its divider are visible
        // only while a gesture password is active.
        mCheckBoxGusturePwd.setChecked(GesturePasswordManager.getInstance(getActivity()).isGesture());
        if (mCheckBoxGusturePwd.isChecked()) {
            mLayoutSettingGusturePwdReset.setVisibility(View.VISIBLE);
            mResetLineView.setVisibility(View.VISIBLE);
        } else {
            mLayoutSettingGusturePwdReset.setVisibility(View.GONE);
            mResetLineView.setVisibility(View.GONE);
        }
    }
    @Override
    public void setListener() {
    }

    public Boolean checkFingerprint(Context context){
        // API 28 and up use the P helper, API 23 to 27 use the M helper, and anything older
        // returns false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return FingerprintAndrP.newInstance().canAuthenticate(context);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return FingerprintAndrM.newInstance().canAuthenticate(context);
        }
        return false;
    }
}
