/*
 * Hooks that mark the start and the end of an email deletion.
 */
package net.cynefen.ares.mail.util;

//邮件删除接口
public interface DeleteEmail {
     void startDelete();
     void finishDelete();
}
