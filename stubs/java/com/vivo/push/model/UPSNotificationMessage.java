// Stand-in for the vivo notification message (a device push service; not served).
package com.vivo.push.model;

public class UPSNotificationMessage {
}
