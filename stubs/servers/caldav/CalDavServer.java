// Stand-in CalDAV server for tests: MockWebServer over an in-memory calendar. Discovery answers
// /.well-known/caldav -> principal -> calendar home -> the calendar (entry [1] of the home), and
// the calendar collection lists one href per stored resource. PUT, GET and DELETE act on the map.
// Basic credentials: the user's password or its vendor session's JWT (VendorServer.signsBasic).
package caldav;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vendor.VendorServer;

public class CalDavServer extends Dispatcher implements java.io.Closeable {

    public static final String PRINCIPAL = "/dav/principals/u/";
    public static final String HOME = "/dav/calendars/u/";
    public static final String CALENDAR = HOME + "default/";

    /** resource path -> body */
    public final Map<String, String> resources = new ConcurrentHashMap<>();
    public final MockWebServer server = new MockWebServer();
    private final String user, password;

    public CalDavServer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server.setDispatcher(this);
        server.start();
    }

    /** http://127.0.0.1:port, no trailing slash */
    public String baseUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!VendorServer.signsBasic(user, password, request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"cal\"");
        }
        String path = request.getRequestUrl().encodedPath();
        switch (request.getMethod()) {
            // The Depth header and the requested properties are never read, so every PROPFIND also
            // lists children. A WebDAV server answers Depth 0 with the target alone.
            case "PROPFIND":
                if (path.equals("/.well-known/caldav")) {
                    return multistatus(collection("/"), collection(PRINCIPAL));
                } else if (path.equals(PRINCIPAL)) {
                    return multistatus(collection(PRINCIPAL), collection(HOME));
                } else if (path.equals(HOME)) {
                    return multistatus(collection(HOME), collection(CALENDAR));
                } else if (path.equals(CALENDAR)) {
                    // Every stored resource is listed under the calendar, whatever path it was PUT
                    // to. Nor does collection() give the calendar the CalDAV calendar
                    // resourcetype.
                    StringBuilder entries = new StringBuilder(collection(CALENDAR));
                    for (String name : resources.keySet()) {
                        entries.append(file(name));
                    }
                    return multistatus(entries.toString());
                }
                return new MockResponse().setResponseCode(404);
            case "PUT":
                boolean created = resources.put(path, request.getBody().readUtf8()) == null;
                return new MockResponse().setResponseCode(created ? 201 : 204);
            case "GET":
                String body = resources.get(path);
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "text/calendar; charset=utf-8").setBody(body);
            case "DELETE":
                return new MockResponse().setResponseCode(resources.remove(path) == null ? 404 : 204);
            default:
                // REPORT ends here with 405, though a CalDAV server must support the
                // calendar-query and calendar-multiget reports.
                return new MockResponse().setResponseCode(405);
        }
    }

    private static String collection(String href) {
        return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop><D:resourcetype><D:collection/></D:resourcetype>"
                + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    private static String file(String href) {
        return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop><D:resourcetype/>"
                + "<D:getcontenttype>text/calendar</D:getcontenttype></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    private static MockResponse multistatus(String... entries) {
        return new MockResponse().setResponseCode(207).setHeader("Content-Type", "application/xml; charset=utf-8")
                .setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" + String.join("", entries) + "</D:multistatus>");
    }
}
