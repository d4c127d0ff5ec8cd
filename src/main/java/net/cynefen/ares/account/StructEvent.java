package net.cynefen.ares.account;

import java.io.Serializable;

/**
 * One contact directory group from the server: its name, its type ("domain", "global" or
 * "group") and whether it is the default (is_default 1).
 */
public class StructEvent implements Serializable {
    private int id;
    private String name;
    private String type;
    private int is_default;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
