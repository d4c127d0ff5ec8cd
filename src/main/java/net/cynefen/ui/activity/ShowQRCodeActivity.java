/*
 * Screen for QR-code login. When its data is initialised it sends a QR login request through
 * MultifactorProtocol and decodes the UTF-8 JSON reply, then only logs it, whether errno is "0" or
 * not. The back image finishes the activity.
 */
package net.cynefen.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cnpc.com.cn.umail.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mars.xlog.Log;

import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.http.MultifactorProtocol;

import okhttp3.Call;
import okhttp3.Response;

//二维码登录
public class ShowQRCodeActivity extends BaseActivity {

    ImageView tv_showqrcode_back;
    ImageView im_showqrcode;
    @Override
    public void initView() {

        tv_showqrcode_back = findViewById(R.id.tv_showqrcode_back);
        im_showqrcode = findViewById(R.id.tv_showqrcode_back);

    }

    @Override
    public void initData() {
        // The request carries no token or secret, and failures are only printed, with no message
        // to the user.
        MultifactorProtocol.getInstance(this).mfaQrcodeLogin(new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int i) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(),"utf-8"));
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(JSONObject jsonObject, int i) {
                if(jsonObject.getString("errno").equals("0")){
                    Log.e("mfaQrcodeLogin>>>>>", jsonObject.toString());
                } else {
                    Log.i("mfaQrcodeLogin>>>>>", jsonObject.toString());
                }
            }
        });

    }

    @Override
    public void setListener() {
        tv_showqrcode_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_showqrcode;
    }
}
