/*
 * Holds a custom push message as plain text, extra text and a string key-value map. The setters
 * return the same instance so calls can be chained, as in new
 * CustomMessage().setMsg("a").setExtraMsg("b").
 */
package com.pelvora.push.modle;

import java.util.Map;

/**
 * 自定义推送消息实体
 */
public class CustomMessage {
    /**
     * 普通文本消息
     */
    private String mMsg;
    /**
     * 扩展消息
     */
    private String mExtraMsg;
    /**
     * 自定义的Key-Value集合
     */
    private Map<String, String> mKeyValue;

    public CustomMessage() {
    }

    public CustomMessage(String msg, String extraMsg, Map<String, String> keyValue) {
        this.mMsg = msg;
        this.mExtraMsg = extraMsg;
        // The map is stored by reference, so later changes the caller makes to it show through
        // getKeyValue.
        this.mKeyValue = keyValue;
    }

    public String getMsg() {
        return mMsg;
    }

    public CustomMessage setMsg(String mMsg) {
        this.mMsg = mMsg;
        return this;
    }

    public String getExtraMsg() {
        return mExtraMsg;
    }

    public CustomMessage setExtraMsg(String mExtraMsg) {
        this.mExtraMsg = mExtraMsg;
        return this;
    }

    public Map<String, String> getKeyValue() {
        return mKeyValue;
    }

    public CustomMessage setKeyValue(Map<String, String> mKeyValue) {
        this.mKeyValue = mKeyValue;
        return this;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, e.g. mMsg='null'.
        return "CustomMessage{" +
                "mMsg='" + mMsg + '\'' +
                ", mExtraMsg='" + mExtraMsg + '\'' +
                ", mKeyValue=" + mKeyValue +
                '}';
    }
}
