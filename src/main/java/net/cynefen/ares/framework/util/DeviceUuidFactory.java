/*
 * Computes the id once per process into a static field that every instance shares. Later
 * constructions return at once, and getDeviceUuid only reads that field.
 */
package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id that stays the same across starts: made once from ANDROID_ID (or at random when the
 * device has none) and kept in the app's preferences.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Double-checked locking: the volatile field lets this unlocked check see a fully set
        // UUID, and the second check inside the lock keeps two threads from making different ids.
        if (uuid != null) {
            return;
        }
        synchronized (DeviceUuidFactory.class) {
            if (uuid != null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                uuid = UUID.fromString(id);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
