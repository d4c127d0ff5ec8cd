// Stand-in for the push servers the app binds a device to, in tests: MockWebServer answering
//   the push registration server of VPUSH_SERVER_HOST (port 8190 in AndroidManifest.xml), as
//   com.pelvora.push.network.ApiService calls it, JSON in, {"code": 0, "data": JSON text} out:
//     POST /v1/devices/1001 device info           -> data {"id"}: the device's id, one per deviceRegid
//     POST /v1/devices/1002 device info and token -> the device's push token kept
//     POST /v1/tags/1005 {tagName, deviceId, tagDeviceToken} -> data {"id"}: the account (the tag)
//                                                   bound to the token it carries (the app sends it
//                                                   beside the token's registration, so it may come first)
//     POST /v1/tags/1006/<id>                     -> the tag of that id removed
//   the mail push API (an account's "pushapi" of its server map), as eyou.net.push.http.PushProtocol
//   calls it:
//     POST /push/1001 email_address, device_token, push_type (form) -> {}: the mailbox bound to the token
// A tag for an unknown device or another token than the device registered, and any other call, gets 404.
package push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PushServer extends Dispatcher implements Closeable {
    public static final int PORT = 8190;

    /** account (tag name) -> device token, bound at the registration server */
    public final Map<String, String> tags = new ConcurrentHashMap<>();
    /** tag id -> tag name, ids counted from 1 */
    private final Map<Integer, String> tagNames = new ConcurrentHashMap<>();
    /** mailbox -> device token, bound at the mail push API */
    public final Map<String, String> mailboxes = new ConcurrentHashMap<>();
    /** the devices' deviceRegid; a device's id is its place + 1 */
    private final List<String> devices = new CopyOnWriteArrayList<>();
    /** deviceRegid -> push token */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public PushServer() throws IOException {
        server.setDispatcher(this);
        server.start(PORT);
    }

    /** http://host:port, with no trailing slash */
    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath(), body = request.getBody().readUtf8();
        if (path.equals("/push/1001")) {
            HttpUrl form = HttpUrl.parse("http://form/?" + body);
            mailboxes.put(form.queryParameter("email_address"), form.queryParameter("device_token"));
            return new MockResponse().setBody("{}");
        }
        JSONObject in = JSON.parseObject(body), data = new JSONObject();
        if (path.equals("/v1/devices/1001")) {
            if (!devices.contains(in.getString("deviceRegid"))) {
                devices.add(in.getString("deviceRegid"));
            }
            data.put("id", devices.indexOf(in.getString("deviceRegid")) + 1);
        } else if (path.equals("/v1/devices/1002")) {
            tokens.put(in.getString("deviceRegid"), in.getString("deviceToken"));
        } else if (path.equals("/v1/tags/1005") && in.getIntValue("deviceId") > 0 && in.getIntValue("deviceId") <= devices.size()
                && in.getString("tagDeviceToken").equals(tokens.getOrDefault(devices.get(in.getIntValue("deviceId") - 1), in.getString("tagDeviceToken")))) {
            tags.put(in.getString("tagName"), in.getString("tagDeviceToken"));
            tagNames.put(tagNames.size() + 1, in.getString("tagName"));
            data.put("id", tagNames.size());
        } else if (path.startsWith("/v1/tags/1006/")) {
            tags.remove(tagNames.getOrDefault(Integer.valueOf(path.substring("/v1/tags/1006/".length())), ""));
        } else {
            return new MockResponse().setResponseCode(404);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("data", data.toJSONString());
        return new MockResponse().setBody(reply.toJSONString());
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
