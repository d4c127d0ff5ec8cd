/*
 * Handles data messages from the SDK's compatible callback service. It passes the application
 * context, not the one it was given, to the base handler before logging the content.
 */
package com.pelvora.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.tencent.mars.xlog.Log;

public class PushMessageService extends CompatibleDataMessageCallbackService {
  @Override
  public void processMessage(Context context, DataMessage dataMessage) {
    super.processMessage(context.getApplicationContext(), dataMessage);
    Log.i("oppo msg", dataMessage.getContent());
  }
}
