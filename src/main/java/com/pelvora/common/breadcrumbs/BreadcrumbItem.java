package com.pelvora.common.breadcrumbs;

import java.util.List;

/**
 * One step of a breadcrumb trail; the first of its items is the label shown.
 */
public class BreadcrumbItem {
    private final List<String> items;

    public BreadcrumbItem(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }
}
