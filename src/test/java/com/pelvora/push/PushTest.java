/*
 * Checks the push facade under Robolectric. The Application has already set Push's context and
 * chosen the MQTT client on a device without a vendor ROM. A command result sent through Push must
 * reach listeners registered on PushManager.
 */
package com.pelvora.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelvora.push.core.PushManager;
import com.pelvora.push.modle.CustomMessage;
import com.pelvora.push.modle.Notification;
import com.pelvora.push.modle.PushCommand;
import com.pelvora.push.mqtt.MqttPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void applicationStartsMqttClientOnPlainDevice() {
        assertSame(RuntimeEnvironment.getApplication(), Push.getContext());
        assertEquals(MqttPushClient.MQTT_PUSH_PLATFORM_CODE, Push.getPlatformCode());
        // Neither call is asserted on; the test requires only that both run on the MQTT client
        // without throwing.
        Push.register();
        Push.addTag("user@umail.test");
    }

    @Test
    public void commandResultReachesListenersThroughPushReceiver() {
        final List<PushCommand> results = new ArrayList<>();
        PushManager.get().addListener(new PushManager.OnPushListener() {
            public void onNotification(Notification notification) {
            }

            public void onNotificationClick(Notification notification) {
            }

            public void onMessageReceived(CustomMessage message) {
            }

            public void onCommandResult(PushCommand command) {
                results.add(command);
            }
        });
        // The arguments are checked only by their echo: type 1000 and token "tok" must come back
        // unchanged in the PushCommand.
        Push.transmitCommandResult(Push.getContext(), 1000, 0, "tok", null, null);
        // Delivery is posted to the main looper, so it is drained before counting; without this
        // the list would still be empty.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals(1000, results.get(0).getType());
        assertEquals("tok", results.get(0).getToken());
    }
}
