/*
 * Outcome of the DilogShowUtils flows: successful, or fail with a message.
 */
package net.cynefen.ares.mail.util;

public interface DownSecurityCallBack {

    public void successful();
    public void  fail(String str);

}
