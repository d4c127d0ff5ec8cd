package net.cynefen.ecloud.Instance;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the picked disk files, shared by every open pick screen, in step with the name and
 * size lists.
 */
public class PickedDiskFileIds {
    private static final List<Object> INSTANCE = new ArrayList<>();

    public static List<Object> getInstance() {
        return INSTANCE;
    }

    public static void clean() {
        INSTANCE.clear();
    }
}
