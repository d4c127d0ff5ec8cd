package com.pelvora.push.network;

/**
 * The reply of the push server: code 0 means success; data holds the JSON of the result.
 */
public class PushDate {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
