/*
 * Serializable holder for one tag bound to a device: tag id, owning device id, name, state, badge
 * count, push type, push switch and a device token. Instances are filled through setters and sent
 * as the request body of the tag set and badge update calls. Nothing checks the values, so each
 * field holds whatever its setter last received.
 */
package com.pelvora.push.modle;

import java.io.Serializable;

/**
 * Tag
 *
 */

public class TagInfo implements Serializable {
    //Tag的id
    private int id;

    //设备ID
    private int deviceId;

    //Tags
    private String tagName;

    //Tags状态
    private int tagState;

    //Tags对应角标数
    private int tagBadges;

    //推送消息类型
    private int tagPusyType;

    //推送开关
    private int tagPushSwitch;

    //不同平台产生的devicdToken
    private String tagDeviceToken;

    //getter & setter

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagState() {
        return tagState;
    }

    public void setTagState(int tagState) {
        this.tagState = tagState;
    }

    public int getTagBadges() {
        return tagBadges;
    }

    /**
     * The badge count is a plain int, and nothing here keeps it from going negative.
     */
    public void setTagBadges(int tagBadges) {
        this.tagBadges = tagBadges;
    }

    public int getTagPusyType() {
        return tagPusyType;
    }

    public void setTagPusyType(int tagPusyType) {
        this.tagPusyType = tagPusyType;
    }

    public int getTagPushSwitch() {
        return tagPushSwitch;
    }

    public void setTagPushSwitch(int tagPushSwitch) {
        this.tagPushSwitch = tagPushSwitch;
    }

    public String getTagDeviceToken() {
        return tagDeviceToken;
    }

    /**
     * The token is stored as given, null included.
     */
    public void setTagDeviceToken(String tagDeviceToken) {
        this.tagDeviceToken = tagDeviceToken;
    }


}
