package com.pelvora.common.breadcrumbs;

/**
 * Told when the user goes back to an earlier step of a BreadcrumbsView, or picks another of a
 * step's items.
 */
public abstract class DefaultBreadcrumbsCallback {

    /** The trail was cut back so that item, at position, is the last step. */
    public abstract void onNavigateBack(BreadcrumbItem item, int position);

    public abstract void onNavigateNewLocation(BreadcrumbItem item, int position);
}
