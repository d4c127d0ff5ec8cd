/*
 * True only for a non-null collection holding at least one element.
 */
package net.cynefen.ares.framework.util;

import java.util.Collection;

public class ObjectUtils {

    public static boolean isNotBlank(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
