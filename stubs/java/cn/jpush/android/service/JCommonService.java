// Stand-in for the JPush SDK's common service (cn.jpush.android.service, a push service; not
// served): the app subclasses it so the SDK can bind to it. There is no SDK here to bind, so it
// answers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
