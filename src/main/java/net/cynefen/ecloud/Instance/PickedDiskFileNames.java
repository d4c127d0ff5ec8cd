package net.cynefen.ecloud.Instance;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the picked disk files, in step with PickedDiskFileIds.
 */
public class PickedDiskFileNames {
    private static final List<String> INSTANCE = new ArrayList<>();

    public static List<String> getInstance() {
        return INSTANCE;
    }

    public static void clean() {
        INSTANCE.clear();
    }
}
