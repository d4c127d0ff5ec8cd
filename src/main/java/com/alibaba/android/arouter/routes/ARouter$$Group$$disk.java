/*
 * Fills the disk group's entries in the shared path-to-metadata map with five activity routes and
 * two fragment routes, each keyed by its own path under /disk. Three routes declare parameter
 * names, all with type code 8; the rest pass null.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.ecloud.ui.activity.DownloadActivity;
import net.cynefen.ecloud.ui.activity.DownloadandUploadActivity;
import net.cynefen.ecloud.ui.activity.FileActivity;
import net.cynefen.ecloud.ui.activity.PickdiskFileActivity;
import net.cynefen.ecloud.ui.activity.PreviewActivity;
import net.cynefen.ecloud.ui.fragment.DownloadFileFragment;
import net.cynefen.ecloud.ui.fragment.HomeFragment;

public class ARouter$$Group$$disk implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Parameter names differ between routes (filename and indexid here, index_id and title for
    // /disk/file), so callers must use the exact key that each path expects.
    atlas.put("/disk/download", RouteMeta.build(RouteType.ACTIVITY, DownloadandUploadActivity.class, "/disk/download", "disk", new java.util.HashMap<String, Integer>(){{put("filename", 8); put("indexid", 8); }}, -1, -2147483648));
    // A fragment route resolves to a class to instantiate rather than an activity to start.
    atlas.put("/disk/downloadfrt", RouteMeta.build(RouteType.FRAGMENT, DownloadFileFragment.class, "/disk/downloadfrt", "disk", null, -1, -2147483648));
    atlas.put("/disk/downloadlist", RouteMeta.build(RouteType.ACTIVITY, DownloadActivity.class, "/disk/downloadlist", "disk", null, -1, -2147483648));
    atlas.put("/disk/file", RouteMeta.build(RouteType.ACTIVITY, FileActivity.class, "/disk/file", "disk", new java.util.HashMap<String, Integer>(){{put("index_id", 8); put("title", 8); }}, -1, -2147483648));
    atlas.put("/disk/home", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/disk/home", "disk", null, -1, -2147483648));
    atlas.put("/disk/pickfile", RouteMeta.build(RouteType.ACTIVITY, PickdiskFileActivity.class, "/disk/pickfile", "disk", null, -1, -2147483648));
    // Map.put replaces any earlier entry under the same key, so each path must stay unique within
    // the group.
    atlas.put("/disk/preview", RouteMeta.build(RouteType.ACTIVITY, PreviewActivity.class, "/disk/preview", "disk", new java.util.HashMap<String, Integer>(){{put("path", 8); put("name", 8); }}, -1, -2147483648));
  }
}
