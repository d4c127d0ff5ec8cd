package net.cynefen.ares.framework.config;

/**
 * One entry of app_config's "settings" groups. No caller reads an entry's fields, so fastjson
 * fills none.
 */
public class SettingsItem {
}
