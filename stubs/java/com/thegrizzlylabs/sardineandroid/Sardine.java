// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), which is not served here:
// the WebDAV calls this project makes, over OkHttp.
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {

    /** With isPreemptive the Basic credentials go with every request, not only after a 401. */
    void setCredentials(String username, String password, boolean isPreemptive);

    /** PROPFIND with Depth 1: the resource itself and its direct members. */
    List<DavResource> list(String url) throws IOException;

    /** GET; the caller closes the stream. */
    InputStream get(String url) throws IOException;

    void put(String url, byte[] data, String contentType) throws IOException;

    void delete(String url) throws IOException;

    /** MKCOL */
    void createDirectory(String url) throws IOException;
}
