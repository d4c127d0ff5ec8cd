package net.cynefen.ares.framework.util.biometricprompt.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintVerifyManagerTest {

    private final List<String> outcomes = new ArrayList<>();

    private final FingerprintCallback recorder = new FingerprintCallback() {
        public void onHwUnavailable() { outcomes.add("hw"); }
        public void onNoneEnrolled() { outcomes.add("none"); }
        public void onSucceeded() { outcomes.add("ok"); }
        public void onFailed() { outcomes.add("failed"); }
        public void onUsepwd() { outcomes.add("pwd"); }
        public void onCancel() { outcomes.add("cancel"); }
    };

    @Test
    public void noSensorAndNoEnrolledFingerAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(FingerprintAndrP.newInstance().canAuthenticate(activity));
        new FingerprintVerifyManager.Builder(activity).callback(recorder).build();

        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        assertFalse(FingerprintAndrM.newInstance().canAuthenticate(activity));
        new FingerprintVerifyManager.Builder(activity).callback(recorder).build();

        assertEquals("[hw, none]", outcomes.toString());
    }
}
