/*
 * Handles the reply to the domain-list request. parseNetworkResponse decodes the body as UTF-8
 * JSON and logs it. onResponse then reads the "data" array as strings, joins them with "|" and
 * stores the result in GMMKV under ALL_DOMAIN_LIST.
 */
package net.cynefen.ui.activity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.tencent.mars.xlog.Log;

import java.util.List;

import net.cynefen.ares.framework.mmkv.GMMKV;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

class AllDomainListCallBack extends ContactCallBack<JSONObject> {
    final MainActivity mainActivity;

    AllDomainListCallBack(MainActivity mainActivity, Context context) {
        super(context);
        this.mainActivity = mainActivity;
    }

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
        String s = new String(response.body().bytes(), "utf-8");
        JSONObject jsonObject = JSON.parseObject(s);
        Log.i(MainActivity.TAG, "getAllDomainlist" + jsonObject.toString());
        return jsonObject;
    }

    @Override
    public void onError(Call call, Exception error, int id) {
        super.onError(call, error, id);
    }

    @Override
    public void onResponse(JSONObject response, int id) {
        // A null parsed reply skips storing, so the previously stored list stays in place.
        if (null != response) {
            try {
                // If "data" is missing or not a string array, an exception is thrown and caught
                // below, so nothing is written.
                List<String> list = JSONObject.parseArray(response.getJSONArray("data").toJSONString(), String.class);
                // For example, ["x","y"] is stored as "x|y", and an empty array stores an empty
                // string.
                String s = StringUtils.join(list.toArray(), "|");
                GMMKV.encode(GMMKV.ALL_DOMAIN_LIST, s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
