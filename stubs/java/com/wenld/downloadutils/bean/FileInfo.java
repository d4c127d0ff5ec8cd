// Stand-in for the download-utils library's download record (not served): one file being or
// having been downloaded.
package com.wenld.downloadutils.bean;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String id;
    private String url;
    private String fileName;
    private long length;
    private int finished;
    private boolean over;
    private String overtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The size in bytes, 0 while unknown. */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /** The bytes received so far. */
    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public boolean getOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    /** When the download finished, as yyyy-MM-dd HH:mm. */
    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }
}
