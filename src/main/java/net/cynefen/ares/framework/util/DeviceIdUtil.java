package net.cynefen.ares.framework.util;

import android.content.Context;

/**
 * The id sent as X-Device-ID and device_id; the same value as the crash report's client id.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }
}
