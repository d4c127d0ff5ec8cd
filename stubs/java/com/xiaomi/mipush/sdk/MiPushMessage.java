// Stand-in for the MiPush message (Xiaomi push SDK, a device push service; not served).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Unlike the SDK's message, only content has a setter here.
 */
public class MiPushMessage implements Serializable {
    private int notifyId;
    private String title;
    private String description;
    private String content;
    private Map<String, String> extra;

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
