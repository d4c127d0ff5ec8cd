/*
 * One domain from a server reply, read-only: with no setters or constructor parameters, the fields
 * are filled by reflection-based parsing and stay null when the reply leaves them out.
 */
package com.net.eyou.contactdata.model;

import java.io.Serializable;

/**
 * 服务器 q=domain 返回的一个域。
 */
public class DomainEntity implements Serializable {
    private String domain_name;
    private String display_name;
    private String description;

    public String getDomain_name() {
        return domain_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDescription() {
        return description;
    }
}
