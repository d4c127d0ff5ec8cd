// Stand-in for the OPPO (heytap) push message (a device push service; not served).
package com.heytap.msp.push.mode;

public class DataMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
