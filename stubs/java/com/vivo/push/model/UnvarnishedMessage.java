// Stand-in for the vivo pass-through message (a device push service; not served).
package com.vivo.push.model;

public class UnvarnishedMessage {
    private String message;

    public String getMessage() {
        return message;
    }
}
