// Stand-in for the OPPO (heytap) push callback (a device push service; not served).
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onSetPushTime(int responseCode, String pushTime);
}
