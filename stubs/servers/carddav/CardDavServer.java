// Stand-in CardDAV server for tests: MockWebServer over in-memory address books. Discovery answers
// /.well-known/carddav -> /dav/ -> the book home /dav/<user>/ (entry [0] = the home, then one
// entry per book), and a book lists one href per stored card. MKCOL adds a book under the home;
// PUT, GET and DELETE act on the cards. Requests without the right Basic credentials (the password
// or the JWT of the user's vendor session, VendorServer.signsBasic) get a 401 challenge.
package carddav;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vendor.VendorServer;

public class CardDavServer extends Dispatcher implements java.io.Closeable {

    public static final String WELL_KNOWN = "/.well-known/carddav";
    public static final String ROOT = "/dav/";

    /** the book home, /dav/<user>/ */
    public final String home;
    /** book paths (with trailing slash) */
    public final Set<String> books = new ConcurrentSkipListSet<>();
    /** card path -> vCard text */
    public final Map<String, String> cards = new ConcurrentHashMap<>();
    public final MockWebServer server = new MockWebServer();
    private final String user, password;

    public CardDavServer(String user, String password) throws IOException {
        home = ROOT + user + "/";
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
            return new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"card\"");
        }
        String path = request.getRequestUrl().encodedPath();
        switch (request.getMethod()) {
            // Depth and the requested properties are ignored, so children are always listed. Books
            // get only a plain collection resourcetype, without the addressbook type a CardDAV
            // server gives them.
            case "PROPFIND":
                StringBuilder entries = new StringBuilder();
                if (path.equals(WELL_KNOWN) || path.equals(WELL_KNOWN + "/")) {
                    entries.append(collection(WELL_KNOWN + "/")).append(collection(ROOT));
                } else if (path.equals(ROOT)) {
                    entries.append(collection(ROOT)).append(collection(home));
                } else if (path.equals(home)) {
                    entries.append(collection(home));
                    for (String book : books) {
                        entries.append(collection(book));
                    }
                } else if (books.contains(path)) {
                    entries.append(collection(path));
                    for (String card : cards.keySet()) {
                        if (card.startsWith(path)) {
                            entries.append(file(card));
                        }
                    }
                } else {
                    return status(404, "Not Found");
                }
                return new MockResponse().setResponseCode(207).setHeader("Content-Type", "application/xml; charset=utf-8")
                        .setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" + entries + "</D:multistatus>");
            // The request body is never read, so the properties an extended MKCOL carries, such as
            // a display name, are dropped.
            case "MKCOL":
                String book = path.endsWith("/") ? path : path + "/";
                if (!book.startsWith(home) || book.equals(home)) {
                    return status(403, "Forbidden");
                }
                return books.add(book) ? status(201, "Created") : status(405, "Method Not Allowed");
            case "PUT":
                if (!books.contains(path.substring(0, path.lastIndexOf('/') + 1))) {
                    return status(409, "Conflict");
                }
                boolean created = cards.put(path, request.getBody().readUtf8()) == null;
                return created ? status(201, "Created") : status(204, "No Content");
            case "GET":
                String body = cards.get(path);
                return body == null ? status(404, "Not Found")
                        : new MockResponse().setHeader("Content-Type", "text/vcard; charset=utf-8").setBody(body);
            case "DELETE":
                return cards.remove(path) == null ? status(404, "Not Found") : status(204, "No Content");
            // REPORT gets 405 here, though a CardDAV server must support the addressbook-query and
            // addressbook-multiget reports.
            default:
                return status(405, "Method Not Allowed");
        }
    }

    private static MockResponse status(int code, String reason) {
        return new MockResponse().setStatus("HTTP/1.1 " + code + " " + reason);
    }

    private static String collection(String href) {
        return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop><D:resourcetype><D:collection/></D:resourcetype>"
                + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    private static String file(String href) {
        return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop><D:resourcetype/>"
                + "<D:getcontenttype>text/vcard</D:getcontenttype></D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }
}
