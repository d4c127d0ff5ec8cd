/*
 * Wraps the reply's domain list; getDomain stores an empty list on first use when none was parsed,
 * so callers can loop and add without null checks.
 */
package com.net.eyou.contactdata.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 q=domain 的结果。
 */
public class DomainReusltEntity {
    private List<DomainEntity> domain;

    /** 从不为 null */
    public List<DomainEntity> getDomain() {
        if (domain == null) {
            domain = new ArrayList<>();
        }
        return domain;
    }
}
