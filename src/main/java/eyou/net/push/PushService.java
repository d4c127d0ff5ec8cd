/*
 * Service started by the PushManager retry alarm; when the start intent carries
 * USE_UPDATE_PUSH_CLIENT it calls PushHelper.addAppPush, and any other action is only logged.
 */
package eyou.net.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mars.xlog.Log;

public class PushService extends Service {
    private static String TAG = "PushService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a service with a null intent, so the action is checked only when
        // an intent is present.
        if (intent != null) {
            String action = intent.getAction();
            Log.d(TAG, ">>>PushService=action>" + action);
            if (PushManager.USE_UPDATE_PUSH_CLIENT.equals(action)) {
                PushHelper.addAppPush();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
