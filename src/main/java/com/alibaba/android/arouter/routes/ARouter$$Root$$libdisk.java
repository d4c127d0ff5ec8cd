/*
 * Root registration for libdisk: maps the group name disk to its group class, whose loadInto then
 * supplies that group's seven routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$libdisk implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("disk", ARouter$$Group$$disk.class);
  }
}
