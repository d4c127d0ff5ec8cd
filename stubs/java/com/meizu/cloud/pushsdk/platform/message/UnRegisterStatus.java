// Stand-in for a Meizu push status (Meizu push SDK, a device push service; not served).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
