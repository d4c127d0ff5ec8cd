// Stand-in for sardine-android's DavResource (not served here): one <response> of a PROPFIND
// multistatus.
package com.thegrizzlylabs.sardineandroid;

public class DavResource {

    private final String path;
    private final boolean directory;

    public DavResource(String path, boolean directory) {
        this.path = path;
        this.directory = directory;
    }

    /** The decoded path of the href, with its leading "/". */
    public String getPath() {
        return path;
    }

    /** The last segment of the path, without a trailing "/". */
    public String getName() {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** True when the resource type is a collection. */
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        return path;
    }
}
