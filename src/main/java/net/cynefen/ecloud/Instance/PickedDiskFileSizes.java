package net.cynefen.ecloud.Instance;

import java.util.ArrayList;
import java.util.List;

/**
 * The sizes in bytes of the picked disk files, in step with PickedDiskFileIds.
 */
public class PickedDiskFileSizes {
    private static final List<Long> INSTANCE = new ArrayList<>();

    public static List<Long> getInstance() {
        return INSTANCE;
    }

    public static void clean() {
        INSTANCE.clear();
    }
}
