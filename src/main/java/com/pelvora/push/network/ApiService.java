/*
 * Retrofit declarations of the push server calls. Device init, register, unregister and modify
 * send a DeviceInfo body, and tag set and badge update send a TagInfo body. Tag removal, clearing
 * and switching carry their ids in the URL path instead.
 */
package com.pelvora.push.network;

import com.pelvora.push.modle.DeviceInfo;
import com.pelvora.push.modle.TagInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Example: switchOpenOff(5, 1) sends POST /v1/tags/1010/5?pushSwitch=1 with no body. Every method
 * returns a Call that does nothing until it is executed or enqueued.
 */
public interface ApiService {

    //初始化推送
    @POST("/v1/devices/1001")
    Call<PushDate> initPush(@Body DeviceInfo deviceInfo);

    //注册推送
    @POST("/v1/devices/1002")
    Call<PushDate> registerPush(@Body DeviceInfo deviceInfo);

    //注销推送
    @POST("/v1/devices/1003")
    Call<PushDate> unregisterPush(@Body DeviceInfo deviceInfo);

    //修改设备信息
    @POST("/v1/devices/1004")
    Call<PushDate> modify(@Body DeviceInfo deviceInfo);


    //设置Tag
    @POST("/v1/tags/1005")
    Call<PushDate> setTag(@Body TagInfo tagInfo);

    //删除指定Tag
    @POST("/v1/tags/1006/{tid}")
    Call<PushDate> removeTag(@Path("tid") int tid);

    //清除所有Tag
    @POST("/v1/tags/1007/{deviceId}")
    Call<PushDate> cleanTag(@Path("deviceId") int deviceId);

    //更新角标数量
    @POST("/v1/tags/1011")
    Call<PushDate> updateBadges(@Body TagInfo tagInfo);

    //开启/关闭指定Tag
    @POST("/v1/tags/1010/{tid}")
    Call<PushDate> switchOpenOff(@Path("tid") int tid, @Query("pushSwitch") int pushSwitch);




}
