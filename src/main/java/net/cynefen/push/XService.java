/*
 * JPush common service subclass that adds no behaviour of its own.
 */
package net.cynefen.push;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
    public XService() {
    }

}
