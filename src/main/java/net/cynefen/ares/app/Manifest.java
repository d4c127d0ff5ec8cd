/*
 * Holds permission name strings as constants, grouped under a nested permission class.
 */
package net.cynefen.ares.app;

public final class Manifest {
    public static final class permission {
        public static final String disksend = "net.cynefen.disksend";
        public static final String MIPUSH_RECEIVE = "net.cynefen.permission.MIPUSH_RECEIVE";
    }
}
