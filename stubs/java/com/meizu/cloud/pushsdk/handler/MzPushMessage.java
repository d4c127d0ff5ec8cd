// Stand-in for the Meizu push message (Meizu push SDK, a device push service; not served).
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
