package eyou.net.push;

import com.tencent.mars.xlog.Log;

/**
 * Binds the device to the mail push API again, from the retry alarm of PushManager.
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    /** Registers with the vendor push service again; a known id is then bound to the account. */
    public static void addAppPush() {
        BasePushManager manager = BasePushManager.getInstance();
        if (manager instanceof PushManager) {
            ((PushManager) manager).registerPush();
        } else {
            Log.w(TAG, "push binding not started");
        }
    }
}
