/*
 * Shows the multi-factor login methods the server offers, sends the user into one of them and
 * hands an access token back to whoever started this screen. The request token and email arrive in
 * the launching intent. The method list is fetched over the network and shown in a two-column grid
 * built from the server's list and authed_list arrays. Tapping a cell starts the question-answer
 * or SMS screen for a result. When that result returns, the screen either stores a fresh request
 * token, marks the method as done and rebuilds the grid, or finishes with LOGIN_RESULTCODE and the
 * access token.
 */
package net.cynefen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cnpc.com.cn.umail.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.http.MultifactorProtocol;
import net.cynefen.ui.adapter.MfaListAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class MfaListActivity extends BaseActivity {
    private TextView mText;
    private ImageView mBack;
    private TextView mComplete;
    /**
     * Method identifiers in grid order, replaced by the server's list array on success;
     * onItemClick indexes it by adapter position.
     */
    private List list;
    /**
     * Methods already completed; onActivityResult appends to it after a partial step so the
     * rebuilt adapter can show them as done.
     */
    private List authelist;
    /**
     * Replaced by the token each sub-screen returns after a partial step, so the next method is
     * started with the newest token.
     */
    private String request_token;
    /**
     * Stays null until a sub-screen returns one.
     */
    private String access_token;
    private RecyclerView mMfalistRecyclerview;
    public  static String REQUEST_TOKEN = "request_token";
    public  static String ACCESS_TOKEN = "access_token";
    public  static String DEVICEKEY = "devicekey";
    public  static String EMAIL = "account_emial";
    public static int LOGIN_REQUESTCODE = 1300;
    public static int LOGIN_RESULTCODE = 1400;
    public static int LOGIN_NORESULTCODE = 1401;
    public static int LOGIN_QRCODE = 1501;
    private String email;
    @Override
    public void initView() {
        mText = findViewById(R.id.tv_mfalist_text);
        mBack = findViewById(R.id.tv_mfalist_back);
        mComplete = findViewById(R.id.tv_mfalist_complete);
        mMfalistRecyclerview = findViewById(R.id.mfalist_recyclerview);
        // Two columns, so the method cells are laid out in pairs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        mMfalistRecyclerview.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void initData() {
        // Both lists start empty and are later swapped for the JSON arrays from the asynchronous
        // response.
        list = new ArrayList();
        authelist = new ArrayList();
        Intent intent =getIntent();
        request_token = intent.getStringExtra(REQUEST_TOKEN);
        email = intent.getStringExtra(EMAIL);
        getMfaList();
    }

    @Override
    public void setListener() {
        // Back and complete behave the same: both return LOGIN_RESULTCODE with the access token
        // currently held, which is null if no method has finished.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ACCESS_TOKEN,access_token);
                setResult(LOGIN_RESULTCODE,intent);
                finish();
            }
        });
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ACCESS_TOKEN,access_token);
                setResult(LOGIN_RESULTCODE,intent);
                finish();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_mfa_list;
    }

    private void getMfaList() {
        // Sends the app secret with the current request token; the callback decodes the body as
        // UTF-8 and parses it as a JSON object.
        MultifactorProtocol.getInstance(this).getmfaList(Secret.getInstance().getSecret(), request_token, new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                return JSON.parseObject(new String(response.body().bytes(), "utf-8"));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.d("getmfaList--------",response.toString());
                // The grid is filled only when errno is "0"; any other value leaves it empty.
                if(response.getString("errno").equals("0")){
                    list = response.getJSONArray("list");
                    authelist = response.getJSONArray("authed_list");
                    MfaListAdapter mfaListAdapter = new MfaListAdapter(MfaListActivity.this, list,authelist);
                    mMfalistRecyclerview.setAdapter(mfaListAdapter);
                }
            }
        });
    }

    public void onItemClick(View v) {
        /**
         * 获取点击位置
         */
        int position = mMfalistRecyclerview.getChildAdapterPosition(v);
        // The identifier at the tapped position picks the screen; any identifier other than these
        // two does nothing.
        switch (list.get(position).toString()){
            case "AUTH_QUESTION_ANSWER":
                Intent intent = new Intent(this, AnswerActivity.class);
                intent.putExtra(REQUEST_TOKEN, request_token);
                intent.putExtra(EMAIL,email);
                startActivityForResult(intent, AnswerActivity.QUESTION_REQUESTCODE);
                break;
            case "AUTH_SMS_CODE": {
                Intent smsintent = new Intent(this,SMSLoginActivity.class);
                smsintent.putExtra(REQUEST_TOKEN, request_token);
                smsintent.putExtra(EMAIL,email);
                startActivityForResult(smsintent, SMSLoginActivity.SMS_REQUESTCODE);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that come back without data are ignored for both request codes.
        if (requestCode == SMSLoginActivity.SMS_REQUESTCODE  && data != null) {
            // SMS_NORESULTCODE means the step passed without a final token: keep the new request
            // token, mark SMS as done and set a new adapter so the grid shows it.
            if(resultCode == SMSLoginActivity.SMS_NORESULTCODE) {
                // The blank check reads the old token, before it is overwritten with the one from
                // the result.
                if(StringUtils.isNotBlank(request_token)) {
                    request_token = data.getStringExtra(REQUEST_TOKEN);
                    authelist.add("AUTH_SMS_CODE");
                    MfaListAdapter mfaListAdapter = new MfaListAdapter(this, list, authelist);
                    mMfalistRecyclerview.setAdapter(mfaListAdapter);
                }
            }else if(resultCode == SMSLoginActivity.SMS_RESULTCODE) {
                // SMS_RESULTCODE carries the access token, which is passed straight to the caller
                // before this screen closes.
                access_token = data.getStringExtra(ACCESS_TOKEN);
                // Logs only whether a token arrived, never its value.
                Log.d("---->access_token", StringUtils.isNotBlank(access_token) ? "received" : "empty");
                Intent intent = new Intent();
                intent.putExtra(ACCESS_TOKEN, access_token);
                setResult(LOGIN_RESULTCODE, intent);
                finish();
            }
        }else if (requestCode ==AnswerActivity.QUESTION_REQUESTCODE && data != null) {
            if(resultCode == AnswerActivity.QUESTION_RESULTCODE) {
                // A finished question step returns the access token, which is forwarded to the
                // caller in the same way as the SMS path.
                access_token = data.getStringExtra("access_token");
                Log.d("---->access_token", StringUtils.isNotBlank(access_token) ? "received" : "empty");
                Intent intent = new Intent();
                intent.putExtra(ACCESS_TOKEN, access_token);
                setResult(LOGIN_RESULTCODE, intent);
                finish();
            }else if(resultCode == AnswerActivity.QUESTION_NORESULTCODE) {
                // Same partial-step handling as SMS, but it marks the question-answer method as
                // done.
                if(StringUtils.isNotBlank(request_token)) {
                    request_token = data.getStringExtra(REQUEST_TOKEN);
                    authelist.add("AUTH_QUESTION_ANSWER");
                    MfaListAdapter mfaListAdapter = new MfaListAdapter(this, list, authelist);
                    mMfalistRecyclerview.setAdapter(mfaListAdapter);
                }
            }
        }
    }
}
