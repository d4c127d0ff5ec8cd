package net.cynefen.ares.framework.permissions;

/**
 * Told once what came of a permission request: onGranted when every permission is held,
 * otherwise onDenied with the first one refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
