// Stand-in for the upgrade server, in tests: MockWebServer on the port of "upgradeHost" in
// src/main/res/raw/app_config.json, answering the check net.cynefen.ares.upgrade.UpgradeApi builds
// with the JSON UpgradeInfo.fromJson reads, and serving the published apk.
//   GET /<domain>/<app version>?os=android -> a newer version published for the domain:
//         {"is_force": "0", "url": URL-encoded apk address, "content": notes, "version", "md5": of the apk}
//       otherwise {"status": "0", "upgrade": ...}
//   GET /<domain>/<published version>.apk  -> the published apk's bytes
package upgrade;

import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class UpgradeServer extends Dispatcher implements Closeable {
    public static final int PORT = 8170;

    private final MockWebServer server = new MockWebServer();
    /** domain -> {version, notes} of the release published last */
    private final Map<String, String[]> releases = new ConcurrentHashMap<>();
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();

    public UpgradeServer() throws IOException {
        server.setDispatcher(this);
        server.start(PORT);
    }

    /** Makes this the domain's current release; publishing again replaces it (and its file). */
    public void publish(String domain, String version, String notes, byte[] apk) {
        releases.put(domain, new String[]{version, notes});
        apks.put(domain, apk);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        List<String> path = request.getRequestUrl().pathSegments();
        if (path.size() != 2) {
            return new MockResponse().setResponseCode(404);
        }
        String domain = path.get(0);
        String[] release = releases.get(domain);
        if (release != null && path.get(1).equals(release[0] + ".apk")) {
            return new MockResponse().setBody(new Buffer().write(apks.get(domain)));
        }
        JSONObject body = new JSONObject();
        if (release != null && newer(release[0], path.get(1))) {
            String url = server.url("/" + domain + "/" + release[0] + ".apk").toString();
            body.put("is_force", "0");
            body.put("url", URLEncoder.encode(url, StandardCharsets.UTF_8));
            body.put("content", release[1]);
            body.put("version", release[0]);
            body.put("md5", md5(apks.get(domain)));
        } else {
            body.put("status", "0");
            body.put("upgrade", "no newer version");
        }
        return new MockResponse().setBody(body.toJSONString());
    }

    /** Dotted numbers compared part by part: 1.2.0 is newer than 1.1.8. */
    private static boolean newer(String published, String installed) {
        String[] p = published.split("\\."), i = installed.split("\\.");
        for (int k = 0; k < Math.max(p.length, i.length); k++) {
            int d = Integer.compare(k < p.length ? Integer.parseInt(p[k]) : 0, k < i.length ? Integer.parseInt(i[k]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
