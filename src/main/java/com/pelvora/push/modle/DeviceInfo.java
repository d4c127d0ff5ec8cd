/*
 * Describes this device for push registration and stores itself as a Base64 string of Java
 * serialization through PushUtils. loadDeviceInfo first restores id, token, regid and name from
 * that stored string if one exists. It then fills the OS version, SDK level, model and
 * manufacturer from the running device, and uses fallbacks for a blank name or regid.
 * saveDeviceInfo writes the whole object back, so the usual order is load, change fields, then
 * save. deviceState is forced away from 0 by load and by its getter and setter.
 */
package com.pelvora.push.modle;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.blankj.utilcode.util.DeviceUtils;
import com.pelvora.push.util.PushUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 本地设备信息
 */
public class DeviceInfo implements Serializable {

    private int id;
    /**
     * 操作系统版本
     */
    private String deviceOsVersion;
    /**
     * API版本
     */
    private int deviceSdkVersion;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 设备生产商
     */
    private String deviceProducer;
    /**
     * 设备id
     */
    private String deviceRegid;
    /**
     * 设备推送token
     */
    private String deviceToken;
    /**
     * 设备安装APP的状态（是否打开过）0:没有打开过；1:打开过；
     */
    private int deviceState;


    /**
     * 从本地设备加载设备信息
     *
     * @param context 上下文
     */
    public DeviceInfo loadDeviceInfo(Context context) {

        // A blank stored string skips the restore, so every field then comes from the device.
        String deviceInfo = PushUtils.getDeviceInfo();
        if (StringUtils.isNotBlank(deviceInfo)) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(deviceInfo.getBytes(), Base64.DEFAULT));
            try {
                // Only IOException and ClassNotFoundException are caught. If either occurs, the
                // restore stops partway and the method goes on with device values.
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                DeviceInfo deviceInfoMode = (DeviceInfo) objectInputStream.readObject();
                //id
                setId(deviceInfoMode.getId());
                //deviceToken
                if (StringUtils.isNotBlank(deviceInfoMode.getDeviceToken())) {
                    // The token is copied only when non-blank, so a token already set on this
                    // instance survives a blank stored one.
                    setDeviceToken(deviceInfoMode.getDeviceToken());
                }
                //deviceRegid
                setDeviceRegid(deviceInfoMode.getDeviceRegid());
                //device name
                setDeviceName(deviceInfoMode.getDeviceName());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

        // 设备安装APP的状态：没有打开过
        if (deviceState == 0) {
            deviceState = 1;
        }

        // 操作系统版本
        setDeviceOsVersion(Build.VERSION.RELEASE);
        // API版本
        setDeviceSdkVersion(DeviceUtils.getSDKVersionCode());

        // 设备名称为空
        if (StringUtils.isBlank(getDeviceName())) {
            // The fallback is the Bluetooth name secure setting, which can itself be null.
            setDeviceName(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name"));
        }

        //设备类型
        setDeviceType(DeviceUtils.getModel());
        //设备生产商
        setDeviceProducer(DeviceUtils.getManufacturer());
        //设备id
        if (StringUtils.isBlank(getDeviceRegid())) {
            // A regid is generated only when none was restored, so a saved regid stays the same
            // across later loads.
            setDeviceRegid(DeviceUtils.getUniqueDeviceId());
        }
        return this;
    }

    public void saveDeviceInfo() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The whole object is written, including deviceState and token, and the Base64 text
            // goes to PushUtils for loadDeviceInfo to read back.
            objectOutputStream.writeObject(this);
            PushUtils.saveDeviceInfo(new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public int getDeviceSdkVersion() {
        return deviceSdkVersion;
    }

    public void setDeviceSdkVersion(int deviceSdkVersion) {
        this.deviceSdkVersion = deviceSdkVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceProducer() {
        return deviceProducer;
    }

    public void setDeviceProducer(String deviceProducer) {
        this.deviceProducer = deviceProducer;
    }


    public String getDeviceRegid() {
        return deviceRegid;
    }

    public void setDeviceRegid(String deviceRegid) {
        this.deviceRegid = deviceRegid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getDeviceState() {
        // The getter never returns 0, because a 0 is turned into 1 and stored before returning.
        if (deviceState == 0) {
            deviceState = 1;
        }
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        // setDeviceState(0) stores 1, while any other value, e.g. 2, is stored as given.
        if (deviceState == 0) {
            this.deviceState = 1;
        } else {
            this.deviceState = deviceState;
        }
    }
}
