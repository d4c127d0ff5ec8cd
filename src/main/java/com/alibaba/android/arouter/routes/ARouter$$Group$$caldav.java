/*
 * Registers the caldav route group: one activity route, /caldav/showevent, which opens
 * ShowEventActivity and declares a single parameter named file.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.caldav.ui.activity.ShowEventActivity;

public class ARouter$$Group$$caldav implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // RouteMeta.build takes the route type, target class, path, group, parameter types, priority
    // and extra; here file gets type code 8, priority -1 and extra Integer.MIN_VALUE.
    atlas.put("/caldav/showevent", RouteMeta.build(RouteType.ACTIVITY, ShowEventActivity.class, "/caldav/showevent", "caldav", new java.util.HashMap<String, Integer>(){{put("file", 8); }}, -1, -2147483648));
  }
}
