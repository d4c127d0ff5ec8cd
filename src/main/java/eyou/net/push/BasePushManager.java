package eyou.net.push;

/**
 * The mail push binding in use, set once by its first creation.
 */
public abstract class BasePushManager {
    private static BasePushManager sInstance;

    public static void setInstance(BasePushManager instance) {
        sInstance = instance;
    }

    /** The binding in use, null while nothing has started it. */
    public static BasePushManager getInstance() {
        return sInstance;
    }

    public abstract void registerMiPush();

    public abstract void registerHWPush();
}
