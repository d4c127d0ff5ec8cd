/*
 * Lazily opens one shared multi-process MMKV store encrypted with MailChatApplication's key.
 * MMKV.initialize must run first, as it does in MailChatApplication.onCreate.
 */
package net.cynefen.ares.framework;

import com.tencent.mmkv.MMKV;

public abstract class mMMKV {

    protected static MMKV instance;

    public static MMKV getInstance() {
        if (mMMKV.instance == null) {
            mMMKV.instance = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, MailChatApplication.MMKVCRYPTKEY);
        }
        return mMMKV.instance;
    }

}
