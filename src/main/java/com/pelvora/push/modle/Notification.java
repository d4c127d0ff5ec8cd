/*
 * Holds the fields of one shown notification, each set once by the constructor;
 * PushMsg.toNotification builds it, passing its desc as content and its content as msg. The extras
 * map is stored as handed in, not copied, and toString prints all five fields.
 */
package com.pelvora.push.modle;

import java.util.Map;

/**
 * A notification shown by a push platform, as handed on to the app's listeners.
 */
public class Notification {
    private final int notifyId;
    private final String title;
    private final String content;
    private final String msg;
    private final Map<String, String> extras;

    public Notification(int notifyId, String title, String content, String msg, Map<String, String> extras) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.msg = msg;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return "Notification{notifyId=" + notifyId + ", title='" + title + "', content='" + content
                + "', msg='" + msg + "', extras=" + extras + '}';
    }
}
