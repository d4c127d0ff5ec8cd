/*
 * Holds server address lists, one per service, and turns them into the single values ServerConfig
 * stores. IMAP and SMTP entries are host:port strings, optionally followed by a slash part, and an
 * entry counts as SSL when it contains "ssl" anywhere. createSSLItem picks the first SSL entry and
 * createItem the first other one, while each service URL getter returns the first list element.
 * ServerConfig.SetServerConfig asks for the SSL form first and falls back to the plain one.
 */
package net.cynefen.ares.account;

import java.util.List;

import net.cynefen.ares.framework.config.Item;
import net.cynefen.ares.framework.util.ObjectUtils;

public class ServerMapRes {
    private List<String> imap;
    private List<String> smtp;
    private List<String> carddav;
    private List<String> webdav;
    private List<String> caldav;
    private List<String> diskapi;
    private List<String> pushapi;
    private List<String> mfaapi;

    /**
     * account server config --> ssl
     */
    public Item imapSSL() {
        return createSSLItem(this.imap);
    }

    /**
     * account server config --> no_ssl
     */
    public Item imap() {
        return createItem(this.imap);
    }

    /**
     * account server config --> ssl
     */
    public Item smtpSSL() {
        return createSSLItem(this.smtp);
    }

    /**
     * account server config --> no_ssl
     */
    public Item smtp() {
        return createItem(this.smtp);
    }

    /**
     * The first entry containing "ssl" wins: "imap.example.com:993/ssl" gives host
     * "imap.example.com", port 993, type 2. A null list gives null, and an entry without a numeric
     * port throws.
     */
    private Item createSSLItem(List<String> data) {
        Item item;
        if (data == null) {
            return null;
        }
        for (String temp : data) {
            // A substring test, so a host name that itself contains "ssl" is also taken as an SSL
            // entry.
            if (temp.contains("ssl")) {
                String[] config = temp.split("/");
                String[] _temp = config[0].split(":");
                item = new Item(_temp[0], Integer.parseInt(_temp[1]), 2);
                return item;
            }
        }
        return null;
    }

    /**
     * The first entry without "ssl" wins: "imap.example.com:143" gives host "imap.example.com",
     * port 143, type 0. Entries are split on ":" only, so one with no port throws
     * ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException; a null
     * list, or one holding only SSL entries, gives null.
     */
    private Item createItem(List<String> data) {
        Item item;
        if (data == null) {
            return null;
        }
        for (String temp : data) {
            if (!temp.contains("ssl")) {
                String[] _temp = temp.split(":");
                item = new Item(_temp[0], Integer.parseInt(_temp[1]), 0);
                return item;
            }
        }
        return null;
    }

    /**
     * account server config --> carddav
     */
    public String carddav() {
        // Only the first URL is used; later entries in the list are ignored.
        if (ObjectUtils.isNotBlank(this.carddav)) {
            return this.carddav.get(0);
        }
        return null;
    }

    /**
     * account server config --> webdav
     */
    public String webdav() {
        if (ObjectUtils.isNotBlank(this.webdav)) {
            return this.webdav.get(0);
        }
        return null;
    }

    /**
     * account server config --> caldav
     */
    public String caldav() {
        if (ObjectUtils.isNotBlank(this.caldav)) {
            return this.caldav.get(0);
        }
        return null;
    }

    /**
     * account server config --> diskapi
     */
    public String diskApi() {
        if (ObjectUtils.isNotBlank(this.diskapi)) {
            return this.diskapi.get(0);
        }
        return null;
    }

    /**
     * account server config --> pushapi
     */
    public String pushapi() {
        if (ObjectUtils.isNotBlank(this.pushapi)) {
            return this.pushapi.get(0);
        }
        return null;
    }

    /**
     * account server config --> mfaapi
     */
    public String mfaapi() {
        if (ObjectUtils.isNotBlank(this.mfaapi)) {
            return this.mfaapi.get(0);
        }
        return null;
    }

    /**
     * Setters replace the whole list, and the getters parse it again on each call, so nothing is
     * cached.
     */
    public void setImap(List<String> imap) {
        this.imap = imap;
    }

    public void setSmtp(List<String> smtp) {
        this.smtp = smtp;
    }

    public void setCarddav(List<String> carddav) {
        this.carddav = carddav;
    }

    public void setWebdav(List<String> webdav) {
        this.webdav = webdav;
    }

    public void setCaldav(List<String> caldav) {
        this.caldav = caldav;
    }

    public void setDiskapi(List<String> diskapi) {
        this.diskapi = diskapi;
    }

    public void setPushapi(List<String> pushapi) {
        this.pushapi = pushapi;
    }

    public void setMfaapi(List<String> mfaapi) {
        this.mfaapi = mfaapi;
    }
}
