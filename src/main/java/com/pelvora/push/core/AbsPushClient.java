/*
 * Keeps one device record and one current tag for a push client and syncs both with a push server
 * over Retrofit, using a host read from app metadata. init loads the stored device and default
 * tag, sets the host, then posts the device; when that succeeds it stores the server-assigned id
 * and retries a pending tag. deviceRegister sends the platform token the subclass supplies, and
 * addTag reaches the server only once both a token and a device id exist. Replies arrive on
 * callbacks that update the shared mDeviceInfo and mTagInfo, which the other methods read.
 */
package com.pelvora.push.core;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvora.push.modle.DeviceInfo;
import com.pelvora.push.modle.TagInfo;
import com.pelvora.push.network.ApiService;
import com.pelvora.push.network.PushDate;
import com.pelvora.push.network.Retrofit2ConverterFactory;
import com.pelvora.push.util.PushUtils;
import com.tencent.mars.xlog.Log;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public abstract class AbsPushClient implements IPushClient {
    private final static String TAG = AbsPushClient.class.getSimpleName();

    /**
     * Metadata key whose value becomes the server base URL.
     */
    private final static String Host_Meta_Data = "VPUSH_SERVER_HOST";
    /**
     * Stays empty until init reads the metadata; only the value present at the first getRetrofit
     * call is used.
     */
    private String baseUrl = "";
    /**
     * Built once and reused, so a later change to baseUrl does not reach it.
     */
    private Retrofit mRetrofit;
    /**
     * Current tag. It may be a placeholder holding only a name and no tag device token, which init
     * and deviceRegister treat as a tag still to be sent.
     */
    protected TagInfo mTagInfo;
    /**
     * Set in init; deviceRegister, deviceUnregister and cleanDeviceBindingTag read it without a
     * null check, so init must run first.
     */
    protected DeviceInfo mDeviceInfo;
    OkHttpClient.Builder httpClient;

    /**
     * Returns the cached instance, building it on the first call with an OkHttp client that logs
     * traffic and the project's converter factory.
     */
    public Retrofit getRetrofit() {
        if (mRetrofit == null) {
            //打印请求数据
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the headers and full bodies of every request and response.
            loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);

            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor);


            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .client(httpClient.build()).build();

        } else {
            // Only logs on reuse; the URL shown is the one fixed at the first build.
            Log.i(TAG, "mRetrofit base url is %s", mRetrofit.baseUrl());
        }
        return mRetrofit;
    }


    @Override
    public void init(Context context) {
        mDeviceInfo = new DeviceInfo().loadDeviceInfo(context);
        // Null when no stored tag has the saved default name.
        mTagInfo = getDefaultTagLocal();
        baseUrl = PushUtils.getStringValueInMetaData(context, Host_Meta_Data);
        Log.i(TAG, ">>>> initialize vpush server url [%s]", baseUrl);
        Call<PushDate> pushDateCall = getRetrofit().create(ApiService.class).initPush(mDeviceInfo);
        pushDateCall.enqueue(new Callback<PushDate>() {

            @Override
            public void onResponse(Call<PushDate> call, Response<PushDate> response) {
                PushDate body = response.body();
                Log.i(TAG, ">>>> initialize push client commit device infomation [%s]", JSON.toJSONString(body));
                // Code 0 means accepted; data is a JSON string that carries the device "id".
                if (body != null && body.getCode() == 0) {
                    JSONObject data = JSON.parseObject(body.getData());
                    // A missing "id" gives 0 from getIntValue, and addTag needs an id above 0, so
                    // a pending tag would stay pending.
                    mDeviceInfo.setId(data.getIntValue("id"));
                    mDeviceInfo.saveDeviceInfo();
                    // a tag asked for before the device had its id is sent now
                    if (mTagInfo != null && StringUtils.isBlank(mTagInfo.getTagDeviceToken())) {
                        addTag(mTagInfo.getTagName());
                    }
                }
            }

            @Override
            public void onFailure(Call<PushDate> call, Throwable t) {
                // On failure the device keeps whatever id was loaded from storage.
                Log.e(TAG, ">>>> initialize push client commit device infomation failed [%s]", t.getLocalizedMessage());
            }

        });
    }


    /**
     * Skips the server when a token is already stored and the state is 0 or 1. It checks only that
     * the stored token is not blank, not that it equals getPushToken(). Example: after
     * deviceUnregister sets state 2, this sends again.
     */
    public void deviceRegister() {
        final String token = getPushToken();
        if (!StringUtils.isBlank(mDeviceInfo.getDeviceToken()) && mDeviceInfo.getDeviceState() <= 1) {
            Log.i(TAG, ">>>> token is exist in local, didn't need to commit data to server [%s]", token);
        } else {
            Log.i(TAG, ">>>> token is not exist in local, need to commit data to server [%s]", mDeviceInfo.getDeviceToken());
            ApiService apiService = this.getRetrofit().create(ApiService.class);
            // Token and state are changed in memory before the request and are not saved here;
            // they are restored if the call fails.
            final String oldToken = mDeviceInfo.getDeviceToken();
            final int oldState = mDeviceInfo.getDeviceState();
            mDeviceInfo.setDeviceToken(token);
            // State 1 is what the skip test at the top accepts as registered.
            mDeviceInfo.setDeviceState(1);
            apiService.registerPush(mDeviceInfo).enqueue(new Callback<PushDate>() {

                @Override
                public void onResponse(Call<PushDate> call, Response<PushDate> response) {
                    PushDate body = response.body();
                    // Only a non-null body with code 0 counts as success; anything else rolls
                    // back.
                    if (body == null || body.getCode() != 0) {
                        Log.e(TAG, ">>>> register device rejected [%s]", response.toString());
                        mDeviceInfo.setDeviceToken(oldToken);
                        mDeviceInfo.setDeviceState(oldState);
                        return;
                    }
                    Log.i(TAG, ">>>> register device success [%s]", response.toString());
                    mDeviceInfo.setDeviceToken(token);
                    /**
                     * 这里有可能注册成功之后，标签注册失败；所以要判断一下
                     */
                    if (mTagInfo != null && StringUtils.isBlank(mTagInfo.getTagDeviceToken())) {
                        addTag(mTagInfo.getTagName());
                    }


                }

                @Override
                public void onFailure(Call<PushDate> call, Throwable t) {
                    Log.e(TAG, ">>>> register device failed [%s]", t.getLocalizedMessage());
                    mDeviceInfo.setDeviceToken(oldToken);
                    mDeviceInfo.setDeviceState(oldState);
                }

            });
        }

    }


    /**
     * Sends the current device record and marks it state 2 in storage, so the next deviceRegister
     * call sends again.
     */
    public void deviceUnregister() {
        ApiService apiService = this.getRetrofit().create(ApiService.class);
        apiService.unregisterPush(mDeviceInfo).enqueue(new Callback<PushDate>() {

            @Override
            public void onResponse(Call<PushDate> call, Response<PushDate> response) {
                // Runs on any HTTP response because the body is not checked, so a server error
                // code still marks the device unregistered.
                mDeviceInfo.setDeviceState(2);
                mDeviceInfo.saveDeviceInfo();
                Log.i("unRegister  onResponse", response.toString());
            }

            @Override
            public void onFailure(Call<PushDate> call, Throwable t) {
                Log.e("unRegister  onFailure", t.getLocalizedMessage());
            }

        });

    }


    @Override
    public void addTag(String tagName) {
        // Both the push token and a server-assigned device id are needed. Without them only the
        // name is remembered, and the replies to deviceRegister and to init retry because this
        // placeholder has no tag device token.
        final String pushToken = getPushToken();
        if (StringUtils.isNotBlank(pushToken) && mDeviceInfo != null && mDeviceInfo.getId() > 0) {
            // A new tag starts with badge count 0, state 1 and push switch 1, and is bound to this
            // device's id and the subclass's platform code.
            final TagInfo tag = new TagInfo();
            tag.setTagName(tagName);
            tag.setTagBadges(0);
            tag.setTagState(1);
            tag.setTagPushSwitch(1);
            tag.setDeviceId(mDeviceInfo.getId());
            tag.setTagPusyType(getPlatformCode());
            tag.setTagDeviceToken(pushToken);
            getRetrofit().create(ApiService.class).setTag(tag).enqueue(new Callback<PushDate>() {

                @Override
                public void onResponse(Call<PushDate> call, Response<PushDate> response) {
                    Log.i("addTag  onResponse", response.toString());
                    PushDate body = response.body();
                    if (body != null && body.getCode() == 0) {
                        JSONObject data = JSON.parseObject(body.getData());
                        // The server id is what deleteTag and setPushSwitch later send for this
                        // tag.
                        int id = data.getIntValue("id");
                        tag.setId(id);
                        saveTagLocal(tag);
                    }

                }

                @Override
                public void onFailure(Call<PushDate> call, Throwable t) {
                    Log.e("addTag  onFailure", t.getLocalizedMessage());
                }
            });
        } else {
            Log.e("addTag  error", "token is null  or id is null  ");
            // A placeholder with the same name is kept as it is, so repeated calls before
            // registration do not replace it.
            if (mTagInfo == null || !StringUtils.equals(mTagInfo.getTagName(), tagName)) {
                mTagInfo = new TagInfo();
                mTagInfo.setTagName(tagName);
            }
        }
    }

    /**
     * Always makes this tag's name the stored default. The tag is added to the stored list, and
     * made current, only when the list does not already contain an equal tag; otherwise mTagInfo
     * is left unchanged.
     */
    private void saveTagLocal(TagInfo tagInfo) {
        PushUtils.setDefaultTag(tagInfo.getTagName());
        List<TagInfo> list = PushUtils.getAllTags();
        if (list.size() > 0) {
            if (!list.contains(tagInfo)) {
                list.add(tagInfo);
                mTagInfo = tagInfo;
            }
        } else {
            list.add(tagInfo);
            mTagInfo = tagInfo;
        }
        PushUtils.setAllTags(list);
    }

    /**
     * Returns the first stored tag whose name equals the saved default name, or null when none
     * matches.
     */
    private TagInfo getDefaultTagLocal() {
        String defaultName = PushUtils.getDefaultTag();
        List<TagInfo> list = PushUtils.getAllTags();
        for (TagInfo item : list) {
            // Each stored tag must have a non-null name, since equals is called on it.
            if (item.getTagName().equals(defaultName)) {
                Log.i(TAG, ">>>> getDefaultTagLocal [%s]", JSON.toJSONString(item));
                return item;
            }
        }

        return null;
    }

    @Override
    public void defaultTag(String tagName) {
        PushUtils.setDefaultTag(tagName);
        List<TagInfo> list = PushUtils.getAllTags();
        for (TagInfo item : list) {
            if (item.getTagName().equals(tagName)) {
                mTagInfo = item;
                break;
            }
        }
    }

    @Override
    public void deleteTag(TagInfo tagInfo) {
        // Acts on the latest stored tag of the given name, whose server id must be above 0.
        TagInfo stored = null;
        // There is no break, so the last stored tag with a matching name wins.
        for (TagInfo item : PushUtils.getAllTags()) {
            if (item.getTagName().equals(tagInfo.getTagName())) {
                stored = item;
            }
        }
        final TagInfo target = stored;
        if (target != null && target.getId() > 0) {
            // Only the server copy is removed; the stored list and the default name stay as they
            // are.
            Call<PushDate> pushDateCall = getRetrofit().create(ApiService.class).removeTag(target.getId());
            pushDateCall.enqueue(new Callback<PushDate>() {

                @Override
                public void onResponse(Call<PushDate> call, Response<PushDate> response) {
                    // The current tag is cleared only when it is the one the server reports removed.
                    PushDate body = response.body();
                    if (body != null && body.getCode() == 0 && mTagInfo != null && mTagInfo.getId() == target.getId()) {
                        mTagInfo = null;
                    }
                }

                @Override
                public void onFailure(Call<PushDate> call, Throwable t) {

                }
            });
        } else {
            Log.i(TAG, ">>>> deleteTag [%s]", "no stored tag " + tagInfo.getTagName());
        }
    }

    @Override
    public void cleanDeviceBindingTag() {
        Call<PushDate> pushDateCall = getRetrofit().create(ApiService.class).cleanTag(mDeviceInfo.getId());
        pushDateCall.enqueue(new Callback<PushDate>() {

            @Override
            public void onResponse(Call<PushDate> call, Response<PushDate> response) {

            }

            @Override
            public void onFailure(Call<PushDate> call, Throwable t) {

            }
        });
    }


    @Override
    public void setBadges(int num) {
        if (mTagInfo == null) {
            Log.i(TAG, ">>>> setBadges [%s]", "mTagInfo is null");
            return;
        }
        ApiService api = getRetrofit().create(ApiService.class);
        TagInfo tagInfo = new TagInfo();
        tagInfo.setTagName(mTagInfo.getTagName());
        tagInfo.setTagBadges(num);
        api.updateBadges(tagInfo).enqueue(new Callback<PushDate>() {

            @Override
            public void onResponse(Call<PushDate> call, Response<PushDate> response) {

            }

            @Override
            public void onFailure(Call<PushDate> call, Throwable t) {

            }
        });

    }

    @Override
    public void setPushSwitch(boolean isPush) {
        if (mTagInfo == null) {
            Log.i(TAG, ">>>> setPushSwitch [%s]", "mTagInfo is null");
            return;
        }
        ApiService api = getRetrofit().create(ApiService.class);
        // The switch is sent as 1 for on and 0 for off.
        api.switchOpenOff(mTagInfo.getId(), isPush ? 1 : 0).enqueue(new Callback<PushDate>() {

            @Override
            public void onResponse(Call<PushDate> call, Response<PushDate> response) {

            }

            @Override
            public void onFailure(Call<PushDate> call, Throwable t) {

            }
        });

    }

    @Override
    public List<TagInfo> getTags() {
        return null;
    }
}
