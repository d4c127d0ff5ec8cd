package net.cynefen.ares.framework.config;

/**
 * One mail server: host, port and ssl, the number of its security mode.
 */
public class Item {
    public String host;
    public int port;
    public int ssl;

    public Item() {
    }

    public Item(String host, int port, int ssl) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSsl() {
        return ssl;
    }
}
