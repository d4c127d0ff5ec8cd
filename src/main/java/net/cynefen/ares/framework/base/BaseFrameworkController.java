package net.cynefen.ares.framework.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks a manager tells about its events.
 */
public class BaseFrameworkController<T> {
    private final List<T> callbacks = new ArrayList<>();

    public synchronized void addCallback(T callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(T callback) {
        callbacks.remove(callback);
    }

    /**
     * A copy, so a callback may remove itself while the list is walked. A null callback gives all
     * of them; any other gives that one if it is registered.
     */
    public synchronized List<T> getCallbacks(T callback) {
        if (callback == null) {
            return new ArrayList<>(callbacks);
        }
        List<T> result = new ArrayList<>();
        if (callbacks.contains(callback)) {
            result.add(callback);
        }
        return result;
    }
}
