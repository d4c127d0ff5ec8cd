package net.cynefen.ecloud.bean.download;

import java.io.Serializable;

/**
 * Travels with a download and comes back in its broadcasts: the list row it belongs to.
 */
public class OtherMessage implements Serializable {
    private int postion;
    private String id;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setId(String id) {
        this.id = id;
    }
}
