package com.pelvora.push.core;

/**
 * Receives a push initialization result code and message, returning a boolean.
 */
public interface IPushInitCallback {
    boolean onInitPush(int resultCode, String msg);
}
