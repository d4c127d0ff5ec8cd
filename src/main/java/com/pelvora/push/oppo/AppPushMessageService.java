/*
 * Receives data messages through the Heytap push SDK's callback service, hands each one to the
 * base handler first, and then logs its content.
 */
package com.pelvora.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.tencent.mars.xlog.Log;

public class AppPushMessageService extends DataMessageCallbackService {
  @Override
  public void processMessage(Context context, DataMessage dataMessage) {
    super.processMessage(context, dataMessage);
    Log.i("oppo msg", dataMessage.getContent());
  }
}
