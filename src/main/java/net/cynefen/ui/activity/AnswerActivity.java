/*
 * Screen for the security-question step of multi-factor sign-in. On load it fetches questions with
 * the request token and secret and shows them in a list. On submit it posts the adapter's answers
 * back to the server. The outcome goes to the launching screen through setResult: code 1600 with
 * an access token, or 1601 with a fresh request token, and then the screen finishes. The
 * request_token field is shared by both calls and is replaced by any token a submit returns, while
 * server error numbers only show a toast and leave the screen open.
 */
package net.cynefen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cnpc.com.cn.umail.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mars.xlog.Log;

import java.util.List;
import java.util.Map;

import net.cynefen.ares.account.Secret;
import net.cynefen.ares.framework.base.BaseActivity;
import net.cynefen.ares.framework.http.VmailCallBack;
import net.cynefen.ares.framework.util.JSONUtils;
import net.cynefen.ares.framework.util.ToastUtil;
import net.cynefen.http.MultifactorProtocol;
import net.cynefen.ui.adapter.MfaQuestionAdapter;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mTvMfaquestionBack;
    private RecyclerView mMfaquestionRecyclerview;
    private Button mBtMfaquestionsubmit;
    private MfaQuestionAdapter adapter;
    /**
     * Question rows parsed from the response's "question" array, one key/value map per question;
     * this list backs the adapter.
     */
    private List<Map<String,String>> list;
    /**
     * Answers collected from the adapter at submit time and posted as they are.
     */
    private List<Map<String,String>> listanswer;
    /**
     * Request code for launching this screen for a result; nothing in this class reads it.
     */
    public static int QUESTION_REQUESTCODE = 1500;
    /**
     * Result code returned, with the access token as an extra, when the answers complete
     * verification.
     */
    public static int QUESTION_RESULTCODE = 1600;
    /**
     * Result code returned, with a new request token as an extra, when the server answers with
     * another request token instead of finishing.
     */
    public static int QUESTION_NORESULTCODE = 1601;
    private String access_token;
    /**
     * Token from the launching intent that identifies this verification attempt; a submit that
     * returns a new token overwrites it.
     */
    private String request_token;
    private String email;

    @Override
    public void initView() {
        //初始化View
        mTvMfaquestionBack = findViewById(R.id.tv_mfaquestion_back);
        mTvMfaquestionBack.setOnClickListener(this);
        //问题列表
        mMfaquestionRecyclerview = findViewById(R.id.mfaquestion_recyclerview);
        mBtMfaquestionsubmit = findViewById(R.id.bt_mfaquestionsubmit);
        mBtMfaquestionsubmit.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The adapter is attached only after the questions load, so the list starts empty.
        mMfaquestionRecyclerview.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Both calls in this screen need this request token, which is read under MfaListActivity's
        // key.
        request_token = intent.getStringExtra(MfaListActivity.REQUEST_TOKEN);
        email = intent.getStringExtra(MfaListActivity.EMAIL);
        MultifactorProtocol multifactorProtocol = MultifactorProtocol.getInstance(this);
        multifactorProtocol.getQuestion(request_token, Secret.getInstance().getSecret(), new VmailCallBack<JSONObject>() {
            @Override
            public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                // Reads the whole body as UTF-8 and parses it with fastjson into the object handed
                // to onResponse.
                String string = new String(response.body().bytes(),"utf-8");
                return JSON.parseObject(string);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.d("question--------", response.toString());
                // Errno "0" means the questions arrived, and only then is the adapter built. For
                // 5003 or any other code a toast is shown and no adapter is set, so submit does
                // nothing.
                if (response.getString("errno").equals("0")) {
                    list = JSONUtils.parseKeyAndValueToMapList(response.getJSONArray("question").toString());
                    adapter = new MfaQuestionAdapter(AnswerActivity.this,list);
                    mMfaquestionRecyclerview.setAdapter(adapter);
                } else if (response.getString("errno").equals("5003")) {
                    ToastUtil.showToast(AnswerActivity.this,getString(R.string.answer_no_problem));
                }else {
                    ToastUtil.showToast(AnswerActivity.this,getString(R.string.answer_request_fail));
                }
            }
        });
    }

    @Override
    public void setListener() { }

    @Override
    protected int getContentViewLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_answer;
    }

    public void onGettext(View v) {
        mMfaquestionRecyclerview.getChildAdapterPosition(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mfaquestion_back:
                finish();
                break;
            case R.id.bt_mfaquestionsubmit: {
                // With no adapter the questions never loaded, so there is nothing to submit.
                if (adapter == null) {
                    break;
                }
                listanswer = adapter.getContent();
                MultifactorProtocol multifactorProtocol = MultifactorProtocol.getInstance(this);
                multifactorProtocol.postAnswer(listanswer, request_token, Secret.getInstance().getSecret(), new VmailCallBack<JSONObject>() {

                    @Override
                    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
                        String responseText = new String(response.body().bytes(),"utf-8");
                        JSONObject jsonOb = JSON.parseObject(responseText);
                        Log.d("postAnswer---------", jsonOb.toString());
                        return jsonOb;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // The request token is checked first: if the server sends both tokens, the
                        // screen returns 1601 with the new request token and drops the access
                        // token. If both are blank, no result is set and the screen stays open.
                        if (response.getString("errno").equals("0")) {
                            access_token = response.getString("access_token");
                            if (StringUtils.isNotBlank(response.getString("request_token"))) {
                                //没有verify success
                                request_token = response.getString("request_token");
                                Intent intent = new Intent();
                                intent.putExtra(MfaListActivity.REQUEST_TOKEN, request_token);
                                setResult(QUESTION_NORESULTCODE, intent);
                                finish();
                            } else if (StringUtils.isNotBlank(access_token)) {
                                //成功了。
                                Intent intent = new Intent();
                                intent.putExtra(MfaListActivity.ACCESS_TOKEN, access_token);
                                setResult(QUESTION_RESULTCODE, intent);
                                finish();
                            }
                        } else if (response.getString("errno").equals("5004")) {
                            // A wrong answer keeps the screen open, so the user can edit the
                            // answers and resubmit with the same request token.
                            ToastUtil.showToast(AnswerActivity.this,getString(R.string.answer_wrong_answer));
                        } else {
                            ToastUtil.showToast(AnswerActivity.this,getString(R.string.answer_request_fail));
                        }
                    }
                });
            }break;
        }
    }
}
