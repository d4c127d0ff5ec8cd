package net.cynefen.filepicker.model;

import java.io.File;

/**
 * One entry of a picker list: a file or folder, or the "..." entry leading up.
 */
public class FileListItem implements Comparable<FileListItem> {
    private String filename;
    private String location;
    private boolean directory;
    private long time;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** The size in bytes of the file at the location, 0 for a folder. */
    public long getSize() {
        return directory ? 0 : new File(location).length();
    }

    /** Folders first, then by name, ignoring case. */
    @Override
    public int compareTo(FileListItem other) {
        if (directory != other.directory) {
            return directory ? -1 : 1;
        }
        return filename.compareToIgnoreCase(other.filename);
    }
}
