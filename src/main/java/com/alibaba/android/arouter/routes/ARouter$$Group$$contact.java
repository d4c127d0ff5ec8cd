/*
 * Fills the contact group with one activity route, whose path /contact/errorcode opens
 * LoginActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.ui.activity.LoginActivity;

public class ARouter$$Group$$contact implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A null parameter map declares no parameter types for this route; priority -1 and extra
    // Integer.MIN_VALUE match every other route shown.
    atlas.put("/contact/errorcode", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/contact/errorcode", "contact", null, -1, -2147483648));
  }
}
