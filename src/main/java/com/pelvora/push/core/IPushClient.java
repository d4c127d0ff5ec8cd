/*
 * Contract for a push client: setup and registration, the device's tags on the server, badge and
 * push switches, and the platform token, name and code a concrete client supplies.
 */
package com.pelvora.push.core;

import android.content.Context;

import com.pelvora.push.modle.TagInfo;

import java.util.List;

public interface IPushClient {
    void init(Context context);

    void register();

    void unRegister();

    List<TagInfo> getTags(); //获取设备下面所有标签

    void addTag(String tagName); //设置标签

    void defaultTag(String tagName); //设置默认标签

    void deleteTag(TagInfo tagInfo); //删除某一标签

    void cleanDeviceBindingTag(); //删除设备下所有标签

    void setReceiveNotifyMsg(boolean isOpen); //设置接受通知消息

    void setBadges(int num); //设置推送角标

    void setPushSwitch(boolean isOpen); //设置消息推送开关

    String getPushToken(); //获取推送token

    String getPlatformName(); //获取平台名称

    int getPlatformCode(); //获取平台code
}
