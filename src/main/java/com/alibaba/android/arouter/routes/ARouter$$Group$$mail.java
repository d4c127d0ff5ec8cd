/*
 * Fills the mail group with two activity routes, compose and recall, and one fragment route to
 * ContactMailsFragment; none of them declares parameter types.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.cynefen.ares.mail.ui.activity.MailComposeActivity;
import net.cynefen.ares.mail.ui.activity.MailRecallActivity;
import net.cynefen.ares.mail.ui.fragment.ContactMailsFragment;

public class ARouter$$Group$$mail implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/mail/CONTACTMAIL", RouteMeta.build(RouteType.FRAGMENT, ContactMailsFragment.class, "/mail/contactmail", "mail", null, -1, -2147483648));
    // All three mail routes share priority -1 and extra Integer.MIN_VALUE, so only the route type
    // and target class set them apart.
    atlas.put("/mail/compose", RouteMeta.build(RouteType.ACTIVITY, MailComposeActivity.class, "/mail/compose", "mail", null, -1, -2147483648));
    atlas.put("/mail/recall", RouteMeta.build(RouteType.ACTIVITY, MailRecallActivity.class, "/mail/recall", "mail", null, -1, -2147483648));
  }
}
