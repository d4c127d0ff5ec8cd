package net.cynefen.ares.account.http;

/**
 * The user API requests; Protocol.getUrl maps each to its path.
 */
public enum Command {
    GET_USER_INFO,
    SET_USER_INFO,
    SET_USER_AVATAR
}
