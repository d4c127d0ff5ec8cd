// Stand-in for HMS HmsMessaging (Huawei push SDK, a device push service; not served).
// This device has no HMS Core: switching push fails, the auto-init flag has nothing to start.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        return new Task<>(new IllegalStateException("HMS Core is not available on this device"));
    }

    public Task<Void> turnOffPush() {
        return new Task<>(new IllegalStateException("HMS Core is not available on this device"));
    }

    public void setAutoInitEnabled(boolean enabled) {
    }
}
