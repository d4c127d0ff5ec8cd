/*
 * Callback for the mail user list request. It reads the response body as UTF-8 text and logs it,
 * then returns null, so onResponse receives null and only logs. Errors go to the parent's onError
 * first and are then logged with their message.
 */
package net.cynefen.ui.activity;

import android.content.Context;

import com.net.eyou.contactdata.util.network.ContactCallBack;
import com.tencent.mars.xlog.Log;

import okhttp3.Call;
import okhttp3.Response;

class UserListCallBack extends ContactCallBack {
    final MainActivity mainActivity;

    UserListCallBack(MainActivity mainActivity, Context context) {
        super(context);
        this.mainActivity = mainActivity;
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        String s = new String(response.body().bytes(), "utf-8");
        Log.e("getMialuserList", s);
        return null;
    }

    @Override
    public void onError(Call call, Exception error, int id) {
        super.onError(call, error, id);
        Log.e("getMialuserList", "onError---" + error.getLocalizedMessage());
    }

    @Override
    public void onResponse(Object listMainAdapterEntities, int id) {
        Log.e("getMialuserList", "onResponse-------------------------------");
    }
}
