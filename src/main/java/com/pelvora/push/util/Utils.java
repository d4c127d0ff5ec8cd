/*
 * Static builders for activity and broadcast intents that use the context held by Push, with
 * overloads that add one value or a whole map as extras. putExtra chooses the typed
 * Intent.putExtra overload from the value's runtime type, and putExtras applies it to each map
 * entry.
 */
package com.pelvora.push.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.pelvora.push.Push;

import java.io.Serializable;
import java.util.Map;

/**
 * Builds the intents that PendingIntentUtils wraps, with the context kept by Push.
 */
public final class Utils {

    private Utils() {
    }

    public static Intent getActivityIntent(Class<? extends Activity> activityClass) {
        return new Intent(Push.getContext(), activityClass);
    }

    public static Intent getActivityIntent(Class<? extends Activity> activityClass, String key, Object value) {
        return putExtra(getActivityIntent(activityClass), key, value);
    }

    public static Intent getActivityIntent(Class<? extends Activity> activityClass, Map<String, Object> map) {
        return putExtras(getActivityIntent(activityClass), map);
    }

    public static Intent getBroadCastIntent(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery of this action broadcast to receivers inside this
        // app.
        intent.setPackage(Push.getContext().getPackageName());
        return intent;
    }

    public static Intent getBroadCastIntent(Class<? extends BroadcastReceiver> cls) {
        return new Intent(Push.getContext(), cls);
    }

    public static Intent getBroadCastIntent(Class<? extends BroadcastReceiver> cls, String action) {
        // Adds the action to the explicit intent, which still targets only the given receiver
        // class.
        return getBroadCastIntent(cls).setAction(action);
    }

    public static Intent getBroadCastIntent(Class<? extends BroadcastReceiver> cls, String action, Map<String, Object> map) {
        return putExtras(getBroadCastIntent(cls, action), map);
    }

    /**
     * Puts a value of a type an Intent can carry; other values are put as their text.
     */
    public static Intent putExtra(Intent intent, String key, Object value) {
        // Order matters here. Bundle is tested before Parcelable because a Bundle is itself
        // Parcelable, and Parcelable before Serializable because a type can be both. For example,
        // a HashMap matches none of the earlier branches and is put as Serializable, while a plain
        // object falls through to its toString text.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else if (value != null) {
            // Reached only for non-null values of other types; a null value adds no extra, so the
            // key stays absent.
            intent.putExtra(key, value.toString());
        }
        return intent;
    }

    private static Intent putExtras(Intent intent, Map<String, Object> map) {
        // A null map leaves the intent as it was. Each entry goes through putExtra, so entries
        // with null values are skipped.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                putExtra(intent, entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }
}
