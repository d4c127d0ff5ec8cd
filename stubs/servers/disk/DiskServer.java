// Stand-in for the cloud disk's HTTP API, and for the mail server's disk-token call, in tests:
// MockWebServer over an in-memory folder tree, answering the paths net.cynefen.ecloud.http.HttpUrls
// names with the JSON the disk beans parse.
//   POST /api/disk/token/               -> {"token": token}   (needs an Authorization header)
//   GET  /api/file/list/<fid>?page=N    -> {"total_page": "P", "data": [{index_id, storage_name,
//                                          storage_type ("1" folder, "0" file), file_size, create_time (Unix seconds), ststus}]}
//   POST /api/share/<fileid>            -> {"data": {"short_url": "/s/<fileid>", "access_code": ...}}
//   GET  /api/file/download/<ids>       -> the file's bytes; several ids ("a,b,") -> one zip of them
// Disk calls without Authorization: oauth oauth_token="<token>" get 401; unknown ids get 404.
// The share answer for the file id named by slowShare comes 0.4 s late; the share of failShare gets 500.
package disk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class DiskServer extends Dispatcher implements java.io.Closeable {

    public final String token;
    public int pageSize = 20;
    public volatile String slowShare, failShare;
    /** folder id ("" = the top) -> its entries, in the order added */
    private final Map<String, List<JSONObject>> folders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public DiskServer(String token) throws IOException {
        this.token = token;
        folders.put("", new ArrayList<JSONObject>());
        server.setDispatcher(this);
        server.start();
    }

    /** http://127.0.0.1:port, with no trailing slash */
    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public void addFolder(String parent, String id, String name) {
        folders.put(id, new ArrayList<JSONObject>());
        folders.get(parent).add(entry(id, name, "1", 0));
    }

    public void addFile(String parent, String id, String name, byte[] content) {
        contents.put(id, content);
        folders.get(parent).add(entry(id, name, "0", content.length));
    }

    private static JSONObject entry(String id, String name, String type, long size) {
        JSONObject entry = new JSONObject();
        entry.put("index_id", id);
        entry.put("storage_name", name);
        entry.put("storage_type", type);
        entry.put("file_size", String.valueOf(size));
        // Every entry carries this same create_time, however late it was added.
        entry.put("create_time", "1704164645");
        entry.put("ststus", "0");
        return entry;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String auth = request.getHeader("Authorization");
        if (path.equals("/api/disk/token/") && "POST".equals(request.getMethod())) {
            // Any Authorization header at all gets the token, because the credentials in it are
            // never checked.
            return auth == null ? new MockResponse().setResponseCode(401) : json(new JSONObject().fluentPut("token", token));
        }
        if (!("oauth oauth_token=\"" + token + "\"").equals(auth)) {
            return new MockResponse().setResponseCode(401);
        }
        if (path.startsWith("/api/file/list/")) {
            List<JSONObject> entries = folders.get(path.substring("/api/file/list/".length()));
            if (entries == null) {
                return new MockResponse().setResponseCode(404);
            }
            String pageParam = request.getRequestUrl().queryParameter("page");
            int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
            int pages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * pageSize; i < Math.min(entries.size(), page * pageSize); i++) {
                data.add(entries.get(i));
            }
            return json(new JSONObject().fluentPut("total_page", String.valueOf(pages)).fluentPut("data", data));
        }
        if (path.startsWith("/api/share/") && "POST".equals(request.getMethod())) {
            String id = path.substring("/api/share/".length());
            if (!contents.containsKey(id)) {
                return new MockResponse().setResponseCode(404);
            }
            if (id.equals(failShare)) {
                return new MockResponse().setResponseCode(500);
            }
            JSONObject share = new JSONObject().fluentPut("short_url", "/s/" + id)
                    .fluentPut("access_code", Integer.toHexString(id.hashCode() & 0xffff));
            return json(new JSONObject().fluentPut("data", share)).setHeadersDelay(id.equals(slowShare) ? 400 : 0, TimeUnit.MILLISECONDS);
        }
        if (path.startsWith("/api/file/download/")) {
            return download(path.substring("/api/file/download/".length()).split(","));
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse download(String[] ids) {
        for (String id : ids) {
            if (!contents.containsKey(id)) {
                return new MockResponse().setResponseCode(404);
            }
        }
        if (ids.length == 1) {
            return new MockResponse().setBody(new Buffer().write(contents.get(ids[0])));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String id : ids) {
                zip.putNextEntry(new ZipEntry(id));
                zip.write(contents.get(id));
                zip.closeEntry();
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setBody(new Buffer().write(bytes.toByteArray()));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toJSONString());
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
